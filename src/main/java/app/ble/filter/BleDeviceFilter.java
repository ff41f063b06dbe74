/*
 * Filters BLE scan results, passing a device through only when its RSSI reaches minRssi, it has a
 * name starting with namePrefix, and its scan record is longer than 15 bytes with byte 13 equal to
 * -120 or -103 and byte 14 equal to -96. Any other device yields null. withNameAndRssi sets both
 * criteria and must run before scanning, since startsWith throws on a null prefix.
 */
package app.ble.filter;

import android.util.Log;

import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;

public class BleDeviceFilter extends ScanCallback {
    private int minRssi;
    private String namePrefix;

    public BleDeviceFilter(scan.ScanCallback scanCallback) {
        super(scanCallback);
    }

    @Override
    public BluetoothLeDevice onFilter(BluetoothLeDevice bluetoothLeDevice) {

        // Requiring length above 15 keeps the reads of indexes 13 and 14 below in range; minRssi
        // stays 0 until withNameAndRssi sets it.
        if (bluetoothLeDevice.getRssi() < this.minRssi || bluetoothLeDevice.getName() == null || bluetoothLeDevice.getScanRecord() == null || bluetoothLeDevice.getScanRecord().length <= 15) {
            return null;
        }
        boolean typeMatches = true;
        if (bluetoothLeDevice.getScanRecord()[13] == -120) {
            Log.e("123", bluetoothLeDevice.toString());
        }
        // 按名称前缀及广播数据第13、14字节筛选
        if (bluetoothLeDevice.getName().startsWith(this.namePrefix)) {
            // Bytes are signed in Java, so these values are the record bytes 0x88 and 0x99.
            if (bluetoothLeDevice.getScanRecord()[13] != -120 && bluetoothLeDevice.getScanRecord()[13] != -103) {
                typeMatches = false;
            }
            // -96 is the signed form of the byte 0xA0.
            if (typeMatches && bluetoothLeDevice.getScanRecord()[14] == -96) {
                return bluetoothLeDevice;
            }
        }
        return null;
    }

    public BleDeviceFilter withNameAndRssi(String namePrefix, int minRssi) {
        this.namePrefix = namePrefix;
        this.minRssi = minRssi;
        return this;
    }
}
