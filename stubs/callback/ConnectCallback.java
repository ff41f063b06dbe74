// Stand-in for the BLE library: connection events, delivered on the main thread.
package callback;

import connection.BleConnection;
import exception.BleException;

public interface ConnectCallback {
    void onConnectSuccess(BleConnection connection);

    void onConnectFailure(BleException exception);

    /** isActive: the app asked for the disconnect. */
    void onDisconnect(boolean isActive);
}
