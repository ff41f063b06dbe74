// Stand-in for the permission library's permission groups.
package n1;

import android.Manifest;

public final class k_2 {
    public static final class a_2 {
        /** Base permissions, also the Bluetooth scan group. */
        public static final String[] d = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
        };
    }
}
