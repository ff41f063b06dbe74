/*
 * Checks the start-up path: the splash screen, once set up, must have asked for MainActivity and
 * be finishing, and the intent it recorded is then used to launch MainActivity. The title is
 * compared with a string resource fetched by its raw id, and the home fragment must be the visible
 * one.
 */
package com.valdalix.carremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensMainActivityOnTheHomeTab() {
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashController.get();
        // The shadow records started intents instead of launching them, so the splash's request is
        // read back here and reused below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        TextView title = main.findViewById(R.id.textView_title);
        assertEquals(main.getString(0x7f10006a), title.getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("HomeFragment").isVisible());
        mainController.pause().stop().destroy();
        splashController.pause().stop().destroy();
    }
}
