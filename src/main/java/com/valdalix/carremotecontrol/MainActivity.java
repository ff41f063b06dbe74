/*
 * Main screen that hosts three fragments in one container, switched by a radio group. It also
 * shows a voltage reading taken from EventBus events. At startup it asks for the Bluetooth
 * permission group plus notifications. When those are granted it prompts for location and
 * Bluetooth using request codes 1 and 0, and onActivityResult binds BleService once both are on.
 * onCreate also binds the service directly, and the bleBound flag stops a second bind and guards
 * unbinding. The EventBus registration made in onCreate is removed in onDestroy, and one
 * main-looper Handler carries the back-press timeout and the delayed dialog dismissal.
 */
package com.valdalix.carremotecontrol;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.valdalix.carremotecontrol.home.HomeFragment;
import com.valdalix.carremotecontrol.light.LightFragment;
import com.valdalix.carremotecontrol.service.BleService;
import com.valdalix.carremotecontrol.vol.VolFragment;
import com.hjq.toast.Toaster;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.umeng.message.PushAgent;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ble.BleMessage;
import app.ble.IntHolder;
import app.ble.Packet;
import app.ble.util.BluetoothUtils;
import app.ble.util.DialogUtils;
import app.device.DeviceState;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {
    private FragmentManager fragmentManager;
    private Handler handler;
    private ServiceConnection serviceConnection = null;
    /**
     * The one message dialog driven by Packet events: it is replaced on type 0, dismissed on type
     * 1, dismissed after a delay on type 2, and dismissed in onDestroy.
     */
    private Dialog dialog;
    private HomeFragment homeFragment;
    private LightFragment lightFragment;
    private VolFragment volFragment;
    private RadioGroup modeGroup;
    private TextView voltageText;
    private ImageButton settingsButton;
    private TextView titleText;
    private boolean bleBound;
    /**
     * Stays true for 3 seconds after a first back press; a second press inside that window exits.
     */
    private boolean backPressedOnce = false;

    /**
     * Must run after setContentView, because it looks up views in the inflated layout.
     */
    private void initViews() {
        this.modeGroup = findViewById(R.id.radioGroup_mode);
        this.voltageText = findViewById(R.id.textView_voltage);
        this.titleText = findViewById(R.id.textView_title);
        this.settingsButton = findViewById(R.id.imageButton_settings);
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, OtherActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * These getters lazily create each fragment once. onCreate calls them before it uses the
     * fields directly, so the fields are non-null on first creation.
     */
    private HomeFragment getHomeFragment() {
        if (this.homeFragment == null) {
            this.homeFragment = new HomeFragment();
        }
        return this.homeFragment;
    }

    private LightFragment getLightFragment() {
        if (this.lightFragment == null) {
            this.lightFragment = new LightFragment();
        }
        return this.lightFragment;
    }

    private VolFragment getVolFragment() {
        if (this.volFragment == null) {
            this.volFragment = new VolFragment();
        }
        return this.volFragment;
    }

    /**
     * If location services are off, a confirm popup appears: confirm opens location settings with
     * request code 1, and cancel finishes the activity.
     */
    private void requestLocationAndBluetooth() {
        if (!BluetoothUtils.isLocationEnabled(this)) {
            new XPopup.Builder(this).navigationBarColor(getResources().getColor(2131034167)).asConfirm(getString(2131755288), getString(2131755109), new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    BluetoothUtils.openLocationSettings(MainActivity.this, 1);
                }
            }, new OnCancelListener() {
                @Override
                public void onCancel() {
                    MainActivity.this.finish();
                }
            }).show();
        }
        // The Bluetooth enable request, with code 0, is made whether or not the location popup was
        // shown; onActivityResult checks both codes.
        if (BluetoothUtils.isBluetoothSupported(this)) {
            BluetoothUtils.requestEnable(this, 0);
        }
    }

    /**
     * Combines XXPermissions' Bluetooth group with POST_NOTIFICATIONS. If all of them are already
     * granted it goes straight on to requestLocationAndBluetooth; otherwise it requests them and
     * continues from the callback.
     */
    private void requestPermissions() {
        ArrayList<String> perms = new ArrayList<>(Arrays.asList(Permission.Group.BLUETOOTH));
        perms.add("android.permission.POST_NOTIFICATIONS");
        Log.e("123", perms + "");
        if (XXPermissions.isGranted(this, perms)) {
            requestLocationAndBluetooth();
        } else {
            XXPermissions.with(this).permission(perms).request(new OnPermissionCallback() {
                @Override
                public void onDenied(@NonNull final List<String> deniedList, boolean doNotAskAgain) {
                    OnPermissionCallback.super.onDenied(deniedList, doNotAskAgain);
                    // When doNotAskAgain is set, the popup's confirm action passes the denied list to
                    // XXPermissions.startPermissionActivity. Otherwise one toast is shown, and fine location is checked before
                    // Bluetooth scan.
                    if (doNotAskAgain) {
                        ConfirmPopupView view = new XPopup.Builder(MainActivity.this).navigationBarColor(MainActivity.this.getResources().getColor(2131034167)).isDestroyOnDismiss(true).dismissOnBackPressed(false).dismissOnTouchOutside(false).asConfirm(MainActivity.this.getString(2131755288), MainActivity.this.getString(2131755237), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                XXPermissions.startPermissionActivity(MainActivity.this, deniedList);
                            }
                        });
                        // With the cancel button hidden and back-press and outside-touch dismissal
                        // turned off, confirm is the only way to leave the popup.
                        view.isHideCancel = true;
                        view.show();
                    } else if (deniedList.contains("android.permission.ACCESS_FINE_LOCATION")) {
                        Toaster.show(2131755122);
                    } else if (deniedList.contains("android.permission.BLUETOOTH_SCAN")) {
                        Toaster.show(2131755054);
                    }
                }

                @Override
                public void onGranted(@NonNull List<String> list, boolean allGranted) {
                    Log.e("123", list + "");
                    Set<String> allowSets = new HashSet<>(list);
                    if (allowSets.containsAll(Arrays.asList(Permission.Group.BLUETOOTH))) {
                        MainActivity.this.requestLocationAndBluetooth();
                    }
                }
            });
        }
    }

    /**
     * The connection callbacks do nothing, so the binding only keeps BleService created while
     * bound (BIND_AUTO_CREATE). Each call replaces the stored connection.
     */
    private void bindBleService() {
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // bleBound keeps bindService's result so onDestroy unbinds only a successful bind.
        this.bleBound = bindService(new Intent(this, BleService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Codes 0 and 1 are the Bluetooth-enable and location-settings results. The service is bound
     * only when both location and Bluetooth are now on and no earlier bind succeeded, so repeated
     * round trips to settings do not bind twice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 || requestCode == 1) {
            if (BluetoothUtils.isLocationEnabled(this) && BluetoothUtils.isBluetoothEnabled(this) && !this.bleBound) {
                bindBleService();
            }
        }
    }

    /**
     * The first press sets the flag, shows a toast and schedules a reset 3000 ms later. Only a
     * press inside those 3 seconds reaches super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (!this.backPressedOnce) {
            this.backPressedOnce = true;
            Toaster.show(2131755247);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.backPressedOnce = false;
                }
            }, 3000L);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
        setContentView(2131427373);
        getWindow().setNavigationBarColor(getResources().getColor(2131034167));
        PushAgent.getInstance(this).onAppStart();
        initViews();
        this.fragmentManager = getSupportFragmentManager();
        // This main-looper handler is shared by the back-press reset and the delayed dialog
        // dismissal; onDestroy clears its queue.
        this.handler = new Handler(getMainLooper());
        // On first creation all three fragments are added to the same container, tagged with their
        // class simple names, and only home is shown. After recreation the FragmentManager has
        // already restored them, so they are found again by those tags; adding them again would
        // duplicate them.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.add(R.id.frameLayout, getHomeFragment(), HomeFragment.class.getSimpleName());
            transaction.add(R.id.frameLayout, getLightFragment(), LightFragment.class.getSimpleName());
            transaction.add(R.id.frameLayout, getVolFragment(), VolFragment.class.getSimpleName());
            // These read the fields directly, so they rely on the getter calls just above having
            // filled them.
            transaction.hide(this.volFragment);
            transaction.hide(this.lightFragment);
            transaction.show(this.homeFragment).commit();
        } else {
            this.homeFragment = (HomeFragment) this.fragmentManager.findFragmentByTag(HomeFragment.class.getSimpleName());
            this.lightFragment = (LightFragment) this.fragmentManager.findFragmentByTag(LightFragment.class.getSimpleName());
            this.volFragment = (VolFragment) this.fragmentManager.findFragmentByTag(VolFragment.class.getSimpleName());
        }
        // Each radio button sets the title, shows its own fragment and hides the other two. An id
        // outside these cases commits an empty transaction.
        this.modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                FragmentTransaction transaction = MainActivity.this.fragmentManager.beginTransaction();
                switch (checkedId) {
                    case R.id.radioButton_home:
                        MainActivity.this.titleText.setText(2131755114);
                        transaction.hide(MainActivity.this.lightFragment);
                        transaction.hide(MainActivity.this.volFragment);
                        transaction.show(MainActivity.this.homeFragment);
                        break;
                    case R.id.radioButton_light:
                        MainActivity.this.titleText.setText(2131755120);
                        transaction.show(MainActivity.this.lightFragment);
                        transaction.hide(MainActivity.this.volFragment);
                        transaction.hide(MainActivity.this.homeFragment);
                        break;
                    case R.id.radioButton_vol:
                        MainActivity.this.titleText.setText(2131755231);
                        transaction.hide(MainActivity.this.lightFragment);
                        transaction.show(MainActivity.this.volFragment);
                        transaction.hide(MainActivity.this.homeFragment);
                        break;
                }
                transaction.commit();
            }
        });
        // register(this) here is paired with unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        // Binds regardless of permission or Bluetooth state; onActivityResult binds again only if
        // this bind did not succeed.
        bindBleService();
        // Requests three Umeng in-app card messages under the labels main, main2 and main3; each
        // close callback only logs.
        InAppMessageManager.getInstance(this).showCardMessage(this, "main", new IUmengInAppMsgCloseCallback() {
            @Override
            public void onClose() {
                Log.e("123", "card message close");
            }
        });
        InAppMessageManager.getInstance(this).showCardMessage(this, "main2", new IUmengInAppMsgCloseCallback() {
            @Override
            public void onClose() {
                Log.e("123", "card message close");
            }
        });
        InAppMessageManager.getInstance(this).showCardMessage(this, "main3", new IUmengInAppMsgCloseCallback() {
            @Override
            public void onClose() {
                Log.e("123", "card message close");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.serviceConnection != null && this.bleBound) {
            unbindService(this.serviceConnection);
        }
        // A null token removes every pending runnable, so the back-press reset and the dialog
        // dismiss cannot run after destroy; the dialog is dismissed here instead.
        this.handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * Runs on the main thread (ThreadMode.MAIN), so it can touch the dialog and views. Types 0 and
     * 1 read getData()[0], so they need at least one data byte, and both branch on whether that
     * byte is -52 (0xCC). Type 0 shows a message dialog. Type 1 closes the dialog, shows a toast
     * and posts BleMessage(3) or BleMessage(5). Type 2 closes the dialog 500 ms later, and other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Packet packet) {
        switch (packet.getType()) {
            case 0:
                // Dismissing before the field is overwritten keeps at most one dialog on screen.
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                if (packet.getData()[0] == -52) {
                    this.dialog = DialogUtils.createMessageDialog(this, getString(2131755039));
                } else {
                    this.dialog = DialogUtils.createMessageDialog(this, getString(2131755264));
                }
                this.dialog.show();
                return;
            case 1:
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                if (packet.getData()[0] == -52) {
                    EventBus.getDefault().post(new BleMessage(3));
                    Toaster.show(2131755038);
                    return;
                }
                Toaster.show(2131755263);
                EventBus.getDefault().post(new BleMessage(5));
                return;
            case 2:
                // The check reads the dialog field when it runs, so it closes whichever dialog is
                // current 500 ms later.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.this.dialog != null && MainActivity.this.dialog.isShowing()) {
                            MainActivity.this.dialog.dismiss();
                        }
                    }
                }, 500L);
                return;
            default:
                return;
        }
    }

    /**
     * Requests the main4 card message on every resume, whereas main to main3 are requested once in
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        InAppMessageManager.getInstance(this).showCardMessage(this, "main4", new IUmengInAppMsgCloseCallback() {
            @Override
            public void onClose() {
                Log.e("123", "card message close");
            }
        });
    }

    /**
     * Shows the voltage with three decimals, for example 12.3456 becomes "12.346V". String.format
     * uses the default locale, so the decimal separator can be a comma.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceState state) {
        this.voltageText.setText(String.format("%.3fV", state.getVoltage()));
    }

    /**
     * Values 0, 1 and 6 reset the display to "0V"; any other value leaves it unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntHolder message) {
        switch (message.getValue()) {
            case 0:
            case 6:
                this.voltageText.setText("0V");
                return;
            case 1:
                this.voltageText.setText("0V");
                return;
            default:
                return;
        }
    }
}
