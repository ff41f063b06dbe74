// Stand-in for the permission library's request builder: asks through the activity's ActivityResultRegistry.
package n1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class q0_2 {
    private static int nextKey;
    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private ActivityResultLauncher<String[]> launcher;

    private q0_2(FragmentActivity activity) {
        this.activity = activity;
    }

    /** True when every permission is granted. */
    public static boolean c(Context context, List<String> permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static q0_2 i(FragmentActivity activity) {
        return new q0_2(activity);
    }

    public q0_2 e(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    /** Asks for the permissions not granted yet, then reports granted and denied ones. */
    public void f(final j_2 callback) {
        final List<String> asked = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                asked.add(p);
            }
        }
        launcher = activity.getActivityResultRegistry().register("q0_2#" + nextKey++,
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher.unregister();
                        List<String> granted = new ArrayList<>();
                        List<String> denied = new ArrayList<>();
                        boolean neverAskAgain = false;
                        for (String p : permissions) {
                            if (!asked.contains(p) || Boolean.TRUE.equals(result.get(p))) {
                                granted.add(p);
                            } else {
                                denied.add(p);
                                neverAskAgain |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
                            }
                        }
                        if (!granted.isEmpty()) {
                            callback.b(granted, denied.isEmpty());
                        }
                        if (!denied.isEmpty()) {
                            callback.a(denied, neverAskAgain);
                        }
                    }
                });
        launcher.launch(asked.toArray(new String[0]));
    }

    /** Opens the app's settings page. */
    public static void g(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
