// Stand-in for the BLE library: a filtering LE scan that runs for a fixed period.
package com.vise.baseble.callback.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.model.BluetoothLeDevice;

import manager.BleManager;
import model.ScanResult;

public abstract class ScanCallback implements BluetoothAdapter.LeScanCallback {
    private static final long SCAN_PERIOD = 10000;
    private final scan.ScanCallback callback;
    private final ScanResult result = new ScanResult();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    private boolean scanning;

    public ScanCallback(scan.ScanCallback callback) {
        this.callback = callback;
    }

    /** Returns the device to keep, or null to drop it. */
    public abstract BluetoothLeDevice onFilter(BluetoothLeDevice device);

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                found(new BluetoothLeDevice(device, rssi, scanRecord));
            }
        });
    }

    /** Called by BleManager when the scan starts. */
    public void onStart() {
        result.clear();
        scanning = true;
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, SCAN_PERIOD);
    }

    /** Called by BleManager when the scan stops. */
    public void onStop() {
        scanning = false;
        handler.removeCallbacks(finishTask);
    }

    private void found(BluetoothLeDevice device) {
        if (!scanning || onFilter(device) == null) {
            return;
        }
        if (result.addDevice(device)) {
            onFound(device);
        }
    }

    /** A new device passed the filter. */
    protected void onFound(BluetoothLeDevice device) {
        callback.onDeviceFound(device);
    }

    /** Stops the scan and reports what it found. */
    protected void finish() {
        BleManager.getInstance().stopScan(this);
        if (result.getDevices().isEmpty()) {
            callback.onScanTimeout();
        } else {
            callback.onScanFinished(result);
        }
    }
}
