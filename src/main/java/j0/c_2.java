package j0;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

/**
 * Resource over a drawable that it does not own, so recycling it leaves the drawable alone.
 */
public final class c_2 extends b_2<Drawable> {

    private c_2(Drawable drawable) {
        super(drawable);
    }

    /**
     * A null drawable gives null instead of a resource.
     */
    @Nullable
    public static Resource<Drawable> d(@Nullable Drawable drawable) {
        return drawable != null ? new c_2(drawable) : null;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public Class<Drawable> getResourceClass() {
        // The wrapped drawable's runtime class, not Drawable itself.
        return (Class<Drawable>) a.getClass();
    }

    @Override
    public int getSize() {
        // Estimated as 4 bytes per pixel of the intrinsic size, at least 1.
        return Math.max(1, a.getIntrinsicWidth() * a.getIntrinsicHeight() * 4);
    }

    @Override
    public void recycle() {
        // The drawable is not owned here, so nothing is released.
    }
}
