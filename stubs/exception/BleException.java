// Stand-in for the BLE library: an error reported to a callback (not thrown).
package exception;

import com.vise.baseble.common.BleExceptionCode;

public class BleException extends Exception {
    public BleException(BleExceptionCode code, String description) {
        super(description);
    }
}
