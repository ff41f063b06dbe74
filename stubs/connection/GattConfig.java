// Stand-in for the BLE library: which service and characteristic of a GATT an operation uses.
package connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import common.BleProperty;

import java.util.UUID;

/**
 * Copies the Builder's fields at build, so later Builder changes don't reach a built config.
 */
public class GattConfig {
    private final BluetoothGatt gatt;
    private final BleProperty property;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;

    private GattConfig(Builder builder) {
        gatt = builder.gatt;
        property = builder.property;
        serviceUuid = builder.serviceUuid;
        characteristicUuid = builder.characteristicUuid;
    }

    public BleProperty getProperty() {
        return property;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    /** The characteristic with the given UUID in this config's service. */
    BluetoothGattCharacteristic characteristic(UUID uuid) {
        // Throws NullPointerException when the gatt lacks serviceUuid, since getService then
        // returns null.
        return gatt.getService(serviceUuid).getCharacteristic(uuid);
    }

    public static class Builder {
        private BluetoothGatt gatt;
        private BleProperty property;
        private UUID serviceUuid;
        private UUID characteristicUuid;

        public Builder setGatt(BluetoothGatt gatt) {
            this.gatt = gatt;
            return this;
        }

        public Builder setProperty(BleProperty property) {
            this.property = property;
            return this;
        }

        public Builder setServiceUuid(UUID serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public Builder setCharacteristicUuid(UUID characteristicUuid) {
            this.characteristicUuid = characteristicUuid;
            return this;
        }

        public GattConfig build() {
            return new GattConfig(this);
        }
    }
}
