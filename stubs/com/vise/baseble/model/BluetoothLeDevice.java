// Stand-in for the BLE library: a device found by a scan (device, signal strength, advertising record).
package com.vise.baseble.model;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** Takes the signal and record of a later sighting. */
    public void update(int rssi, byte[] scanRecord) {
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    @Override
    public String toString() {
        return "BluetoothLeDevice{name=" + getName() + ", address=" + getAddress() + ", rssi=" + rssi + "}";
    }
}
