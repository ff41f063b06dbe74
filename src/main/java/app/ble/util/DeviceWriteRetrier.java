/*
 * Writes a packet to a BLE device and resends it on a timer until a retry limit is reached. Each
 * sendWithRetry call writes once, increments retryCount and posts a delayed writeMessage whose
 * handler calls sendWithRetry again with the same bytes. Once retryCount hits maxRetries, pending
 * writes are removed and a timeoutMessage is posted, and its handler sets the count back to 0. The
 * handler runs on the main looper, and cancelRetries stops a running chain.
 */
package app.ble.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import connection.BleConnection;
import manager.BleManager;
import com.vise.baseble.model.BluetoothLeDevice;

public class DeviceWriteRetrier {
    // region Attributes
    private static final int MAX_RETRIES = 3; // 设置最大重试次数为3
    private final int writeMessage=0x33;
    private final int ackMessage=0x34;
    private final int timeoutMessage=0x35;
    private int retryCount;
    private int maxRetries;
    private byte[] lastData;
    private long retryDelay;
    private BluetoothLeDevice device;
    private Handler handler;

    // endregion

    // region Methods
    public DeviceWriteRetrier(BluetoothLeDevice device){
        retryCount=0;
        maxRetries=MAX_RETRIES;
        retryDelay=1000; // 设置重发间隔为1秒
        // Messages are handled on the main thread no matter which thread called sendWithRetry.
        handler=new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case timeoutMessage:{
                        resetRetryCount((byte[])msg.obj);
                        break;
                    }
                    case writeMessage:{
                        sendWithRetry((byte[])msg.obj);
                        break;
                    }
                }
            }
        };

        this.device=device;
    }
    private void resetRetryCount(byte[] packet){
        retryCount = 0;  // 重置重发次数
    }

    private void sendToDevice(byte[] packet){
        BleConnection connection=BleManager.getInstance().getConnection(device);
        // Null means not connected. The write is skipped but still counts as an attempt.
        if(connection==null){return;}
        connection.write(packet); // 发送数据包
    }

    public void sendWithRetry(byte[] data){
        lastData=data;
        // With maxRetries 3 and a 1000 ms delay, writes go out at 0 s, 1 s and 2 s; at 3 s the
        // count is 3, so the timeout branch runs.
        if(retryCount<maxRetries){
            sendToDevice(data);
            retryCount++;
            Message msg=Message.obtain();
            msg.what=writeMessage;
            msg.obj=data;
            handler.sendMessageDelayed(msg,retryDelay);
        }else{
            // 已达到最大重试次数,停止重发
            handler.removeMessages(writeMessage);
            Message timeoutMsg=Message.obtain();
            timeoutMsg.what=timeoutMessage;
            timeoutMsg.obj=data;
            handler.sendMessage(timeoutMsg);
        }
    }

    public void cancelRetries(){
        // Resetting the count lets the next sendWithRetry start a full set of attempts.
        retryCount=0;
        handler.removeMessages(writeMessage);
        handler.removeMessages(timeoutMessage);
    }
    // endregion
}
