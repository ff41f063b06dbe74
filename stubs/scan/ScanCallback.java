// Stand-in for the BLE library: what a scan reports to the app.
package scan;

import com.vise.baseble.model.BluetoothLeDevice;

import model.ScanResult;

public interface ScanCallback {
    void onDeviceFound(BluetoothLeDevice device);

    void onScanFinished(ScanResult scanResult);

    void onScanTimeout();
}
