/*
 * Checks IDeviceIdService.Stub.asInterface under Robolectric against a fake remote Binder: a null
 * binder gives null, a plain Binder gives a proxy whose calls travel through onTransact, a failure
 * written into the reply comes back to the caller as the same exception type, and a Stub with its
 * interface attached is returned unchanged.
 */
package app.deviceid;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdServiceTest {
    /**
     * Descriptor the fake binder enforces on each request, and the name the local stub is attached
     * under below.
     */
    private static final String TOKEN = "org.repackage.com.zui.deviceidservice.IDeviceidInterface";

    // Plays the remote service: 1 answers the id, 3 answers supported, or every call fails.
    private static IBinder service(final boolean fail) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Makes the transaction fail unless the proxy wrote this interface token at the
                // start of the request parcel.
                data.enforceInterface(TOKEN);
                if (fail) {
                    // The exception travels in the reply; the test expects getDeviceId to throw a
                    // SecurityException from it.
                    reply.writeException(new SecurityException("x"));
                } else if (code == 1) {
                    reply.writeNoException();
                    reply.writeString("id-42");
                } else if (code == 3) {
                    reply.writeNoException();
                    // The proxy is expected to read this 1 as true from isSupported.
                    reply.writeInt(1);
                }
                // True for every code, so codes other than 1 and 3 get an empty reply instead of
                // an unhandled transaction.
                return true;
            }
        };
    }

    @Test
    public void proxyCallsTheServiceAndLocalServiceIsReturnedAsIs() throws Exception {
        assertNull(IDeviceIdService.Stub.asInterface(null));
        IDeviceIdService proxy = IDeviceIdService.Stub.asInterface(service(false));
        assertEquals("id-42", proxy.getDeviceId());
        assertTrue(proxy.isSupported());
        try {
            IDeviceIdService.Stub.asInterface(service(true)).getDeviceId();
            // Reached only if the failing reply did not surface as an exception.
            fail();
        } catch (SecurityException expected) {
        }
        IDeviceIdService.Stub local = new IDeviceIdService.Stub() {
            public String getDeviceId() {
                return null;
            }

            public boolean isSupported() {
                return false;
            }

            public IBinder asBinder() {
                return this;
            }
        };
        // Attaching the stub under TOKEN lets queryLocalInterface find it, so asInterface returns
        // the same object instead of a proxy.
        local.attachInterface(local, TOKEN);
        assertSame(local, IDeviceIdService.Stub.asInterface(local));
    }
}
