/*
 * Process-wide setup that runs once when the app starts. It sets Toaster to show toasts near the
 * bottom, then configures Umeng push and Umeng's common SDK with the app key and message secret.
 * It then registers for push, logging the device token on success ("注册成功" means registration
 * succeeded) or the error code and description on failure.
 */
package com.valdalix.carremotecontrol;

import android.app.Application;
import android.util.Log;
import android.view.Gravity;

import com.hjq.toast.Toaster;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;

public class MyApplication extends Application {
    private static final String logTag = MyApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        Toaster.init(this);
        // Toasts sit 200 px above the bottom edge.
        Toaster.setGravity(Gravity.BOTTOM, 0, 200);
        PushAgent.setup(this, "YOUR_UMENG_APP_KEY", "YOUR_UMENG_MESSAGE_SECRET");
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "umeng");
        // Consent is reported as granted before UMConfigure.init runs.
        UMConfigure.submitPolicyGrantResult(this, true);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", 1, "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent.getInstance(this).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(MyApplication.logTag, "注册成功 deviceToken:" + deviceToken);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                Log.e(MyApplication.logTag, "注册失败 code:" + errCode + ", desc:" + errDesc);
            }
        });
    }
}
