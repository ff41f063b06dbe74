// Stand-in for the BLE library: the state of a connection.
package common;

public enum ConnectState {
    CONNECT_PROCESS,
    CONNECT_SUCCESS,
    CONNECT_FAILURE,
    CONNECT_DISCONNECT
}
