// Stand-in for the BLE library: what a GATT config is used for.
package common;

public enum BleProperty {
    PROPERTY_NOTIFY,
    PROPERTY_WRITE
}
