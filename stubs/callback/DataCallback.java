// Stand-in for the BLE library: results of a GATT operation, delivered on the main thread.
package callback;

import com.vise.baseble.model.BluetoothLeDevice;

import connection.GattConfig;
import exception.BleException;

public interface DataCallback {
    void onDataChanged(byte[] data, GattConfig gattConfig, BluetoothLeDevice device);

    void onFailure(BleException exception);
}
