// Stand-in for the BLE library: error codes.
package com.vise.baseble.common;

public enum BleExceptionCode {
    TIMEOUT,
    CONNECT_ERR,
    GATT_ERR
}
