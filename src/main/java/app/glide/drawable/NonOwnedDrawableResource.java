package app.glide.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

/**
 * Resource over a drawable that it does not own, so recycling it leaves the drawable alone.
 */
public final class NonOwnedDrawableResource extends DrawableResource<Drawable> {

    private NonOwnedDrawableResource(Drawable drawable) {
        super(drawable);
    }

    /**
     * A null drawable gives null instead of a resource.
     */
    @Nullable
    public static Resource<Drawable> newInstance(@Nullable Drawable drawable) {
        return drawable != null ? new NonOwnedDrawableResource(drawable) : null;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public Class<Drawable> getResourceClass() {
        // The wrapped drawable's runtime class, not Drawable itself.
        return (Class<Drawable>) drawable.getClass();
    }

    @Override
    public int getSize() {
        // Estimated as 4 bytes per pixel of the intrinsic size, at least 1.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public void recycle() {
        // The drawable is not owned here, so nothing is released.
    }
}
