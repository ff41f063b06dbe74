/*
 * Tests MainActivity's three tabs without a running Bluetooth service, by registering the test on
 * the default EventBus and collecting every BleMessage the screens post. Device data reaches the
 * screens as posted DeviceState, IntHolder and DeviceInfo events. assertSent checks and clears
 * what was collected, and pick drives list dialogs and returns the one packet a choice sends.
 * Teardown unregisters first, then clears sticky events and destroys the activity.
 */
package com.valdalix.carremotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.ble.BleMessage;
import app.ble.IntHolder;
import app.device.DeviceInfo;
import app.device.DeviceState;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * Filled by onBle in posting order; assertSent empties it, pick does not.
     */
    private final List<BleMessage> sent = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Subscribe
    public void onBle(BleMessage m) {
        sent.add(m);
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Registered after setup, so packets posted during start-up are not collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private int id(String name) {
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }

    private void release(int id, int progress) {
        SeekBar bar = main.findViewById(id);
        // setProgress alone sends nothing; the screens send when the touch ends, so the listener's
        // stop callback is called by hand.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    // Checks that n packets were sent, all with command cmd, the last one carrying payload from byte 2.
    private void assertSent(int n, int cmd, int... payload) {
        // n must be at least 1, since the last packet is read at index n - 1.
        assertEquals(n, sent.size());
        for (BleMessage m : sent) {
            // Type 4 is what every packet from these screens carries; bytes 0 and 1 are head 0xBB
            // and the command.
            assertEquals(4, m.getType());
            byte[] p = m.getData();
            assertEquals((byte) 0xBB, p[0]);
            assertEquals(cmd, p[1]);
        }
        byte[] expected = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            expected[i] = (byte) payload[i];
        }
        byte[] last = sent.get(n - 1).getData();
        assertArrayEquals(expected, Arrays.copyOfRange(last, 2, 2 + payload.length));
        sent.clear();
    }

    private void assertTab(int button, int title, String shown) {
        click(button);
        assertEquals(main.getString(title), text(R.id.textView_title));
        for (String tag : new String[] {"HomeFragment", "LightFragment", "VolFragment"}) {
            // Exactly one of the three fragments is visible after each tab click.
            assertEquals(tag.equals(shown), main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        }
    }

    @Test
    public void tabsShowTheirScreenAndTitle() {
        assertTab(R.id.radioButton_light, 0x7f100070, "LightFragment");
        assertTab(R.id.radioButton_vol, 0x7f1000df, "VolFragment");
        assertTab(R.id.radioButton_home, 0x7f10006a, "HomeFragment");
    }

    @Test
    public void secondBackPressWithinThreeSecondsFinishes() {
        String hint = main.getString(0x7f1000ef);
        main.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After more than three seconds the first press no longer counts, so this press only shows
        // the hint again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Cleared so the next assertion proves a new toast was shown.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void voltageFollowsDeviceStateAndResetsOnDisconnect() {
        // Fixes the decimal point as '.', so 7.4 is formatted as "7.400V".
        Locale.setDefault(Locale.US);
        DeviceState state = new DeviceState();
        state.setVoltage(7.4f);
        for (int value : new int[] {0, 1}) {
            EventBus.getDefault().post(state);
            assertEquals("7.400V", text(R.id.textView_voltage));
            // An IntHolder of 2 leaves the voltage shown; 0 and 1 both reset it to "0V", and the
            // state is posted again before each value.
            EventBus.getDefault().post(new IntHolder(2));
            assertEquals("7.400V", text(R.id.textView_voltage));
            EventBus.getDefault().post(new IntHolder(value));
            assertEquals("0V", text(R.id.textView_voltage));
        }
    }

    @Test
    public void homeControlsSendSettingsAndQuery() {
        click(R.id.level_two);
        // Each click sends the whole four-byte block. After state_one, speed_medium and the
        // checkbox the last packet is 2, 1, 3, 1; speed_slow gives 1 and speed_fast 2 in the third
        // byte.
        assertSent(1, 3, 2, 0, 0, 0);
        click(R.id.state_one);
        click(R.id.speed_medium);
        click(R.id.enable_checkbox);
        assertSent(3, 3, 2, 1, 3, 1);
        click(R.id.speed_slow);
        click(R.id.level_one);
        assertSent(2, 3, 1, 1, 1, 1);
        click(R.id.speed_fast);
        assertSent(1, 3, 1, 1, 2, 1);
        click(R.id.p1fragment_config_button);
        assertSent(1, 0x10);
    }

    @Test
    public void lightControlsSendStatesModeAndActions() {
        click(R.id.radioButton_light);
        int[] states = new int[11];
        for (int i = 0; i < 11; i++) {
            // States cycle 1, 2, 3 over the 11 groups; each click sends all 11, so the last packet
            // carries them all.
            states[i] = i % 3 + 1;
            click(id("light_" + (i + 1) + "_" + states[i]));
        }
        assertSent(11, 4, states);
        click(id("light_mode_2"));
        assertSent(1, 5, 2);
        for (int n = 1; n <= 4; n++) {
            click(id("light_button_" + n));
            // The action buttons use command 5 like the mode, with 0 first and the button number
            // after.
            assertSent(1, 5, 0, n);
        }
    }

    @Test
    public void volControlsSendTheirBlocks() {
        click(R.id.radioButton_vol);
        click(R.id.shifting_switch);
        release(R.id.shifting_volume_seek, 40);
        click(R.id.whistling_switch);
        release(R.id.whistling_volume_seek, 50);
        click(R.id.turn_switch);
        release(R.id.turn_volume_seek, 60);
        click(R.id.backing_switch);
        click(R.id.cutoff_switch);
        release(R.id.cut_off_volume_seek, 70);
        // Five switch clicks and four releases give nine packets; the last holds 40, 50, 60 and 70
        // in its volume positions.
        assertSent(9, 8, 1, 40, 1, 50, 0, 1, 60, 1, 1, 0, 70);
        click(R.id.charge_switch);
        assertSent(1, 7, 1, 0, 2);
        click(R.id.slow_throttle_switch);
        release(R.id.slow_throttle_seek, 30);
        click(R.id.braking_switch);
        // The trickle switch, the seek release and the braking switch send one packet each.
        assertSent(3, 9, 1, 5, 30, 0, 1);
        click(R.id.low_battery_switch);
        click(R.id.overheat_switch);
        click(R.id.block_switch);
        assertSent(3, 10, 1, 60, 1, 1);
        click(R.id.reset_button);
        assertSent(1, 0x0B);
    }

    @Test
    public void deviceInfoSetsEveryScreenWithoutSending() {
        // The screens' views are rebuilt first; they still take the device's values.
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and attaching each fragment rebuilds its views before the device info arrives.
        for (Fragment f : fm.getFragments()) {
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
        DeviceInfo info = new DeviceInfo();
        info.setDeviceNum("N1");
        info.setDeviceType("T1");
        info.setMainMode((byte) 2);
        info.setSlaveMode((byte) 1);
        info.setLightMode((byte) 3);
        info.setStartVol(true);
        info.setLightStates(new byte[] {1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 2});
        info.setShifting(true);
        info.setShiftingVol((byte) 11);
        info.setWhistling(true);
        info.setWhistlingVol((byte) 22);
        info.setTurn(true);
        info.setTurnVol((byte) 33);
        info.setTurnto((byte) 1);
        info.setBacking(true);
        info.setBrake(true);
        info.setBrakeSound((byte) 1);
        info.setBrakeVol((byte) 44);
        info.setAutoStart(true);
        info.setAutoStartTime((byte) 12);
        info.setSensitivity((byte) 55);
        info.setDirection((byte) 1);
        info.setNeutral(true);
        info.setHighTemperature(true);
        info.setHighTemperatureNum((byte) 75);
        info.setRemoteControlInputError(true);
        info.setDangerWarnFlash(true);
        info.setBatteryVoltageProtect(true);
        info.setBatteryType((byte) 2);
        info.setBatteryCount((byte) 4);
        EventBus.getDefault().post(info);
        idle();
        // Setting the views from the device must not send anything back.
        assertEquals(0, sent.size());

        assertEquals("N1", text(R.id.p1fragment_first_info));
        assertEquals("T1", text(R.id.p1fragment_second_info));
        assertEquals(R.id.speed_medium, ((RadioGroup) main.findViewById(R.id.speed_group)).getCheckedRadioButtonId());
        assertTrue(((CompoundButton) main.findViewById(R.id.enable_checkbox)).isChecked());
        click(R.id.speed_fast);
        // Clicking speed_fast sends the whole block, so the rest of it shows the values taken from
        // the device.
        assertSent(1, 3, 2, 1, 2, 1);

        assertEquals(id("light_mode_2"), ((RadioGroup) main.findViewById(id("light_mode_group"))).getCheckedRadioButtonId());
        click(id("light_1_0"));
        // Group 1 is set to 0, and the other ten states are the device's, which has twelve; only
        // eleven are sent.
        assertSent(1, 4, 0, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3);

        assertEquals("11", text(R.id.shifting_volume_value));
        assertEquals("22", text(R.id.whistling_volume_value));
        assertEquals("33", text(R.id.turn_volume_value));
        assertEquals(main.getString(R.string.mins), text(R.id.battery_stronger));
        assertEquals("75℃", text(R.id.overheat_temp_text));
        assertEquals("LIFE", text(R.id.battery_type));
        // One toggle per block sends the device's values back, texts parsed to codes again.
        click(R.id.shifting_switch);
        assertSent(1, 8, 0, 11, 1, 22, 1, 1, 33, 1, 1, 1, 44);
        click(R.id.charge_switch);
        assertSent(1, 7, 0, 2, 4);
        click(R.id.slow_throttle_switch);
        assertSent(1, 9, 0, 12, 55, 1, 1);
        click(R.id.low_battery_switch);
        assertSent(1, 10, 0, 75, 1, 1);
    }

    /** Clicks the view, picks the items in the list dialogs that open, returns the one packet sent. */
    private byte[] pick(int id, int... items) {
        // Packets already collected, for example the one from a switch clicked before, are left
        // out of the count.
        int before = sent.size();
        click(id);
        for (int item : items) {
            // Each item is clicked on the newest dialog, since one choice can open the next list.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            idle();
        }
        assertEquals(before + 1, sent.size());
        assertEquals(4, sent.get(before).getType());
        return sent.get(before).getData();
    }

    @Test
    public void scanButtonNeedsScanPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT);
        click(R.id.p1fragment_connect_button);
        // Location and connect permissions alone are not enough; the scan screen is not opened.
        assertEquals(main.getString(R.string.sys_access_location_fail), ShadowToast.getTextOfLatestToast());
        ComponentName scan = new ComponentName(main, ScanActivity.class);
        // The latest start is still the start-up permission request.
        assertNotEquals(scan, shadowOf(main).getNextStartedActivity().getComponent());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        click(R.id.p1fragment_connect_button);
        // Once scan permission is also granted, the same click opens ScanActivity.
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

        // battery_stronger and cell_mode_char both send command 8; after the second pick byte 6
        // still holds the first choice.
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
        // Item 7 of the time list is 12 s, sent as 12 in byte 3.
        byte[] p = pick(R.id.slow_throttle_time_text, 7);
        assertEquals("12s", text(R.id.slow_throttle_time_text));
        assertEquals(12, p[3]);
        p = pick(R.id.braking_mode_text, 1);
        assertEquals(main.getString(R.string.reversed_inductive), text(R.id.braking_mode_text));
        assertEquals(9, p[1]);
        // The braking pick resends the block, keeping the picked time 12 and adding the mode in
        // byte 5.
        assertEquals(12, p[3]);
        assertEquals(1, p[5]);

        // Item 15 of the temperature list is 75℃, sent as 75 with command 10.
        p = pick(R.id.overheat_temp_text, 15);
        assertEquals("75℃", text(R.id.overheat_temp_text));
        assertEquals(10, p[1]);
        assertEquals(75, p[3]);
    }
}
