// Stand-in for the XXPermissions library's result callback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some permissions are granted; allGranted says every requested one is. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** Some permissions were denied; doNotAskAgain when one of them can no longer be asked. The default does nothing. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
