/*
 * Drives MainActivity's startup under Robolectric and checks which permissions it asks for, when
 * it asks to switch Bluetooth on, the location-off and settings prompts, and when it binds
 * BleService. Each test sets grants, rationale flags, location and adapter state and then calls
 * start(). It answers the pending request with answer() and presses dialog buttons with click(),
 * and both idle the main looper so work posted by the activity has run before the asserts. start()
 * records each controller so tearDown can take every activity through pause, stop and destroy.
 */
package com.valdalix.carremotecontrol;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.valdalix.carremotecontrol.service.BleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupPermissionsTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String SCAN = Manifest.permission.BLUETOOTH_SCAN;
    private static final String CONNECT = Manifest.permission.BLUETOOTH_CONNECT;
    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity built by start() is kept here so tearDown can pause, stop and destroy it
     * after the test.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Bluetooth LE present and may be switched on; location off.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        setLocation(false);
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    private void setLocation(boolean on) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched together, so location reads as on or off whichever provider
        // is checked.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private MainActivity start() {
        // setup() runs create through resume, so the startup permission request or Bluetooth
        // request has already been made on return.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        return c.get();
    }

    /** Answers the pending permission request: the listed permissions are denied, the rest granted. */
    private static void answer(MainActivity main, String... denied) {
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        // Each requested permission is matched by name: answer(main, FINE) on FINE, SCAN, CONNECT,
        // NOTIFY gives denied, granted, granted, granted.
        int[] results = new int[req.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Arrays.asList(denied).contains(req.requestedPermissions[i]) ? PERMISSION_DENIED : PERMISSION_GRANTED;
        }
        // Robolectric never answers a request itself, so the result is delivered by hand. The main
        // looper is then idled so any toast or dialog the result leads to has appeared.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AlertDialog dialog, int which) {
        // getButton needs the dialog to be shown, and the idle lets whatever the click posts run.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedStartOffersLocationAsksBluetoothAndBindsOnReturn() {
        // The first bind fails, so the return from a request has to bind.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BleService.class));
        MainActivity main = start();
        // The failed startup bind still counts as one recorded connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Nothing is pre-granted, so all four permissions go in one request, in this order.
        assertEquals(Arrays.asList(FINE, SCAN, CONNECT, NOTIFY),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        answer(main);

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.notice), shadowOf(popup).getTitle().toString());
        assertEquals(main.getString(R.string.location_off_prompt), shadowOf(popup).getMessage().toString());
        // The enable request uses request code 0 and the location settings request uses code 1;
        // receiveResult later answers each one by its intent.
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(0, enable.requestCode);

        click(popup, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1, settings.requestCode);

        // Back from the location settings with location still off: no bind.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Back from the Bluetooth request with both on: BleService is bound.
        setLocation(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void boundOnceAtStartIsNotBoundAgain() {
        shadowOf(app).grantPermissions(FINE, SCAN, CONNECT, NOTIFY);
        setLocation(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = start();
        // All granted: nothing is asked, Bluetooth on is asked at once.
        assertNull(shadowOf(main).getLastRequestedPermission());
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The startup bind succeeded here, so returning from the enable request must leave the
        // count at one.
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void notificationsAreOptionalAndCancelOnLocationPopupCloses() {
        // With FINE, SCAN and CONNECT granted, only NOTIFY is asked; its rationale flag makes the
        // stub report the denial without doNotAskAgain.
        shadowOf(app).grantPermissions(FINE, SCAN, CONNECT);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFY, true);
        MainActivity main = start();
        assertEquals(Arrays.asList(NOTIFY),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        answer(main, NOTIFY);

        // Denied notifications still lead to the Bluetooth enable request and the location prompt.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.location_off_prompt), shadowOf(popup).getMessage().toString());
        // The negative button runs the popup's cancel path, which finishes the activity.
        click(popup, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedLocationToastsAndStopsDeniedForGoodOpensAppSettings() {
        // Only FINE has a rationale, so its denial alone is not a do-not-ask-again denial and
        // gives the toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        MainActivity main = start();
        answer(main, FINE);
        assertEquals(main.getString(R.string.location_permission_denied), ShadowToast.getTextOfLatestToast());
        // A partial grant goes no further.
        assertNotEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second activity gets all four denied; SCAN, CONNECT and NOTIFY have no rationale, so
        // doNotAskAgain is set and the settings prompt shows.
        MainActivity second = start();
        answer(second, FINE, SCAN, CONNECT, NOTIFY);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(second.getString(R.string.permission_settings_prompt), shadowOf(popup).getMessage().toString());
        // Earlier starts are cleared so the assert sees only the activity that OK starts.
        shadowOf(second).clearNextStartedActivities();
        click(popup, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(shadowOf(second).getNextStartedActivity());
    }
}
