/*
 * Draws a square pad with a red knob that follows the finger, clamped to the square, and snaps
 * back to the centre when the touch ends or is cancelled. Each size change recomputes the square's
 * side, the knob radius and the bottom-left origin. Touch handling and drawing both use
 * coordinates relative to that origin.
 */
package com.valdalix.carremotecontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class RockerView extends View {

    private RectF bounds;
    private PointF origin;
    private PointF knobPosition;
    private Paint paint;
    /**
     * side and knobRadius stay 0 until the first onSizeChanged sets them.
     */
    private float side;
    private float knobRadius;
    private float strokeWidth;

    private  Context context;

    /**
     * Rounds dp to whole pixels by adding 0.5 and then truncating. 200 dp at density 2.75 gives
     * 550.5, which becomes 550. 2 dp at density 1.5 gives 3.5, which becomes 3.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Needs the context field set first, because the stroke width depends on screen density; the
     * constructor assigns the field before calling init.
     */
    private void init(){
        bounds = new RectF();
        origin = new PointF();
        knobPosition = new PointF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        strokeWidth = dpToPx(context, 2);
        setBackgroundColor(Color.GRAY);
    }

    /**
     * Each shorter constructor delegates to the three-argument one, so init runs exactly once per
     * instance.
     */
    public RockerView(Context context) { this(context, null); }

    public RockerView(Context context, @Nullable AttributeSet attrs) { this(context, attrs, 0); }

    public RockerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Moves the origin to the square's bottom-left corner, so the bounds and knob use
        // coordinates with y running up from 0 to -side. Restore undoes this for later drawing.
        canvas.save();
        canvas.translate(origin.x, origin.y);
        // Strokes the outline 2 dp wide, then resets the stroke width to 0 and the style to fill
        // for the solid knob.
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(bounds, paint);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(knobPosition.x, knobPosition.y, knobRadius, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In EXACTLY mode the given size is kept. AT_MOST and UNSPECIFIED both take 200 dp plus
        // the padding on that axis.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        //测量view的宽
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            width = dpToPx(context, 200) + getPaddingStart() + getPaddingEnd();
        }
        //测量view的高
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            height = dpToPx(context, 200) + getPaddingBottom() + getPaddingTop();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The side is the smaller dimension divided by 1.3, and the knob's diameter is 30% of the
        // side. A 520 x 600 view gives side 400 and knobRadius 60.
        side = Math.min(w, h) / 1.3f;
        knobRadius = side * 0.3f / 2;

        // origin is the square's bottom-left corner. With 520 x 520 it is
        // (60, 460), so the square spans 60..460 on both axes. w / 2 is integer division.
        origin.x = (int) (w / 2 - side / 2);
        origin.y = (int) (h / 2 + side / 2);

        // The bounds match the square in origin-relative coordinates, and the knob returns to the
        // centre after every resize.
        bounds = new RectF(0, -side , side, 0);
        knobPosition.set(side / 2, -side / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        float y;
        // Converts view-local touch coordinates into the origin-relative system that draw uses.
        x = event.getX() - origin.x;
        y = event.getY() - origin.y;
        // Clamps the touch to the square: x in 0..side and y in -side..0. The knob's center
        // stays inside, while its edge can overhang by knobRadius.
        x = x < 0 ? 0 : x > side ? side : x;
        y = y > 0 ? 0 : y < -side ? -side : y;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // A press reports a click and moves the knob. Move events keep the knob under the
                // finger, and up or cancel returns it to the centre.
                performClick();
                knobPosition.set(x, y);
                break;
            case MotionEvent.ACTION_UP:
                knobPosition.set(side / 2, -side / 2);
                break;
            case MotionEvent.ACTION_CANCEL:
                knobPosition.set(side / 2, -side / 2);
                break;
            case MotionEvent.ACTION_MOVE:
                knobPosition.set(x, y);
                break;
        }
        // Every event triggers a redraw and is consumed, so the view keeps receiving the rest of
        // the gesture after the first touch.
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 摇杆回调接口
     * */
    public interface RockerListener {

    }

    public void setListener(RockerListener listener) {

    }

}
