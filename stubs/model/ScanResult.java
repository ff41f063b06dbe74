// Stand-in for the BLE library: the devices a scan found, once each by address.
package model;

import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.List;

public class ScanResult {
    private final List<BluetoothLeDevice> devices = new ArrayList<>();

    /** Adds the device, or updates the kept one with the same address; true if it was new. */
    public boolean addDevice(BluetoothLeDevice device) {
        for (BluetoothLeDevice d : devices) {
            if (d.getAddress().equals(device.getAddress())) {
                d.update(device.getRssi(), device.getScanRecord());
                return false;
            }
        }
        devices.add(device);
        return true;
    }

    public List<BluetoothLeDevice> getDevices() {
        return devices;
    }

    public void clear() {
        devices.clear();
    }
}
