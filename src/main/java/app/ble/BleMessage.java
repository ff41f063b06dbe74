/*
 * Carries a message type plus, depending on the constructor, a byte payload or a BLE device; any
 * field a constructor does not set stays null.
 */
package app.ble;

import com.vise.baseble.model.BluetoothLeDevice;

public class BleMessage {

    private int type;
    private byte[] data;
    private BluetoothLeDevice device;

    public byte[] getData() {
        return data;
    }

    public BluetoothLeDevice getDevice() {
        return device;
    }

    public int getType() {
        return type;
    }

    public BleMessage(int type) {
        this.type = type;
    }

    /**
     * A payload on its own always yields type 4, and the device constructor below yields type 2.
     */
    public BleMessage(byte[] data) {
        this.data = data;
        this.type = 4;
    }

    public BleMessage(BluetoothLeDevice device) {
        this.device = device;
        this.type = 2;
    }

    public BleMessage(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
