/*
 * Main control page for one BLE device. Changing any radio group or the switch builds a settings
 * packet from all four controls and posts it as a BleMessage, while the config button posts a
 * query packet instead. The scan button opens ScanActivity when Bluetooth permissions are held.
 * Incoming events drive the display: IntHolder codes reset or mark the status line, DeviceInfo
 * fills the info fields and controls, and DeviceState sets the status text, icon and version.
 * Views are bound in onViewCreated, and the event handlers all write to those view fields.
 */
package com.valdalix.carremotecontrol.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valdalix.carremotecontrol.R;
import com.valdalix.carremotecontrol.ScanActivity;
import com.valdalix.carremotecontrol.utils.BaseFragment;
import com.hjq.toast.Toaster;

import app.ble.BleMessage;
import app.ble.IntHolder;
import app.device.DeviceInfo;
import app.device.DeviceState;
import app.ble.util.PermissionUtils;
import com.hjq.permissions.Permission;
import app.ble.util.PacketCodec;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：     起始页面
 */

public class HomeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    private TextView statusText;
    private TextView firstInfoText;
    private TextView secondInfoText;
    private TextView descriptionText;
    private Button scanButton;
    private RadioGroup levelGroup;
    private RadioGroup stateGroup;
    private RadioGroup speedGroup;
    private Switch enableSwitch;
    private Button commandButton;

    /**
     * Finds all views and attaches this fragment as listener to the three radio groups and the
     * switch, so any user change to them ends in sendSettings.
     */
    private void bindViews(View view) {
        statusText = view.findViewById(R.id.p1fragment_status);
        firstInfoText = view.findViewById(R.id.p1fragment_first_info);
        secondInfoText = view.findViewById(R.id.p1fragment_second_info);
        descriptionText = view.findViewById(R.id.p1fragment_description);
        scanButton = view.findViewById(R.id.p1fragment_connect_button);
        levelGroup = view.findViewById(R.id.level_group);
        stateGroup = view.findViewById(R.id.state_group);
        speedGroup = view.findViewById(R.id.speed_group);
        levelGroup.setOnCheckedChangeListener(this);
        stateGroup.setOnCheckedChangeListener(this);
        speedGroup.setOnCheckedChangeListener(this);
        enableSwitch = view.findViewById(R.id.enable_checkbox);
        enableSwitch.setOnCheckedChangeListener(this);
        commandButton = view.findViewById(R.id.p1fragment_config_button);
        commandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   sendQuery();
            }
        });

    }

    /**
     * Only inflates the layout; finding views and wiring listeners wait for onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    /**
     * Maps the checked speed button to the byte sent in the packet: slow 1, fast 2, medium 3. With
     * nothing checked, getCheckedRadioButtonId returns -1, which falls to default and gives 0.
     */
    private byte getSpeedLevel(){
        int id = speedGroup.getCheckedRadioButtonId();
        byte b = 0;
        switch (id) {
            case R.id.speed_slow:
                b = 1;
                break;
            case R.id.speed_fast:
                b = 2;
                break;
            case R.id.speed_medium:
                b = 3;
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Same pattern for the level group: level_one gives 1, level_two gives 2, and any other button
     * or no selection gives 0.
     */
    private byte getLevelValue() {
        int id = levelGroup.getCheckedRadioButtonId();
        byte b = 0;
        switch (id) {
            case R.id.level_one:
                b = 1;
                break;
            case R.id.level_two:
                b = 2;
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Only state_one yields 1; any other checked button, or none, yields 0.
     */
    private byte getStateValue() {
        int id = stateGroup.getCheckedRadioButtonId();
        byte b = 0;
        switch (id) {
            case R.id.state_one:
                b = 1;
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Reads all four controls on every call, so changing one control resends the whole set. For
     * example, level_two, state_one and speed_medium give 2, 1 and 3, which go to buildPacketCmd3
     * in that order, followed by the switch byte.
     */
    private void sendSettings() {
        byte initiator_mode = getLevelValue();
        byte slave_mode = getStateValue();
        byte speed_mode = getSpeedLevel();
        byte vol_start = PacketCodec.booleanToByte(enableSwitch.isChecked());
        byte[] packet = PacketCodec.buildPacketCmd3(initiator_mode, slave_mode, speed_mode, vol_start);
        BleMessage msg = new BleMessage(packet);
        EventBus.getDefault().post(msg);
    }

    /**
     * Builds the query packet and posts it the same way settings are posted, as a BleMessage
     * carrying raw bytes.
     */
    private void sendQuery() {
        byte[] packet = PacketCodec.buildPacketCmd16();
        BleMessage msg = new BleMessage(packet);
        EventBus.getDefault().post(msg);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the Bluetooth permission group granted, this only shows a toast and does not
                // ask for the permissions.
                if (PermissionUtils.hasPermissions(requireContext(), Permission.Group.BLUETOOTH)) {
                    Intent intent = new Intent(getActivity(), ScanActivity.class);
                    startActivity(intent);
                } else {
                    Toaster.show(R.string.sys_access_location_fail);
                }
            }
        });
        // Registered here and unregistered in onDestroy, so events arrive until the fragment
        // itself is destroyed; a rebuilt view finds it still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Both change callbacks funnel into sendSettings. Programmatic check() and setChecked() fire
     * them too, which is why the DeviceInfo handler detaches the listeners while it applies
     * values.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        sendSettings();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        sendSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the isRegistered-guarded registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntHolder msg) {
        // Code 1 shows a toast and resets the status line, colour, icon, button text and both info
        // fields. Code 3 shows a toast, changes the button text and sets the connected status,
        // icon and colour. Codes 0 and 6 do the same reset as 1 without the toast, and other
        // values are ignored.
        switch (msg.getValue()) {
            case 1:
                Toaster.show(R.string.sys_bluetooth_connect_ing);
                statusText.setText(R.string.sys_bluetooth_unconnect);
                statusText.setTextColor(getResources().getColor(R.color.colorRed));
                Drawable unconnected = getResources().getDrawable(R.mipmap.ic_status_unconnect);
                // The new icon copies the bounds of the current left compound drawable, so it
                // keeps that size. setCompoundDrawables, unlike its WithIntrinsicBounds variant,
                // draws only with bounds set.
                unconnected.setBounds(statusText.getCompoundDrawables()[0].getBounds());
                statusText.setCompoundDrawables(unconnected, null, null, null);
                scanButton.setText(R.string.main_scan_device);
                firstInfoText.setText("-");
                secondInfoText.setText("-");
                break;
            case 3:
                Toaster.show(R.string.sys_bluetooth_connect_success);
                scanButton.setText(R.string.main_disconnect);
                statusText.setText(R.string.main_connected);
                Drawable connected = getResources().getDrawable(R.mipmap.ic_status_connect);
                connected.setBounds(statusText.getCompoundDrawables()[0].getBounds());
                statusText.setCompoundDrawables(connected, null, null, null);
                statusText.setTextColor(getResources().getColor(R.color.colorGreen));

                break;
            case 0:
            case 6:
                statusText.setText(R.string.sys_bluetooth_unconnect);
                statusText.setTextColor(getResources().getColor(R.color.colorRed));
                Drawable unconnected2 = getResources().getDrawable(R.mipmap.ic_status_unconnect);
                unconnected2.setBounds(statusText.getCompoundDrawables()[0].getBounds());
                statusText.setCompoundDrawables(unconnected2, null, null, null);
                scanButton.setText(R.string.main_scan_device);
                firstInfoText.setText("-");
                secondInfoText.setText("-");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceInfo deviceInfo) {
        firstInfoText.setText(deviceInfo.getDeviceNum());
        secondInfoText.setText(deviceInfo.getDeviceType());
        levelGroup.setOnCheckedChangeListener(null);
        stateGroup.setOnCheckedChangeListener(null);
        speedGroup.setOnCheckedChangeListener(null);
        levelGroup.check(levelGroup.getChildAt(deviceInfo.getMainMode()).getId());
        stateGroup.check(stateGroup.getChildAt(deviceInfo.getSlaveMode()).getId());
        speedGroup.check(speedGroup.getChildAt(deviceInfo.getLightMode()).getId());
        levelGroup.setOnCheckedChangeListener(this);
        stateGroup.setOnCheckedChangeListener(this);
        speedGroup.setOnCheckedChangeListener(this);
        enableSwitch.setOnCheckedChangeListener(null);
        enableSwitch.setChecked(deviceInfo.getStartVol());
        enableSwitch.setOnCheckedChangeListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceState deviceState) {
        Drawable mainIcon = null;
        if (deviceState.getState() == 0) {
            statusText.setText(2131755273);
            mainIcon = getResources().getDrawable(R.mipmap.ic_status_connect);
        } else if (deviceState.getState() == 1) {
            statusText.setText(R.string.main_charge);
            mainIcon = getResources().getDrawable(2131623939);
        } else if (deviceState.getState() == 2) {
            statusText.setText(R.string.main_charge_completed);
            mainIcon = getResources().getDrawable(2131623939);
        } else if (deviceState.getState() == 3) {
            statusText.setText(R.string.main_pause);
            mainIcon = getResources().getDrawable(2131623939);
        } else if (deviceState.getState() == 4) {
            statusText.setText(R.string.main_runing);
            mainIcon = getResources().getDrawable(2131623939);
        }
        mainIcon.setBounds(statusText.getCompoundDrawables()[0].getBounds());
        statusText.setCompoundDrawables(mainIcon, null, null, null);
        descriptionText.setText(deviceState.getVersion());
    }
}
