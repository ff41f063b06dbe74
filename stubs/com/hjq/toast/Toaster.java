// Stand-in for the Toaster library (com.hjq.toast): plain android.widget.Toast shown on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Static fields hold the application and gravity that each show reads; gravity 0 keeps the Toast's
 * default position.
 */
public final class Toaster {
    private static Application app;
    private static int gravity;
    private static int xOffset;
    private static int yOffset;

    public static void init(Application application) {
        app = application;
    }

    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    public static void show(int resId) {
        show(app.getText(resId));
    }

    public static void show(final CharSequence text) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
                if (gravity != 0) {
                    toast.setGravity(gravity, xOffset, yOffset);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
