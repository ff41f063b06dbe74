// Stand-in for the BLE library: entry point for LE scans and GATT connections over android.bluetooth.
package manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;

import callback.ConnectCallback;
import connection.BleConnection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class BleManager {
    private static BleManager instance;
    private static final BleConfig config = new BleConfig();
    private final ConnectionHolder connectionHolder = new ConnectionHolder();
    private final Set<ScanCallback> scans = new LinkedHashSet<>();
    private Context context;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public static BleConfig getConfigurator() {
        return config;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void startScan(ScanCallback callback) {
        scans.add(callback);
        callback.onStart();
        getBluetoothAdapter().startLeScan(callback);
    }

    public void stopScan(ScanCallback callback) {
        scans.remove(callback);
        getBluetoothAdapter().stopLeScan(callback);
        callback.onStop();
    }

    /** Connects with the configured timeout; an open connection to the same device is closed first. */
    public void connect(BluetoothLeDevice device, ConnectCallback callback) {
        BleConnection old = connectionHolder.findConnection(device);
        if (old != null) {
            old.close();
        }
        // Only one attempt is made: unlike the library, this stub ignores the retry count and
        // interval set on the configurator.
        BleConnection connection = new BleConnection(device, callback);
        connectionHolder.add(connection);
        connection.connect(context, config.getConnectTimeout());
    }

    public BleConnection getConnection(BluetoothLeDevice device) {
        return connectionHolder.findConnection(device);
    }

    public ConnectionHolder getConnectionHolder() {
        return connectionHolder;
    }

    public void disconnectAll() {
        for (BleConnection c : connectionHolder.all()) {
            c.disconnect();
        }
    }

    /** Stops every scan and closes every connection; the manager stays usable. */
    public void close() {
        for (ScanCallback s : new ArrayList<>(scans)) {
            stopScan(s);
        }
        for (BleConnection c : connectionHolder.all()) {
            c.close();
        }
    }
}
