// Stand-in for the BLE library: one GATT connection to a device, with its notify and write channels.
package connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.common.BleExceptionCode;
import com.vise.baseble.model.BluetoothLeDevice;

import callback.ConnectCallback;
import callback.DataCallback;
import common.BleProperty;
import common.ConnectState;
import exception.BleException;
import exception.ConnectException;
import manager.BleManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class BleConnection {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final BluetoothLeDevice device;
    private final ConnectCallback connectCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BleProperty, GattConfig> configs = new EnumMap<>(BleProperty.class);
    private final Map<BleProperty, DataCallback> callbacks = new EnumMap<>(BleProperty.class);
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            fail(BleExceptionCode.TIMEOUT, "Connect timeout");
        }
    };
    private BluetoothGatt gatt;
    private ConnectState state;
    private boolean notifyEnabled;

    // GATT events come on a binder thread; each is handled on the main thread.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onStateChange(newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDiscovered(status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            final byte[] value = c.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onNotify(value);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onNotify(value);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
            final byte[] value = c.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onWritten(value, status);
                }
            });
        }
    };

    public BleConnection(BluetoothLeDevice device, ConnectCallback connectCallback) {
        this.device = device;
        this.connectCallback = connectCallback;
    }

    /** Starts connecting; fails if services are not discovered within timeoutMs. */
    public void connect(Context context, int timeoutMs) {
        state = ConnectState.CONNECT_PROCESS;
        gatt = device.getDevice().connectGatt(context, false, gattCallback);
        handler.postDelayed(timeoutTask, timeoutMs);
    }

    public BluetoothLeDevice getDevice() {
        return device;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public ConnectState getConnectState() {
        return state;
    }

    public boolean isConnected() {
        return state == ConnectState.CONNECT_SUCCESS;
    }

    /** Keeps the config and its callback for the config's property. */
    public void registerCallback(DataCallback callback, GattConfig config) {
        configs.put(config.getProperty(), config);
        callbacks.put(config.getProperty(), callback);
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    /** Enables notifications of the characteristic in the notify config's service; they go to callback. */
    public void subscribeNotify(UUID characteristicUuid, DataCallback callback) {
        callbacks.put(BleProperty.PROPERTY_NOTIFY, callback);
        BluetoothGattCharacteristic c = configs.get(BleProperty.PROPERTY_NOTIFY).characteristic(characteristicUuid);
        gatt.setCharacteristicNotification(c, true);
        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
        notifyEnabled = true;
    }

    /** Writes data to the write config's characteristic. */
    public void write(byte[] data) {
        GattConfig config = configs.get(BleProperty.PROPERTY_WRITE);
        BluetoothGattCharacteristic c = config.characteristic(config.getCharacteristicUuid());
        c.setValue(data);
        // All of data goes out in one write call, since this stub ignores the split-write settings
        // that the library uses to cut long data into parts.
        gatt.writeCharacteristic(c);
    }

    /** Disconnects at the app's request; reports onDisconnect(true). */
    public void disconnect() {
        if (isFinished()) {
            return;
        }
        state = ConnectState.CONNECT_DISCONNECT;
        release();
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectCallback.onDisconnect(true);
            }
        });
    }

    /** Closes the connection without reporting anything. */
    public void close() {
        state = ConnectState.CONNECT_DISCONNECT;
        release();
    }

    private boolean isFinished() {
        return state == ConnectState.CONNECT_FAILURE || state == ConnectState.CONNECT_DISCONNECT;
    }

    private void release() {
        handler.removeCallbacks(timeoutTask);
        BleManager.getInstance().getConnectionHolder().remove(this);
        gatt.disconnect();
        gatt.close();
    }

    private void fail(BleExceptionCode code, String message) {
        state = ConnectState.CONNECT_FAILURE;
        release();
        connectCallback.onConnectFailure(new ConnectException(code, message));
    }

    private void onStateChange(int newState) {
        if (isFinished()) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED && state == ConnectState.CONNECT_PROCESS) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (state == ConnectState.CONNECT_SUCCESS) {
                state = ConnectState.CONNECT_DISCONNECT;
                release();
                connectCallback.onDisconnect(false);
            } else {
                fail(BleExceptionCode.CONNECT_ERR, "Disconnected while connecting");
            }
        }
    }

    private void onDiscovered(int status) {
        if (state != ConnectState.CONNECT_PROCESS) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(BleExceptionCode.CONNECT_ERR, "Service discovery failed: " + status);
            return;
        }
        handler.removeCallbacks(timeoutTask);
        state = ConnectState.CONNECT_SUCCESS;
        connectCallback.onConnectSuccess(this);
    }

    private void onNotify(byte[] value) {
        if (notifyEnabled) {
            callbacks.get(BleProperty.PROPERTY_NOTIFY).onDataChanged(value, configs.get(BleProperty.PROPERTY_NOTIFY), device);
        }
    }

    private void onWritten(byte[] value, int status) {
        DataCallback callback = callbacks.get(BleProperty.PROPERTY_WRITE);
        if (callback == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onDataChanged(value, configs.get(BleProperty.PROPERTY_WRITE), device);
        } else {
            callback.onFailure(new BleException(BleExceptionCode.GATT_ERR, "Write failed: " + status));
        }
    }
}
