/*
 * Exception for a timeout, carrying the library's TIMEOUT code and a fixed message.
 */
package app.ble.filter;

import com.vise.baseble.common.BleExceptionCode;
import exception.BleException;

/**
 * 超时异常
 */
public class ScanTimeoutError extends BleException {

    public ScanTimeoutError() {
        super(BleExceptionCode.TIMEOUT, "Timeout Exception Occurred! ");
    }
}
