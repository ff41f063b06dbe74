/*
 * Binder interface for a remote service that reports a device identifier and whether the
 * identifier is supported. Stub.asInterface returns the binder's local object when it already
 * implements this interface for the descriptor string, and otherwise wraps the binder in a Proxy.
 * Each Proxy method writes the interface token, calls transact with a fixed code, rethrows any
 * remote exception through readException, then reads the reply. Both Parcels are recycled in
 * finally on every path.
 */
package app.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdService extends IInterface {
    String getDeviceId() throws RemoteException;

    boolean isSupported() throws RemoteException;

    public static abstract class Stub extends Binder implements IDeviceIdService {
        public static IDeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The descriptor string must match the one the service registers, or every call is
            // rejected.
            IInterface anInterface = binder.queryLocalInterface("org.repackage.com.zui.deviceidservice.IDeviceidInterface");
            if (anInterface == null || !(anInterface instanceof IDeviceIdService)) {
                // A local object of another type is also wrapped in a Proxy rather than cast.
                return new Proxy(binder);
            }
            return (IDeviceIdService) anInterface;
        }

        private static class Proxy implements IDeviceIdService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.repackage.com.zui.deviceidservice.IDeviceidInterface");
                    // Code 1 must match the transaction number the service assigns to getDeviceId;
                    // flag 0 makes this a blocking call that waits for the reply.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean supported;
                try {
                    data.writeInterfaceToken("org.repackage.com.zui.deviceidservice.IDeviceidInterface");
                    // Code 3 selects isSupported on the service side.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true.
                    if (0 != reply.readInt()) {
                        supported = true;
                    } else {
                        supported = false;
                    }
                    return supported;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
