/*
 * Splash screen that, before the inherited Umeng splash handling continues, turns off in-app
 * message debug mode and names MainActivity as the screen to open next.
 */
package com.valdalix.carremotecontrol;

import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.message.inapp.UmengSplashMessageActivity;

public class SplashActivity extends UmengSplashMessageActivity  {
    @Override
    public boolean onCustomPretreatment() {
        InAppMessageManager inAppMessageManager = InAppMessageManager.getInstance(this);
        inAppMessageManager.setInAppMsgDebugMode(false);
        //替换为指定的跳转页面路径
        inAppMessageManager.setMainActivityPath("com.valdalix.carremotecontrol.MainActivity");
        return super.onCustomPretreatment();
    }
}
