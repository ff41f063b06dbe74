// Stand-in for the BLE library: the manager's open connections, one per device address.
package manager;

import com.vise.baseble.model.BluetoothLeDevice;

import connection.BleConnection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyed by device address in insertion order; add replaces, and remove drops only the same mapped
 * connection.
 */
public class ConnectionHolder {
    private final Map<String, BleConnection> connections = new LinkedHashMap<>();

    /** The connections whose services were discovered. */
    public List<BleConnection> getConnectedList() {
        List<BleConnection> list = new ArrayList<>();
        for (BleConnection c : connections.values()) {
            if (c.isConnected()) {
                list.add(c);
            }
        }
        return list;
    }

    public BleConnection findConnection(BluetoothLeDevice device) {
        return connections.get(device.getAddress());
    }

    void add(BleConnection connection) {
        connections.put(connection.getDevice().getAddress(), connection);
    }

    public void remove(BleConnection connection) {
        connections.remove(connection.getDevice().getAddress(), connection);
    }

    List<BleConnection> all() {
        return new ArrayList<>(connections.values());
    }
}
