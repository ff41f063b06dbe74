package com.valdalix.carremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ble.BleMessage;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private final List<byte[]> sent = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Subscribe
    public void onMessage(BleMessage message) {
        sent.add(message.getData());
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        controller.pause().stop().destroy();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view, picks the items in the list dialogs that open, returns the one packet sent. */
    private byte[] pick(int id, int... items) {
        int before = sent.size();
        click(id);
        for (int item : items) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 1, sent.size());
        return sent.get(before);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void scanButtonNeedsScanPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT);
        click(R.id.p1fragment_connect_button);
        assertEquals(main.getString(R.string.sys_access_location_fail), ShadowToast.getTextOfLatestToast());
        ComponentName scan = new ComponentName(main, ScanActivity.class);
        // The latest start is still the start-up permission request.
        assertNotEquals(scan, shadowOf(main).getNextStartedActivity().getComponent());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        click(R.id.p1fragment_connect_button);
        assertEquals(scan, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void batteryPickersSetTextAndSendCommands() {
        click(R.id.radioButton_vol);
        // Chemistry then cell count: LIFE has {3, 4}.
        byte[] p = pick(R.id.battery_type, 2, 1);
        assertEquals("LIFE", text(R.id.battery_type));
        assertEquals("4", text(R.id.battery_num));
        assertEquals(7, p[1]);
        assertEquals(2, p[3]);
        assertEquals(4, p[4]);
        // The count text opens the same picker: NIMH with 8 cells.
        p = pick(R.id.battery_num, 3, 2);
        assertEquals("NIMH", text(R.id.battery_type));
        assertEquals(8, p[4]);

        p = pick(R.id.battery_stronger, 1);
        assertEquals(main.getString(R.string.mins), text(R.id.battery_stronger));
        assertEquals(8, p[1]);
        assertEquals(1, p[6]);
        p = pick(R.id.cell_mode_char, 1);
        assertEquals(main.getString(R.string.high), text(R.id.cell_mode_char));
        assertEquals(8, p[1]);
        assertEquals(1, p[6]);
        assertEquals(1, p[11]);
    }

    @Test
    public void trickleTemperatureAndBalancePickersSendCommands() {
        click(R.id.radioButton_vol);
        // Trickle on, then its time can be picked.
        click(R.id.slow_throttle_switch);
        byte[] p = pick(R.id.slow_throttle_time_text, 7);
        assertEquals("12s", text(R.id.slow_throttle_time_text));
        assertEquals(12, p[3]);
        p = pick(R.id.braking_mode_text, 1);
        assertEquals(main.getString(R.string.reversed_inductive), text(R.id.braking_mode_text));
        assertEquals(9, p[1]);
        assertEquals(12, p[3]);
        assertEquals(1, p[5]);

        p = pick(R.id.overheat_temp_text, 15);
        assertEquals("75℃", text(R.id.overheat_temp_text));
        assertEquals(10, p[1]);
        assertEquals(75, p[3]);
    }
}
