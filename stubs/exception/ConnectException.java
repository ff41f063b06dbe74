// Stand-in for the BLE library: a connection that failed or timed out.
package exception;

import com.vise.baseble.common.BleExceptionCode;

public class ConnectException extends BleException {
    public ConnectException(BleExceptionCode code, String description) {
        super(code, description);
    }
}
