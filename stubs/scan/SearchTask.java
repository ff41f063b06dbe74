// Stand-in for the BLE library: a scan for one device by address, which ends when it is found.
package scan;

import com.vise.baseble.model.BluetoothLeDevice;

public class SearchTask extends com.vise.baseble.callback.scan.ScanCallback {
    private String address;

    public SearchTask(scan.ScanCallback callback) {
        super(callback);
    }

    /** Returns this task, set to look for the given address; pass it to BleManager.startScan. */
    public SearchTask createFilter(String address) {
        this.address = address;
        return this;
    }

    @Override
    public BluetoothLeDevice onFilter(BluetoothLeDevice device) {
        return address.equalsIgnoreCase(device.getAddress()) ? device : null;
    }

    @Override
    protected void onFound(BluetoothLeDevice device) {
        super.onFound(device);
        finish();
    }
}
