// Stand-in for the Umeng push SDK's in-app message manager: keeps the main activity path, shows no messages.
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Context;

public class InAppMessageManager {
    private static InAppMessageManager instance;
    String mainActivityPath;

    public static synchronized InAppMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new InAppMessageManager();
        }
        return instance;
    }

    public void setInAppMsgDebugMode(boolean debugMode) {
    }

    public void setMainActivityPath(String path) {
        this.mainActivityPath = path;
    }

    /** No card messages are served here, so none shows. */
    public void showCardMessage(Activity activity, String label, IUmengInAppMsgCloseCallback callback) {
    }
}
