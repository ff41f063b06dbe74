// Stand-in for the Umeng push SDK's splash activity: opens the main activity set by setMainActivityPath.
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengSplashMessageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCustomPretreatment();
        try {
            startActivity(new Intent(this, Class.forName(InAppMessageManager.getInstance(this).mainActivityPath)));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        finish();
    }

    public boolean onCustomPretreatment() {
        return false;
    }
}
