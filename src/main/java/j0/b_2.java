package j0;

import a0.r_2;
import a0.v_2;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import u0.i_2;

/**
 * Base class for resources that wrap instances of {@link Drawable}s.
 *
 * @param <T> The type of {@link Drawable} wrapped by this resource.
 */
public abstract class b_2<T extends Drawable> implements v_2<T>, r_2 {
    protected final T a;

    public b_2(T drawable) {
        // The drawable goes through i_2.d before being stored, and the field is final, so every
        // later call works on this one instance.
        this.a = (T) i_2.d(drawable);
    }

    /**
     * Returns a new drawable from the wrapped drawable's constant state, or the wrapped drawable
     * itself if it has no constant state.
     */
    @NonNull
    @Override
    public final T get() {
        final Drawable.ConstantState constants = a.getConstantState();
        // Without constant state there is no way to build a copy, so every caller gets and shares
        // the same drawable instance.
        if (constants == null) {
            return a;
        } else {
            @SuppressWarnings("unchecked")
            T result = (T) constants.newDrawable();
            return result;
        }
    }

    /**
     * Prepares the bitmap of a {@link BitmapDrawable}, or the bitmap returned by a
     * {@link GifDrawable}, for drawing.
     */
    @Override
    public void initialize() {
        // Only these two types get their bitmap prepared; any other drawable is left as is.
        if (a instanceof BitmapDrawable) {
            ((BitmapDrawable) a).getBitmap().prepareToDraw();
        } else if (a instanceof GifDrawable) {
            ((GifDrawable) a).e().prepareToDraw();
        }
    }
}
