/*
 * Returns true only when every permission passed in is granted. Below Android M, permissions are
 * granted at install time, so it returns true right away. An empty argument list also returns
 * true. The method stops at the first permission found missing.
 */
package app.ble.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static boolean hasPermissions(@NonNull Context context,@NonNull String... permissions){
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            return true;
        }
        for(String permission:permissions){
            boolean hasPermission= ContextCompat.checkSelfPermission(context,permission)== PackageManager.PERMISSION_GRANTED;
            if(!hasPermission){
                return false;
            }
        }
        return true;
    }
}
