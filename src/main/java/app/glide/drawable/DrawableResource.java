package app.glide.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

/**
 * Base class for resources that wrap instances of {@link Drawable}s.
 *
 * @param <T> The type of {@link Drawable} wrapped by this resource.
 */
public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
    protected final T drawable;

    public DrawableResource(T drawable) {
        // The drawable goes through Preconditions.checkNotNull before being stored, and the field
        // is final, so every later call works on this one instance.
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    /**
     * Returns a new drawable from the wrapped drawable's constant state, or the wrapped drawable
     * itself if it has no constant state.
     */
    @NonNull
    @Override
    public final T get() {
        final Drawable.ConstantState constants = drawable.getConstantState();
        // Without constant state there is no way to build a copy, so every caller gets and shares
        // the same drawable instance.
        if (constants == null) {
            return drawable;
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
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }
}
