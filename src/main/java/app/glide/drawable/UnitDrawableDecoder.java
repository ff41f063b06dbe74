/*
 * Passes a Drawable through Glide's decode step unchanged, wrapping it as a resource without
 * resizing.
 */
package app.glide.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

/**
 * Decoder that accepts any drawable and wraps it as a resource.
 */
public class UnitDrawableDecoder implements ResourceDecoder<Drawable, Drawable> {

    @Override
    public boolean handles(@NonNull Drawable source, @NonNull Options options) {
        // Returns true for every source and option set, so this decoder never declines a Drawable.
        return true;
    }

    @Nullable
    @Override
    public Resource<Drawable> decode(@NonNull Drawable source, int width, int height, @NonNull Options options) {
        // width, height and options are ignored; the source is wrapped as it is.
        return NonOwnedDrawableResource.newInstance(source);
    }
}
