/*
 * Static helpers that check whether the device supports BLE, whether Bluetooth and location are
 * switched on, and that launch the system screens to turn them on. isBluetoothEnabled relies on
 * isBluetoothSupported having confirmed that the manager and adapter exist. The two launchers
 * deliver their outcome to the caller's onActivityResult under the given request code.
 */
package app.ble.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import android.Manifest;

/**
 * @Description: 蓝牙工具类，支持蓝牙状态判断、蓝牙开启、定位状态判断等。
 */

public class BluetoothUtils {
    /**
     * 打开蓝牙
     */
    @SuppressLint("MissingPermission")
    public static void requestEnable(Activity activity, int requestCode) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Without the BLUETOOTH permission nothing is launched and the caller never receives a
        // result for requestCode.
        if (PermissionUtils.hasPermissions(activity, Manifest.permission.BLUETOOTH)) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 判断蓝牙状态
     */
    public static boolean isBluetoothEnabled(Context context) {
        // The support check has already ruled out a null manager and a null adapter, so the
        // chained call below can't hit null.
        if (!isBluetoothSupported(context)) {
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter().isEnabled();
    }

    /**
     * 判断定位状态
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider is enough; with both providers off this returns false.
        return gps || network;
    }

    /**
     * 判断是否支持蓝牙低功耗模式
     */
    public static boolean isBluetoothSupported(Context context) {
        // A null context or a device lacking the BLE feature reports unsupported before any system
        // service is queried.
        if (context == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        return true;
    }

    /**
     * 打开定位设置界面
     */
    public static void openLocationSettings(Activity activity, int reqCode) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The user's choice comes back to onActivityResult under reqCode.
        activity.startActivityForResult(intent, reqCode);
    }
}
