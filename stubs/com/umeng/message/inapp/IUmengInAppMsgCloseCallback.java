// Stand-in for the Umeng push SDK's in-app message close callback.
package com.umeng.message.inapp;

public interface IUmengInAppMsgCloseCallback {
    void onClose();
}
