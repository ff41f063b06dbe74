package com.valdalix.carremotecontrol.service;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ble.BleMessage;
import app.ble.IntHolder;
import app.ble.Packet;
import event.ProgressEvent;
import app.ble.filter.BleDeviceFilter;
import app.ble.filter.ScanTimeoutError;
import app.ble.util.DeviceWriteRetrier;
import app.ble.util.PacketCodec;
import app.ble.util.PermissionUtils;
import app.ble.util.ReadAssetTask;
import app.device.DeviceInfo;
import app.device.DeviceState;

import com.valdalix.carremotecontrol.PopupActivity;
import com.valdalix.carremotecontrol.R;
import com.hjq.toast.Toaster;
import com.vise.baseble.model.BluetoothLeDevice;

import exception.BleException;
import exception.ConnectException;
import model.ScanResult;
import utils.HexUtil;
import manager.BleManager;
import callback.ConnectCallback;
import callback.DataCallback;
import scan.ScanCallback;
import scan.SearchTask;
import common.BleProperty;
import common.ConnectState;
import connection.BleConnection;
import connection.GattConfig;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;

public class BleService extends Service {

    private class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("123", "STATE_OFF 手机蓝牙关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("123", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        reconnectCount = 0;
                        connectDevice(lastDeviceAddress);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("123", "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                }
            }
        }
    }

    private BluetoothLeDevice device;

    private BluetoothStateReceiver stateReceiver;

    private ScanResult scanResult;

    private SearchTask searchTask;

    private boolean connecting;

    private DeviceInfo vehicleInfo;

    private DeviceState vehicleStatus;

    private int mode = 7;// 6、取消自动重连     7、自动重连
    private ConnectCallback connectListener;

    private BleDeviceFilter scanner;

    private String lastDeviceAddress;

    private Handler handler;

    private Queue<Queue<byte[]>> packetGroups;

    private int pageIndex, pageTotal;

    private SharedPreferences preferences;

    // ==================== 发送控制 ====================
    private int writeIntervalMs = 1000;
    private int maxRetries = 3;
    private int retryCount = 0;
    private int reconnectCount = 0;
    private Queue<byte[]> pendingWrites = new LinkedList<>();

    private DeviceWriteRetrier otaSession;

    private Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            drainPendingWrite();
        }
    };

    private void connectDevice(String address){
        //清除上一次的扫描逻辑
        if (!BleManager.getInstance().getBluetoothAdapter().isEnabled()) {
            return;
        }
        if (connecting){
            return;
        }
        if(mode == 6) {
            return;
        }
        if (searchTask != null){
            BleManager.getInstance().stopScan(searchTask);
        }
        //准备新设备的扫描逻辑
        if (address != null && !address.equals("")){
            searchTask = new SearchTask(new ScanCallback() {
                @Override
                public void onDeviceFound(BluetoothLeDevice device) {
                }

                @Override
                public void onScanTimeout() {
                    if (connectListener != null) {
                        connectListener.onConnectFailure(new ScanTimeoutError());
                    }
                }

                @Override
                public void onScanFinished(ScanResult scanResult) {
                    if(reconnectCount > 3){
                        return;
                    }
                    reconnectCount++;
                    if (scanResult.getDevices().size() > 0){
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                connecting = true;
                                BleManager.getInstance().connect(scanResult.getDevices().get(0), connectListener);
                            }
                        });
                    }
                }
            });
            BleManager.getConfigurator().setConnectTimeout(300000);
            BleManager.getInstance().startScan(searchTask.createFilter(address));
        }
    }

    private void initCallbacks(){
        scanner = new BleDeviceFilter(new ScanCallback() {
            @Override
            public void onDeviceFound(BluetoothLeDevice device) {
                Log.e("123",  device.toString());
                if (scanResult != null){
                    scanResult.addDevice(device);
                    EventBus.getDefault().post(scanResult);
                }
            }

            @Override
            public void onScanFinished(ScanResult scanResult) {
                EventBus.getDefault().post(new IntHolder(5));
            }

            @Override
            public void onScanTimeout() {
                EventBus.getDefault().post(new IntHolder(5));
            }
        }).withNameAndRssi("GTP", -90);

        connectListener = new ConnectCallback() {
            @Override
            public void onConnectSuccess(BleConnection bleConnection) {
                Log.e("123", "onConnectSuccess");
                connecting = false;
                reconnectCount = 0;
                if(connectListener == null) {
                    BleManager.getInstance().disconnectAll();
                    BleManager.getInstance().close();
                    return;
                }

                enableNotify(bleConnection);

                configureWriteChannel(bleConnection);

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendHandshake(new byte[]{(byte)0xcc});
                    }
                }, 100);


                device = bleConnection.getDevice();
                lastDeviceAddress = device.getAddress();

                EventBus.getDefault().post(new IntHolder(3));

                if (bleConnection.getDevice().getAddress() != null && !bleConnection.getDevice().getAddress().equals("")){
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("CONNECTDEVICE", bleConnection.getDevice().getAddress());
                    editor.apply();
                }
            }

            @Override
            public void onConnectFailure(BleException exception) {
                connecting = false;
                BleManager.getInstance().disconnectAll();
                BleManager.getInstance().close();

                if(connectListener == null) {
                    return;
                }

                if (BleManager.getInstance().getConnectionHolder().getConnectedList().size() > 0){
                    return;
                }

                Log.e("123", "onConnectFailure" + exception.getClass());

                if (exception instanceof ScanTimeoutError || exception instanceof ConnectException){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectDevice(lastDeviceAddress);
                        }
                    }, 3000);
                    if (exception instanceof ConnectException){
                        EventBus.getDefault().post(new IntHolder(6));
                    }
                } else {
                    EventBus.getDefault().post(new IntHolder(6));
                }
            }

            @Override
            public void onDisconnect(boolean isActive) {
                connecting = false;
                Log.e("123", "onDisconnect" + isActive);
                if (connectListener == null) {
                    BleManager.getInstance().disconnectAll();
                    BleManager.getInstance().close();
                    return;
                }
                //主动断开：仅通知 被动断开：重新连接
                if (!isActive){
                    EventBus.getDefault().post(new IntHolder(1));

                    if (BleManager.getInstance().getConnectionHolder().getConnectedList().size() > 0){
                        return;
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectDevice(lastDeviceAddress);
                        }
                    }, 3000);
                } else {
                    EventBus.getDefault().post(new IntHolder(0));
                }
            }
        };
    }

    /**
     * 使能 FFE0/FFE1 的 Notify 通道，接收设备推送的数据。
     *
     * @param bleConnection 连接对象
     */
    private void enableNotify(BleConnection bleConnection) {
        GattConfig gattConfig = new GattConfig.Builder()
                .setGatt(bleConnection.getGatt())
                .setProperty(BleProperty.PROPERTY_NOTIFY)
                .setServiceUuid(UUID.fromString("0000ffe0-0000-1000-8000-00805F9B34FB"))
                .setCharacteristicUuid(UUID.fromString("0000ffe1-0000-1000-8000-00805F9B34FB"))
                .build();
        bleConnection.registerCallback(new DataCallback() {
            @Override
            public void onDataChanged(byte[] data, GattConfig gattConfig, BluetoothLeDevice bluetoothLeDevice) {
            }

            @Override
            public void onFailure(BleException exception) {
            }
        }, gattConfig);
        bleConnection.setNotifyEnabled(false);
        bleConnection.subscribeNotify(gattConfig.getCharacteristicUuid(), new DataCallback() {
            @Override
            public void onDataChanged(byte[] data, GattConfig gattConfig, BluetoothLeDevice bluetoothLeDevice) {
                Log.e("123", "Notify    " + HexUtil.toHexString(data));
                // 校验数据包
                if (PacketCodec.isValidPacket(data)){
                    handleNotifyPacket(data);
                }
            }

            @Override
            public void onFailure(BleException exception) {
            }
        });
    }

    /**
     * 配置 FFE0/FFE1 的写入通道
     *
     * @param bleConnection 连接对象
     */
    private void configureWriteChannel(BleConnection bleConnection) {
        GattConfig gattConfig = new GattConfig.Builder()
                .setGatt(bleConnection.getGatt())
                .setProperty(BleProperty.PROPERTY_WRITE)
                .setServiceUuid(UUID.fromString("0000ffe0-0000-1000-8000-00805F9B34FB"))
                .setCharacteristicUuid(UUID.fromString("0000ffe1-0000-1000-8000-00805F9B34FB"))
                .build();
        bleConnection.registerCallback(new DataCallback() {
            @Override
            public void onDataChanged(byte[] data, GattConfig gattConfig, BluetoothLeDevice bluetoothLeDevice) {
                // 写入操作的回调，这里无需处理
            }

            @Override
            public void onFailure(BleException exception) {
                // 写入操作的回调，这里无需处理
            }
        }, gattConfig);
    }

    /**
     * 处理接收到的 Notify 数据包
     *
     * @param data 接收到的字节数据
     */
    private void handleNotifyPacket(byte[] data){
        switch (data[1]){
            case 20:
                cancelPageTimeout();
                if (data[8] == 0x10) {
                    sendNextPage(true);
                } else {
                    sendNextPage(false);
                }
                break;
            case 7:
                byte flag7 = data[2];
                if (flag7 >= 0 && flag7 < 2){
                    vehicleInfo.setBatteryVoltageProtect(PacketCodec.byteToBoolean(flag7));
                }
                flag7 = data[3];
                if (flag7 >= 0 && flag7 < 4){
                    vehicleInfo.setBatteryType(flag7);
                }
                flag7 = data[4];
                if (flag7 >= 2 && flag7 <= 8){
                    vehicleInfo.setBatteryCount(flag7);
                }
                break;
            case 1:
                String type = new String(data, 2,  13);
                int index = type.indexOf("\u0000");

                if (index != -1) {
                    type = type.substring(0, index);
                }
                vehicleInfo.setDeviceType(type);
                vehicleStatus.setLabel(type);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(lastDeviceAddress, type);
                editor.apply();
                vehicleStatus.setRelease(data[15]);
                break;
            case 2:
            String num = new String(data, 2,  14);
                int numEnd = num.indexOf("\u0000");

                if (numEnd == -1) {
                vehicleInfo.setDeviceNum(num);
                }else{
                vehicleInfo.setDeviceNum(num.substring(0, numEnd));
                }
                break;
            case 3:
                byte flag3 = data[2];
                if (flag3 >= 0 && flag3 < 3){
                    vehicleInfo.setMainMode(flag3);
                }
                flag3 = data[3];
                if (flag3 >= 0 && flag3 < 2){
                    vehicleInfo.setSlaveMode(flag3);
                }
                flag3 = data[4];
                if (flag3 >= 0 && flag3 < 4){
                    vehicleInfo.setLightMode(flag3);
                }
                flag3 = data[5];
                if (flag3 >= 0 && flag3 < 2){
                    vehicleInfo.setStartVol(flag3 == 1);
                }
                break;
            case 4:
                byte modeState = vehicleInfo.getLightStates()[11];
                for (int i = 2; i < 16; i++) {
                    if (data[i] < 0 || data[i] > 3){
                        return;
                    }
                }
                vehicleInfo.setLightStates(new byte[]{
                        data[2], data[3], data[4], data[5],
                        data[6], data[7], data[8], data[9],
                        data[10], data[11], data[12], modeState
                });
                break;
            case 5:
                byte status = data[2];
                if (status >= 0 && status < 4){
                    vehicleInfo.getLightStates()[11] = data[2];
                }
                break;
            case 9:
                byte flag = data[2];
                if (flag >= 0 && flag < 2){
                    vehicleInfo.setAutoStart(PacketCodec.byteToBoolean(flag));
                }
                flag = data[3];
                if (flag >= 5 && flag <= 60){
                    vehicleInfo.setAutoStartTime(flag);
                }
                flag = data[4];
                if (flag >= 0 && flag <= 100){
                    vehicleInfo.setSensitivity(flag);
                }
                flag = data[5];
                if (flag >= 0 && flag < 2){
                    vehicleInfo.setDirection(flag);
                }
                flag = data[6];
                if (flag >= 0 && flag < 2){
                    vehicleInfo.setNeutral(PacketCodec.byteToBoolean(flag));
                }
                break;
            case 8:
                //声音
                flag = data[2];
                if (flag >= 0 && flag < 2){
                    vehicleInfo.setShifting(PacketCodec.byteToBoolean(flag));
                }
                flag = data[3];
                if (flag >= 0 && flag <= 100){
                    vehicleInfo.setShiftingVol(flag);
                }
                flag = data[4];
                if (flag >= 0 && flag < 2){
                    vehicleInfo.setWhistling(PacketCodec.byteToBoolean(flag));
                }
                flag = data[5];
                if (flag >= 0 && flag <= 100){
                    vehicleInfo.setWhistlingVol(flag);
                }
                flag = data[6];
                if (flag >= 0 && flag < 2){
                    vehicleInfo.setTurnto(flag);
                }
                flag = data[7];
                if (flag >= 0 && flag < 2){
                    vehicleInfo.setTurn(PacketCodec.byteToBoolean(flag));
                }
                flag = data[8];
                if (flag >= 0 && flag <= 100){
                    vehicleInfo.setTurnVol(flag);
                }
                flag = data[9];
                if (flag >= 0 && flag < 2){
                    vehicleInfo.setBacking(PacketCodec.byteToBoolean(flag));
                }
                flag = data[10];
                if (flag >= 0 && flag < 2){
                    vehicleInfo.setBrake(PacketCodec.byteToBoolean(flag));
                }
                flag = data[11];
                if (flag == 0 || flag == 1){
                    vehicleInfo.setBrakeSound(flag);
                }
                flag = data[12];
                if (flag >= 0 && flag <= 100){
                    vehicleInfo.setBrakeVol(flag);
                }
                break;
            case 10:
                byte flag10 = data[2];
                if (flag10 >= 0 && flag10 < 2){
                    vehicleInfo.setHighTemperature(PacketCodec.byteToBoolean(flag10));
                }
                flag10 = data[3];
                if (flag10 >= 60 && flag10 <= 90){
                    vehicleInfo.setHighTemperatureNum(flag10);
                }
                flag10 = data[4];
                if (flag10 >= 0 && flag10 < 2){
                    vehicleInfo.setRemoteControlInputError(PacketCodec.byteToBoolean(flag10));
                }
                flag10 = data[5];
                if (flag10 >= 0 && flag10 < 2){
                    vehicleInfo.setDangerWarnFlash(PacketCodec.byteToBoolean(flag10));
                }
                break;
            case 6:
                //车辆状态
                byte state = data[2];
                if (state >= 0 && state <= 4){
                    vehicleStatus.setState(state);
                }
                int millivolts = PacketCodec.readIntLe(new byte[]{data[4], data[5], 0, 0}, 0);
                vehicleStatus.setVoltage(millivolts / 1000f);
                vehicleStatus.setVersion(new String(new byte[]{data[6], data[7], data[8], data[9], data[10]}));
                EventBus.getDefault().postSticky(vehicleStatus);
                break;
            case 18:
                otaSession = new DeviceWriteRetrier(device);
                otaSession.sendWithRetry(new byte[]{(byte)0xcc});
                break;
            case 19:
                handler.sendEmptyMessage(3);
                if (otaSession != null){
                    otaSession.cancelRetries();
                }
                startFileTransfer();
                break;// 应答 - 取消重试并进入文件传输流程
            case 15:
            case 14:
                EventBus.getDefault().post(vehicleInfo);

                if(data[1] == 14) {
                    handler.sendEmptyMessage(3);
                }
                break;
            case 17:
                handleAckReceived();
                break;
            case 21:
                if (data[6] == 0x10){
                    disconnectAndReportOther();
                } else {
                    disconnectAndReport();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BleManager.getConfigurator()
                .setConnectTimeout(10000)
                .setOperateTimeout(10000)
                .setMtu(300)
                .setConnectRetryCount(0)
                .setConnectRetryInterval(1000)
                .setOperateRetryCount(3)
                .setSplitWriteInterval(100)
                .setSplitWriteNum(1);

        BleManager.getInstance().init(this);
        scanResult = new ScanResult();
        vehicleInfo = new DeviceInfo();
        vehicleStatus = new DeviceState();

        initCallbacks();

        EventBus.getDefault().register(this);

        preferences = getSharedPreferences("config", MODE_PRIVATE);
        lastDeviceAddress = preferences.getString("CONNECTDEVICE", "");

        if(PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            connectDevice(lastDeviceAddress);
        }

        handler = new Handler(this.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        sendPacket((byte[]) msg.obj);
                        break;
                    case 2:
                        reportSendFailure((byte[]) msg.obj);
                        break;
                    case 3:
                        resetSendState();
                        break;
                    case 6:
                        disconnectAndReport();
                        break;
                    case 4:
                        reportTimeout();
                        break;
                }
            }
        };

        registerStateReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("123", "onDestroy");
        connectListener = null;
        if (searchTask != null) {
            BleManager.getInstance().stopScan(searchTask);
            searchTask = null;
        }
        BleManager.getInstance().disconnectAll();
        BleManager.getInstance().close();
        handler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleMessage event) {
        BluetoothLeDevice d = null;
        switch (event.getType()){
            case 0:
                //停止上次扫描
                if (searchTask != null){
                    BleManager.getInstance().stopScan(searchTask);
                }
                BleManager.getConfigurator().setConnectTimeout(10000);
                scanResult.clear();
                EventBus.getDefault().post(new IntHolder(4));
                BleManager.getInstance().startScan(scanner);
                break;
            case 1:
                BleManager.getInstance().stopScan(scanner);
                EventBus.getDefault().post(new IntHolder(5));
                break;
            case 2:
                if (connecting){
                    EventBus.getDefault().post(new IntHolder(2));
                    return;
                }
                d = event.getDevice();
                if (d != null){
                    BleManager.getInstance().connect(d, connectListener);
                    connecting = true;
                    lastDeviceAddress = d.getAddress();
                }
                break;
            case 3:
                BleManager.getInstance().disconnectAll();
                break;
            case 4:
                sendPacket(event.getData());
                break;
            case 5:
                EventBus.getDefault().post(vehicleInfo);
                break;
            case 6:
                //取消自动重连
                this.mode = 6;
                break;
            case 7:
                //打开自动重连
                this.mode = 7;
                reconnectCount = 0;
                if (device != null){
                    BleConnection bluetoothConnection = BleManager.getInstance().getConnectionHolder().findConnection(device);
                    if (bluetoothConnection == null){
                        connectDevice(lastDeviceAddress);
                    } else {
                        if (!bluetoothConnection.isConnected()){
                            connectDevice(lastDeviceAddress);
                        }
                    }
                } else {
                    connectDevice(lastDeviceAddress);
                }
                break;
            case 8:
                sendWithAck(event.getData());
                break;
            case 9:
                writeBytes(event.getData());
                break;
            default:break;
        }
    }

    /**
     * 本地服务绑定器，用于Activity与该服务的通信。
     */
    class LocalBinder extends Binder {

    }

    // ==================== 发送逻辑 ====================

    /**
     * 发送数据包
     * @param packet 二进制数据包
     */
    private void sendPacket(byte[] packet) {
        if (device == null) {
            Toaster.show(R.string.not_connected);
            return;
        }
        BleConnection bluetoothLeConnection = BleManager.getInstance().getConnection(device);
        if (bluetoothLeConnection == null || bluetoothLeConnection.getConnectState() != ConnectState.CONNECT_SUCCESS) {
            if (retryCount != 0) {
                handler.removeMessages(1);
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = packet;
                handler.sendMessage(msg);
            }
            return;
        }

        if (retryCount == 0) {
            EventBus.getDefault().post(new Packet(0, packet));
        }

        if (retryCount < maxRetries) {
            writeBytes(packet);
            retryCount++;
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = packet;
            handler.sendMessageDelayed(msg, writeIntervalMs);
        } else {
            handler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = packet;
            handler.sendMessage(msg);
        }
    }

    /**
     * 写入数据到设备
     * @param data 二进制数据包
     */
    private void writeBytes(byte[] data) {
        if (device == null) {
            return;
        }
        BleConnection bluetoothLeConnection = BleManager.getInstance().getConnection(device);
        if (bluetoothLeConnection == null) {
            return;
        }
        if (bluetoothLeConnection.getConnectState() != ConnectState.CONNECT_SUCCESS) {
            return;
        }
        bluetoothLeConnection.write(data);
    }

    /**
     * 写入队列待发数据
     */
    private void drainPendingWrite() {
        if (pendingWrites == null || pendingWrites.peek() == null) {
            return;
        }
        byte[] data = pendingWrites.poll();
        writeBytes(data);
        handler.postDelayed(drainTask, 10);
    }

    /**
     * 上报发送失败
     * @param data 二进制数据包
     */
    private void reportSendFailure(byte[] data) {
        retryCount = 0;
        EventBus.getDefault().post(new Packet(1, data));
    }

    /**
     * 发送握手包
     * @param data 二进制数据包
     */
    private void sendHandshake(byte[] data) {
        EventBus.getDefault().post(new Packet(0, data));
        writeBytes(data);
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = data;
        handler.sendMessageDelayed(msg, 3000);
    }

    /**
     * 发送下一组队列中的分包数据
     * @param removeCurrent 是否移除当前组
     */
    private void sendNextPage(boolean removeCurrent) {
        if (packetGroups == null || packetGroups.peek() == null) {
            return;
        }
        if (removeCurrent) {
            packetGroups.poll();
        }
        if (packetGroups.peek() == null) {
            return;
        }
        pendingWrites.clear();
        pendingWrites.addAll(packetGroups.peek());
        pageIndex = PacketCodec.readIntLe(new byte[]{pendingWrites.peek()[6], pendingWrites.peek()[7], 0, 0}, 0) + 1;
        EventBus.getDefault().post(new ProgressEvent(1, 100 * pageIndex / pageTotal));
        handler.post(drainTask);

        // 启动分包超时检测（10秒内未收到应答则断开连接）
        Message timeoutMsg = Message.obtain();
        timeoutMsg.what = 6;
        handler.sendMessageDelayed(timeoutMsg, 10000);
    }

    /**
     * 取消分包超时检测
     */
    private void cancelPageTimeout() {
        handler.removeMessages(6);
    }

    /**
     * 发送需要 ACK 的数据包
     * @param data 二进制数据包
     */
    private void sendWithAck(byte[] data) {
        if (device == null) {
            Toaster.show(R.string.not_connected);
            return;
        }
        EventBus.getDefault().post(new Packet(3, data));
        writeBytes(data);
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = data;
        handler.sendMessageDelayed(msg, 3000);
    }

    /**
     * 读取资源文件并开始分包发送
     */
    private void startFileTransfer() {
        String savedType = preferences.getString(lastDeviceAddress, "");
        if (savedType.equals("")) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toaster.show(R.string.please_back);
                }
            });
            return;
        }
        String fileName = savedType.endsWith("e") ? "Ehgcsv.gtp" : "hgcsv.gtp";
        ReadAssetTask readAssetTask = new ReadAssetTask(this);
        readAssetTask.setListener(new ReadAssetTask.Listener() {
            @Override
            public void onStart() {
                EventBus.getDefault().post(new Packet(6));
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(Queue<Queue<byte[]>> queues) {
                packetGroups = queues;
                pageTotal = packetGroups.size();
                Intent intent = new Intent(BleService.this, PopupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                sendNextPage(false);
            }

            @Override
            public void onCancel() {
            }
        });
        readAssetTask.execute(fileName);
    }

    /**
     * 上报指令超时
     */
    private void reportTimeout() {
        EventBus.getDefault().post(new Packet(4));
    }

    /**
     * 处理应答
     */
    private void handleAckReceived() {
        handler.removeMessages(4);
        EventBus.getDefault().post(new Packet(5));
    }

    /**
     * 断开连接并上报
     */
    private void disconnectAndReport() {
        BleManager.getInstance().disconnectAll();
        EventBus.getDefault().post(new ProgressEvent(3, 0));
    }

    /**
     * 断开连接并上报另一结果
     */
    private void disconnectAndReportOther() {
        BleManager.getInstance().disconnectAll();
        EventBus.getDefault().post(new ProgressEvent(2, 0));
    }

    /**
     * 重置发送计数
     */
    private void resetSendState() {
        retryCount = 0;
        handler.removeMessages(1);
        handler.removeMessages(2);
        EventBus.getDefault().post(new Packet(2));
    }

    /**
     * 注册蓝牙状态监听
     */
    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateReceiver = new BluetoothStateReceiver();
        registerReceiver(stateReceiver, filter);
    }
}
