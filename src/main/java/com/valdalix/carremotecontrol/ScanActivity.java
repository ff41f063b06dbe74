/*
 * Lists nearby BLE devices and hands the user's choice to whatever subscribes to BleMessage events
 * on EventBus. It posts BleMessage objects carrying integer codes or a device, and receives
 * ScanResult lists and IntHolder status codes. onResume starts a scan and onPause posts code 1.
 * Tapping a device shows a progress dialog and posts that device shortly after; status code 3 then
 * closes the screen. scanState decides whether the toolbar shows refresh or a stop button with a
 * spinner.
 */
package com.valdalix.carremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import adapter.DeviceListAdapter;
import app.ble.BleMessage;
import app.ble.IntHolder;
import model.ScanResult;
import app.ble.util.DialogUtils;

import com.hjq.toast.Toaster;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：    扫描界面
 */

public class ScanActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    // 控件
    // 顶部栏
    private Toolbar toolbar;
    // 蓝牙设备
    private ListView deviceListView;
    // 帮助对话框
    private Dialog alertDialog;
    // 连接进度框
    private ProgressDialog progressDialog;
    // 蓝牙设备列表
    private List<BluetoothLeDevice> devices;
    // 蓝牙设备适配器
    private DeviceListAdapter deviceAdapter;
    // 蓝牙操作
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Last scan status code taken from IntHolder values 3, 4 or 5. It starts at 0, so refresh is
     * shown until a 4 arrives.
     */
    private int scanState;

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        deviceListView = findViewById(R.id.setting_list);
    }

    /**
     * Builds the help dialog once and caches it, so the first-run display in onStart and the help
     * menu item share one instance. The OK listener is empty and relies on the dialog closing
     * itself when a button is pressed.
     */
    private Dialog buildAlertDialog() {
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.help_title)
                    .setIcon(R.mipmap.img_icon_help)
                    .setMessage(R.string.help_description)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            alertDialog = builder.create();
        }
        return alertDialog;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initViews();

        // 设置顶部
        setSupportActionBar(toolbar);
        // 初始化设备列表
        devices = new ArrayList<>();
        // 设置列表适配器
        deviceAdapter = new DeviceListAdapter(devices, this);


        // 工具栏点击事件
        toolbar.setOnMenuItemClickListener(this);
        // 绑定适配器
        deviceListView.setAdapter(deviceAdapter);


        // 菜单项点击事件
        toolbar.setOnMenuItemClickListener(this);

        // 工具栏的回退按钮事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 列表点击事件
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Posts code 1, the same code the stop item and onPause send, before the progress
                // dialog is shown and code 3 is posted.
                EventBus.getDefault().post(new BleMessage(1));
                // The dialog is created lazily and kept for later clicks; IntHolder status 3
                // dismisses it and sets it back to null.
                if (progressDialog == null) {
                    progressDialog = DialogUtils.createProgressDialog(ScanActivity.this, getString(R.string.connect));
                }
                progressDialog.show();

                EventBus.getDefault().post(new BleMessage(3));

                // The chosen device is posted 100 ms later. It is read at the click, so a list
                // refilled or cleared in between does not change it.
                final BluetoothLeDevice device = devices.get(position);
                // The Handler is created on the main thread during the click, so the delayed post
                // runs there too, 100 ms after the two code posts above.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new BleMessage(device));
                    }
                }, 100);
            }
        });

        // Registration comes before the code 6 post, so any ScanResult or IntHolder event posted
        // in reaction reaches this activity.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new BleMessage(6));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 菜单加载器
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_device, menu);

        // invalidateOptionsMenu in the IntHolder handler reruns this method, so the menu is
        // rebuilt from scanState each time. A value of 4 gives stop plus a loading view; any other
        // value gives refresh and removes the loading view.
        if (scanState == 4) {
            menu.findItem(R.id.dev_stop).setVisible(true);
            menu.findItem(R.id.dev_refresh).setVisible(false);
            MenuItem item = menu.findItem(R.id.dev_loading);
            item.setActionView(R.layout.loading_progress);
        } else {
            menu.findItem(R.id.dev_stop).setVisible(false);
            menu.findItem(R.id.dev_refresh).setVisible(true);
            MenuItem item = menu.findItem(R.id.dev_loading);
            item.setActionView(null);
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Code 7 is posted while still registered, and then the subscription is dropped.
        EventBus.getDefault().post(new BleMessage(7));
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Refresh goes through startScan and its Bluetooth checks, stop posts code 1, and help shows
     * the cached dialog. Returns true for every item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // 菜单的点击事件
        switch (item.getItemId()) {
            // 点击刷新
            case R.id.dev_refresh:
                startScan();
                break;
            // 点击停止
            case R.id.dev_stop:
                EventBus.getDefault().post(new BleMessage(1));
                break;
            case R.id.help:
                buildAlertDialog().show();

                break;
            default:
                break;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanResult msg) {
        devices.clear();
        devices.addAll(msg.getDevices());
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().post(new BleMessage(1));
    }


    /**
     * Besides answering, this assigns the bluetoothAdapter field that startScan reads next. It
     * returns false when the BLE feature is missing or no adapter is available.
     */
    private boolean isBluetoothReady() {
        // 判断该设备是否支持蓝牙BLE设备
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        // 初始化一个蓝牙适配器对象
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // 判断适配器是否存在，在添加蓝牙权限时需要判断
        return bluetoothAdapter != null;
    }


    /**
     * With no BLE support it only shows a toast. With Bluetooth off it calls enable() and returns
     * without clearing or posting. Only with Bluetooth on does it clear old results and post code
     * 0, so a resume with Bluetooth off starts no scan until the next refresh or resume.
     */
    private void startScan() {
        // 需要进行蓝牙扫描先判断设备是否支持蓝牙功能以及是否开启蓝牙
        if (!isBluetoothReady()) {
            Toaster.show(R.string.sys_bluetooth_not_support);
        } else if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        } else {
            // 先清除之前的搜索列表
            devices.clear();
            deviceAdapter.notifyDataSetChanged();
            // 后搜索新的蓝牙设备
            EventBus.getDefault().post(new BleMessage(0));

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntHolder msg) {
        // Code 6 shows an error toast and falls into the 0/1 branch, whose check then finds the
        // dialog already closed. Code 2 dismisses with a failure toast, 3 dismisses, drops the
        // dialog and finishes, and 4 and 5 store scanState and rebuild the menu. Other values are
        // ignored.
        switch (msg.getValue()) {
            case 6:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toaster.show(R.string.sys_bluetooth_error_param);
                // 继续执行下方的关闭逻辑
            case 0:
            case 1:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;
            case 2:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toaster.show(R.string.sys_bluetooth_connect_fail);
                break;
            case 3:
                scanState = 3;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                finish();
                break;
            case 4:
                scanState = 4;
                invalidateOptionsMenu();
                break;
            case 5:
                scanState = 5;
                invalidateOptionsMenu();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground clears the list and asks for a fresh scan, pairing with
        // the code 1 posted in onPause.
        startScan();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ISFIRSTSCAN in the private "config" preferences defaults to true. It is set to false
        // right after the help dialog shows, so the dialog appears on the first start only;
        // apply() writes it asynchronously.
        SharedPreferences settings = getSharedPreferences("config", Context.MODE_PRIVATE);

        if (settings.getBoolean("ISFIRSTSCAN", true)) {
            buildAlertDialog().show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("ISFIRSTSCAN", false);
            editor.apply();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}
