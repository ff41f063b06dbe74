/*
 * Checks under Robolectric with native graphics that RockerView's knob follows a touch, is held to
 * its square, and returns to the centre on release or cancel; it finds the knob by drawing the
 * view into a bitmap and averaging the positions of its pure red pixels.
 */
package com.valdalix.carremotecontrol;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RockerViewTest {
    /**
     * The event has time 0, one pointer and no meta state, and dispatchTouchEvent runs the view's
     * own touch handling.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // Draws the view and checks the center of its pure red pixels, the knob.
    private static void assertKnob(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(520, 520, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[520 * 520];
        bitmap.getPixels(pixels, 0, 520, 0, 0, 520, 520);
        float sumX = 0, sumY = 0, count = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == Color.RED) {
                // Index i is column i % 520 and row i / 520, and the 0.5 takes the pixel centre,
                // so red columns 250..269 average to 260.
                sumX += i % 520 + 0.5f;
                sumY += i / 520 + 0.5f;
                count++;
            }
        }
        // With no red pixel the count stays 0 and the average is NaN, which fails; otherwise a
        // one-pixel tolerance applies.
        assertEquals(x, sumX / count, 1);
        assertEquals(y, sumY / count, 1);
    }

    @Test
    public void knobFollowsTheTouchInsideTheSquareAndRecenters() {
        RockerView view = new RockerView(RuntimeEnvironment.getApplication());
        int exactly = View.MeasureSpec.makeMeasureSpec(520, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        view.layout(0, 0, 520, 520);
        // The square spans 60..460 on both axes.
        assertKnob(view, 260, 260);
        touch(view, MotionEvent.ACTION_DOWN, 100, 150);
        assertKnob(view, 100, 150);
        // Out of range on both axes, the touch is clamped to the nearest corner: x 0 becomes 60
        // and y 600 becomes 460.
        touch(view, MotionEvent.ACTION_MOVE, 0, 600);
        assertKnob(view, 60, 460);
        touch(view, MotionEvent.ACTION_MOVE, 500, 10);
        assertKnob(view, 460, 60);
        touch(view, MotionEvent.ACTION_UP, 500, 10);
        assertKnob(view, 260, 260);
        // Cancel, like up, puts the knob back at the centre.
        touch(view, MotionEvent.ACTION_DOWN, 300, 400);
        touch(view, MotionEvent.ACTION_CANCEL, 300, 400);
        assertKnob(view, 260, 260);
    }
}
