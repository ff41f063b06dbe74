/*
 * Drives the real MainActivity, ScanActivity and BleService against a car played through
 * Robolectric's Bluetooth shadows. startApp grants BLE support and permissions, keeps a car
 * address in the "config" preferences and starts the activity and the service. advertise feeds the
 * running LE scans, acceptConnection answers the newest GATT connection, and notify pushes car
 * frames straight into the app's own GATT callback. Whatever the app writes to the car lands in
 * writes, which tests clear before the step they check. Time moves only when the main looper is
 * idled, and stopApp undoes the setup so one test can start the app twice.
 */
package com.valdalix.carremotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valdalix.carremotecontrol.service.BleService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

import app.ble.util.PacketCodec;

/** Runs BleService as MainActivity binds it, with the car played through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    /**
     * The address of dev, the kept car, and the address reported in connection and disconnection
     * notices.
     */
    private static final String ADDR = "00:11:22:33:AA:BB";
    /**
     * The primary service the simulated car offers; acceptConnection gives it one characteristic.
     */
    private static final UUID SVC = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Newest first, since screen inserts at index 0, so teardown destroys later screens before the
     * ones below them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Characteristic and descriptor values in the order they were written; each entry is a clone,
     * so later writes cannot change it.
     */
    private final List<byte[]> writes = new ArrayList<>();
    private ServiceController<BleService> service;
    private BluetoothAdapter adapter;
    private BluetoothDevice dev;
    private BluetoothGatt gatt;
    /**
     * The app's own callback, captured before the recording wrapper replaces it; notify calls it
     * directly, so car frames skip the wrapper.
     */
    private BluetoothGattCallback car;
    private BluetoothGattCharacteristic ch;
    private MainActivity main;

    @After
    public void stopApp() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        screens.clear();
        // Nulled after destroying, so a second stopApp in the same test, the @After run after a
        // mid-test call, does not destroy the service twice.
        if (service != null) {
            service.destroy();
            service = null;
        }
        // The default EventBus is one per process, so sticky events would otherwise be replayed to
        // the next app start or the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts MainActivity (which binds BleService) and the service; keptCar is the address kept in "config". */
    private void startApp(String keptCar) {
        // Without the LE feature and these permissions the app would not reach its scan and
        // connect code.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        dev = car(ADDR, "GTP-01");
        // commit() writes synchronously, so the service created below can read the address. Tests
        // pass ADDR to have the service look for dev, or an empty string.
        app.getSharedPreferences("config", 0).edit().putString("CONNECTDEVICE", keptCar).commit();
        main = start(MainActivity.class, null);
        // Built separately from the activity's binding so the test holds a controller it can
        // destroy in stopApp.
        service = Robolectric.buildService(BleService.class).create();
        idle();
    }

    private <T extends Activity> ActivityController<T> screen(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(0, c);
        return c;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        return screen(cls, intent).get();
    }

    /** Waits (idling the main looper) until the app starts cls, then runs that activity. */
    private <T extends Activity> T started(Class<T> cls) throws InterruptedException {
        // Up to 500 rounds of idling; the 10 ms sleep happens only in rounds where no start was
        // recorded. A start for another class is consumed by getNextStartedActivity and is not
        // seen again.
        for (int i = 0; i < 500; i++) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && new ComponentName(app, cls).equals(next.getComponent())) {
                return start(cls, next);
            }
            if (next == null) {
                Thread.sleep(10);
            }
        }
        throw new AssertionError(cls + " not started");
    }

    private BluetoothDevice car(String address, String name) {
        // The adapter returns the device for this address, which the GATT shadow then tracks by
        // connection.
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    /** An advertising record with the car's type bytes 13 and 14. */
    private static byte[] rec(int b13, int b14) {
        // The 20 zeroed bytes keep every index a filter might read inside the array; only bytes 13
        // and 14 vary between tests.
        byte[] r = new byte[20];
        r[13] = (byte) b13;
        r[14] = (byte) b14;
        return r;
    }

    /** Delivers one advertisement to every running LE scan. */
    private void advertise(BluetoothDevice d, int rssi, byte[] record) {
        // Iterates over a copy, since a callback may stop its scan while handling the
        // advertisement and so change the shadow's list.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(d, rssi, record);
        }
        // The scan callbacks may post their work to the main looper, so it is run before the
        // caller checks the result.
        idle();
    }

    /** Plays the car on the newest GATT connection: FFE0/FFE1 service, connected, then 100 ms for the handshake. */
    private void acceptConnection() {
        List<BluetoothGatt> gatts = shadowOf(dev).getBluetoothGatts();
        // The last entry is the connection the app opened most recently; earlier ones stay from
        // failed or dropped attempts.
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt sg = shadowOf(gatt);
        ch = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        // The 0x2902 descriptor lets the app turn on notifications; the test in
        // clickedCarConnects... expects that descriptor write as the first entry in writes.
        ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        BluetoothGattService svc = new BluetoothGattService(SVC, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        svc.addCharacteristic(ch);
        // Registered on the shadow so the app's service discovery finds it.
        sg.addDiscoverableService(svc);
        car = sg.getGattCallback();
        // Records every write, since the shadow keeps only the last one.
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                car.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                car.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Cloned because the characteristic object is reused for the next write.
                writes.add(c.getValue().clone());
                car.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // Descriptor writes are only recorded here and are not passed on to the app's
                // callback.
                writes.add(d.getValue().clone());
            }
        });
        sg.notifyConnection(ADDR);
        idleFor(100);
    }

    /** The kept car advertises, the service's own scan finds it and connects. */
    private void connectCar() {
        // The strongest signal and the type bytes that other tests pass through the scan filter.
        advertise(dev, -50, rec(0x88, 0xA0));
        acceptConnection();
    }

    /** A car frame: head 0xAA, cmd, data (one char a byte) from byte 2, CRC32 in 16..19. */
    private static byte[] frame(int cmd, String data) {
        byte[] f = new byte[20];
        f[0] = (byte) 0xAA;
        f[1] = (byte) cmd;
        byte[] d = data.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(d, 0, f, 2, d.length);
        return PacketCodec.appendCrc(f);
    }

    private void notify(byte[] frame) {
        // Calls the app's callback as if the characteristic had changed, then idles so the UI
        // updates posted by the app have happened before assertions run.
        car.onCharacteristicChanged(gatt, ch, frame);
        idle();
    }

    private byte[] lastWrite() {
        // Throws if nothing was written since the last clear.
        return writes.get(writes.size() - 1);
    }

    private static void idle() {
        // Runs only tasks already due; delays posted by the app need idleFor, which advances the
        // fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // This is the newest toast, possibly shown by an earlier step, so tests compare it with
        // one expected string or count toasts.
        return ShadowToast.getTextOfLatestToast();
    }

    private String str(int id) {
        return app.getString(id);
    }

    @Test
    public void scanListsOnlyCarsPassingTheFilterUntilStoppedOrTimedOut() {
        startApp("");
        ScanActivity scan = start(ScanActivity.class, null);
        idle();
        Menu menu = ((Toolbar) scan.findViewById(R.id.toolbar)).getMenu();
        // While the scan runs the refresh item is hidden and the loading item carries its spinner
        // view.
        assertFalse(menu.findItem(R.id.dev_refresh).isVisible());
        assertNotNull(menu.findItem(R.id.dev_loading).getActionView());

        // Only two of these seven advertisements pass the filter; the rest vary the name prefix,
        // signal strength, byte 13, byte 14 or the record length.
        advertise(dev, -90, rec(0x99, 0xA0));
        advertise(car("00:11:22:33:AA:01", "GTP-02"), -50, rec(0x88, 0xA0));
        advertise(car("00:11:22:33:AA:02", "XTP-03"), -50, rec(0x88, 0xA0));
        advertise(car("00:11:22:33:AA:03", "GTP-04"), -91, rec(0x88, 0xA0));
        advertise(car("00:11:22:33:AA:04", "GTP-05"), -50, rec(0x77, 0xA0));
        advertise(car("00:11:22:33:AA:05", "GTP-06"), -50, rec(0x88, 0xA1));
        advertise(car("00:11:22:33:AA:06", "GTP-07"), -50, Arrays.copyOf(rec(0x88, 0xA0), 15));
        ListView list = scan.findViewById(R.id.setting_list);
        assertEquals(2, list.getAdapter().getCount());

        menu.performIdentifierAction(R.id.dev_stop, 0);
        idle();
        // Stop leaves no LE scan at all running, the screen's or the service's.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(menu.findItem(R.id.dev_refresh).isVisible());
        assertFalse(menu.findItem(R.id.dev_stop).isVisible());
        assertNull(menu.findItem(R.id.dev_loading).getActionView());

        menu.performIdentifierAction(R.id.dev_refresh, 0);
        idle();
        // Refresh starts over with an empty list and scans again until the 10-second wait below
        // ends it by itself.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(menu.findItem(R.id.dev_stop).isVisible());
        idleFor(10000);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(menu.findItem(R.id.dev_refresh).isVisible());
    }

    @Test
    public void clickedCarConnectsKeepsItAndReconnectsAfterADrop() {
        startApp("");
        ActivityController<ScanActivity> sc = screen(ScanActivity.class, null);
        advertise(dev, -50, rec(0x88, 0xA0));
        ListView list = sc.get().findViewById(R.id.setting_list);
        // A double tap: the second connect comes while the first is under way.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        // Refresh right after the tap empties the list; the tapped car is still the one connected.
        ((Toolbar) sc.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.dev_refresh, 0);
        idleFor(100);
        // The toast comes from the second tap, before the car has answered the first connection.
        assertEquals(str(R.string.sys_bluetooth_connect_fail), toast());

        acceptConnection();
        // The app first enables notifications on the descriptor, then sends the single byte 0xCC
        // as its handshake.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, writes.get(0));
        assertArrayEquals(new byte[]{(byte) 0xCC}, lastWrite());
        assertEquals(str(R.string.main_connected), text(main, R.id.p1fragment_status));
        assertTrue(sc.get().isFinishing());
        assertEquals(ADDR, app.getSharedPreferences("config", 0).getString("CONNECTDEVICE", ""));
        // Command 14 answers the handshake; the last part of this test shows that without it the
        // link is dropped after about 3 s.
        notify(frame(14, ""));
        // Removed from screens before destroying it here, so stopApp does not destroy it a second
        // time.
        screens.remove(sc);
        sc.pause().stop().destroy();

        shadowOf(gatt).notifyDisconnection(ADDR);
        idle();
        assertEquals(str(R.string.sys_bluetooth_unconnect), text(main, R.id.p1fragment_status));
        // Waits before the advertisements below, so the reconnect wait is over when they arrive.
        idleFor(3000);
        BluetoothDevice other = car("00:11:22:33:AA:01", "GTP-02");
        advertise(other, -50, rec(0x88, 0xA0));
        advertise(dev, -50, rec(0x88, 0xA0));
        // A reconnect goes only to the kept address: the other car opens no GATT, and dev gets its
        // second one.
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        assertEquals(2, shadowOf(dev).getBluetoothGatts().size());
        acceptConnection();
        assertEquals(str(R.string.main_connected), text(main, R.id.p1fragment_status));

        // No handshake answer: the app disconnects itself (BleMessage 3) and does not reconnect.
        idleFor(3100);
        assertEquals(str(R.string.sys_bluetooth_unconnect), text(main, R.id.p1fragment_status));
        idleFor(10000);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(2, shadowOf(dev).getBluetoothGatts().size());
    }

    @Test
    public void afterFourFailedReconnectsLeavingTheScanScreenReconnects() {
        startApp(ADDR);
        for (int i = 1; i <= 5; i++) {
            advertise(dev, -50, rec(0x88, 0xA0));
            List<BluetoothGatt> gatts = shadowOf(dev).getBluetoothGatts();
            // The count rises with each advertisement until 4, then stays there: after four
            // failures a fifth advertisement opens no connection.
            assertEquals(Math.min(i, 4), gatts.size());
            BluetoothGatt g = gatts.get(gatts.size() - 1);
            // Status 133 with STATE_DISCONNECTED plays a failed attempt without ever connecting.
            shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
            idleFor(3000);
        }
        // Opening and closing the scan screen lets the service connect again after the failed
        // attempts.
        ActivityController<ScanActivity> sc = screen(ScanActivity.class, null);
        screens.remove(sc);
        sc.pause().stop().destroy();
        connectCar();
        assertEquals(str(R.string.main_connected), text(main, R.id.p1fragment_status));
    }

    @Test
    public void carFramesFillTheStatusScreens() {
        startApp(ADDR);
        connectCar();
        // A dialog is up while the app waits for the car's data after connecting.
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        notify(frame(1, "GTP10"));
        notify(frame(2, "SN42"));
        notify(frame(3, "\1\0\3\1"));                       // main, slave, light modes, start vol
        notify(frame(6, "\4\0\u00e8\u001c" + "2.9.1"));     // running, 7400 mV, version
        byte[] bad = frame(6, "\1\0\0\0");
        // Only the last CRC byte changes, so the frame must be dropped; otherwise its state byte
        // \1 and zero voltage would replace the shown values.
        bad[19]++;
        notify(bad);
        // The voltage bytes are little-endian: 0x1CE8 is 7400 mV, shown as 7.400V.
        assertEquals("7.400V", text(main, R.id.textView_voltage));
        assertEquals(str(R.string.main_runing), text(main, R.id.p1fragment_status));
        assertEquals("2.9.1", text(main, R.id.p1fragment_description));
        // The serial number from frame 2 is not shown until frame 14 has arrived.
        assertEquals("-", text(main, R.id.p1fragment_first_info));

        notify(frame(14, ""));
        // The checking dialog is closed after frame 14 plus some delay, within the 500 ms waited
        // here.
        idleFor(500);
        assertFalse(checking.isShowing());
        assertEquals("SN42", text(main, R.id.p1fragment_first_info));
        assertEquals("GTP10", text(main, R.id.p1fragment_second_info));
        assertEquals(R.id.level_one, ((RadioGroup) main.findViewById(R.id.level_group)).getCheckedRadioButtonId());
        assertEquals(R.id.speed_medium, ((RadioGroup) main.findViewById(R.id.speed_group)).getCheckedRadioButtonId());
        assertTrue(((Switch) main.findViewById(R.id.enable_checkbox)).isChecked());

        // Light states: a frame with a value outside 0..3 (9 in byte 5) is dropped, the screen keeps the last ones.
        notify(frame(4, "\1\2\3\0\1\2\3\0\1\2\3"));
        notify(frame(15, ""));
        // The octal escape \11 is 9; it sits at data index 3, frame byte 5, so this frame is
        // dropped.
        notify(frame(4, "\3\3\3\11\3\3\3\3\3\3\3"));
        notify(frame(15, ""));
        for (int i = 0; i < 11; i++) {
            // Group g is checked at state g % 4, matching the first frame: 1, 2, 3, 0, repeating.
            assertTrue(((RadioButton) main.findViewById(light(i + 1, (i + 1) % 4))).isChecked());
        }
        writes.clear();
        main.findViewById(light(4, 2)).performClick();
        // Bytes 1..5 are command 4 and the states of groups 1 to 4, with group 4 now 2: 4, 1, 2,
        // 3, 2.
        assertArrayEquals(new byte[]{4, 1, 2, 3, 2}, Arrays.copyOfRange(writes.get(0), 1, 6));
    }

    private int light(int group, int state) {
        return app.getResources().getIdentifier("light_" + group + "_" + state, "id", app.getPackageName());
    }

    @Test
    public void settingsAreResentUntilAnsweredThenFallBackToTheCar() {
        startApp(ADDR);
        main.findViewById(R.id.p1fragment_config_button).performClick();
        // Without a connection the query is not sent and the user is told so.
        assertEquals(str(R.string.not_connected), toast());
        connectCar();
        notify(frame(14, ""));
        writes.clear();

        main.findViewById(R.id.level_two).performClick();
        idleFor(2900);
        // The unanswered setting is written three times within 2900 ms, each time with the same
        // bytes: command 3, level 2.
        assertEquals(3, writes.size());
        assertArrayEquals(writes.get(0), writes.get(2));
        assertEquals(3, writes.get(0)[1]);
        assertEquals(2, writes.get(0)[2]);
        idleFor(200);
        // By 3100 ms the app stops resending and shows a toast, given here by its raw string id.
        assertEquals(str(0x7f1000ff), toast());
        RadioGroup level = main.findViewById(R.id.level_group);
        // The level selection goes back to level_zero instead of staying on the unconfirmed
        // level_two.
        assertEquals(R.id.level_zero, level.getCheckedRadioButtonId());

        writes.clear();
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.p1fragment_config_button).performClick();
        notify(frame(14, ""));
        idleFor(4000);
        // The query (command 16) is answered at once by frame 14, so it is written only once and
        // adds no toast.
        assertEquals(1, writes.size());
        assertEquals(16, writes.get(0)[1]);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void firmwareUpdateSendsTheAssetPageByPage() throws Exception {
        startApp(ADDR);
        connectCar();
        notify(frame(1, "GTP10\0\0\0\0\0\0\0\0\1"));   // type GTP10, release byte 15 set
        notify(frame(6, "\0\0\0\0" + "2.9.1"));          // firmware older than 2.9.2
        notify(frame(14, ""));
        main.findViewById(R.id.imageButton_settings).performClick();
        // Settings are opened through the real click and intent, which started() turns into a
        // running OtherActivity.
        OtherActivity other = started(OtherActivity.class);
        notify(frame(17, ""));                              // an answer with no update asked on this screen
        // EventBus logs a failing subscriber, so an ERROR entry for its tag would mean the
        // unexpected frame 17 broke a handler.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("EventBus")) {
            assertTrue(log.msg, log.type < Log.ERROR);      // no subscriber failed
        }
        other.findViewById(R.id.update_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming writes command 17; the car does not answer, so after 3 s the internet_check
        // toast appears.
        assertEquals(17, lastWrite()[1]);
        idleFor(3000);
        assertEquals(str(R.string.internet_check), toast());

        other.findViewById(R.id.update_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        notify(frame(17, ""));
        idleFor(3000);
        // This time frame 17 is answered, and the dialog is still open after the same 3 s.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        notify(frame(18, ""));
        assertArrayEquals(new byte[]{(byte) 0xCC}, lastWrite());
        writes.clear();
        notify(frame(19, ""));
        // Frame 19 makes the app open PopupActivity and start sending the firmware asset.
        PopupActivity popup = started(PopupActivity.class);
        byte[] asset = asset("hgcsv.gtp");
        assertPage(asset, 0, 3);
        // Frame 20 without byte 8 set is not an acceptance, so page 0 is sent again.
        notify(frame(20, ""));                              // not accepted: page 0 again
        assertPage(asset, 0, 3);
        // The octal escape \20 is 16, at frame byte 8; with it the car accepts the page.
        notify(frame(20, "\0\0\0\0\0\0\20"));
        // 66% is 2 of 3 pages with integer division, 200 / 3; the third page gives 100%.
        assertEquals("66%", text(popup, R.id.progress_text));
        assertPage(asset, 1, 0);
        notify(frame(20, "\0\0\0\0\0\0\20"));
        assertEquals("100%", text(popup, R.id.progress_text));
        assertPage(asset, 2, 0);
        notify(frame(20, "\0\0\0\0\0\0\20"));
        // Frame 21 with byte 6 set to 16 ends the update successfully.
        notify(frame(21, "\0\0\0\0\20"));
        assertEquals(str(R.string.download_success), toast());
        assertTrue(popup.isFinishing());

        // The app is opened again; the car, now typed "...e", stops answering during the update.
        stopApp();
        startApp(ADDR);
        connectCar();
        notify(frame(1, "GTP10e"));
        notify(frame(14, ""));
        writes.clear();
        notify(frame(19, ""));
        popup = started(PopupActivity.class);
        // With a type ending in "e" the app sends a different asset file, and the first page
        // announces three pages.
        assertPage(asset("Ehgcsv.gtp"), 0, 3);
        // No frame 20 comes, so after the 10-second wait the update fails and the popup closes.
        idleFor(10000);
        assertEquals(str(R.string.download_failed), toast());
        assertTrue(popup.isFinishing());
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Checks that the writes since the last check are page n: its 20-byte header, then its bytes in pieces. */
    private void assertPage(byte[] asset, int n, int total) {
        // Gives the app time to write the whole page, header and body pieces.
        idleFor(2000);
        // Pages are 2048 bytes; the last one holds what remains, e.g. a 5000-byte asset ends with
        // 904.
        int len = Math.min(2048, asset.length - n * 2048);
        ByteBuffer h = ByteBuffer.wrap(writes.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        assertArrayEquals(new byte[]{(byte) 0xBB, 1, 2, 3, 4, 5}, Arrays.copyOf(h.array(), 6));
        // The header is little-endian: page index at 6, page length at 8, page count at 10 (0
        // after the first page).
        assertEquals(n, h.getShort(6));
        assertEquals(len, h.getShort(8));
        assertEquals(total, h.getShort(10));
        CRC32 crc = new CRC32();
        crc.update(asset, n * 2048, len);
        // The (int) cast matches getInt's signed reading of the unsigned CRC32 value.
        assertEquals((int) crc.getValue(), h.getInt(12));
        crc.reset();
        crc.update(h.array(), 0, 16);
        // The last four bytes are a CRC32 over header bytes 0..15.
        assertEquals((int) crc.getValue(), h.getInt(16));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Every write after the header must fit in 20 bytes, and together they must rebuild
        // exactly this page's slice.
        for (byte[] w : writes.subList(1, writes.size())) {
            assertTrue(w.length <= 20);
            body.write(w, 0, w.length);
        }
        assertArrayEquals(Arrays.copyOfRange(asset, n * 2048, n * 2048 + len), body.toByteArray());
        writes.clear();
    }

    @Test
    public void onlyWholeCarFramesAreValid() {
        // Many commands, so some CRCs have the top bit set.
        for (int cmd = 0; cmd < 64; cmd++) {
            assertTrue(PacketCodec.isValidPacket(frame(cmd, "")));
        }
        byte[] good = frame(6, "\1\0\u00e8\u001c");
        byte[] badCrc = good.clone();
        badCrc[16] ^= 1;
        byte[] head = good.clone();
        // The head byte is changed and appendCrc is run on head, so byte 0 is the only difference
        // from a valid frame with a matching CRC.
        head[0] = (byte) 0xBB;
        PacketCodec.appendCrc(head);
        assertFalse(PacketCodec.isValidPacket(badCrc));
        assertFalse(PacketCodec.isValidPacket(head));
        // A whole frame is exactly 20 bytes; 19 and 21 are both rejected, and so is null.
        assertFalse(PacketCodec.isValidPacket(Arrays.copyOf(good, 19)));
        assertFalse(PacketCodec.isValidPacket(Arrays.copyOf(good, 21)));
        assertFalse(PacketCodec.isValidPacket(null));
    }
}
