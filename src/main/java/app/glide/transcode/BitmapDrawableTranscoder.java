/*
 * Turns a Glide bitmap resource into a BitmapDrawable resource bound to the given Resources. The
 * drawable is created lazily by LazyBitmapDrawableResource, and the constructor rejects a null
 * Resources at once through Preconditions.
 */
package app.glide.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Preconditions;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(@NonNull Resources resources) {
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    @Nullable
    public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> resource, @NonNull Options options) {
        // The returned resource holds the bitmap resource, so recycling it also releases the
        // bitmap.
        return LazyBitmapDrawableResource.obtain(this.resources, resource);
    }
}
