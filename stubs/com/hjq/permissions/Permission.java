// Stand-in for the XXPermissions library's permission groups.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final class Group {
        /** Base permissions, also the Bluetooth scan group. */
        public static final String[] BLUETOOTH = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
        };
    }
}
