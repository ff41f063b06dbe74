/*
 * Converts a decoded Glide bitmap into encoded image bytes using a fixed format and quality. The
 * no-argument constructor uses JPEG at quality 100. The input resource is recycled once
 * compression finishes, so the bitmap must not be used afterwards.
 */
package app.glide.transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.ByteArrayOutputStream;

public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat compressFormat;
    /**
     * Passed straight to Bitmap.compress, which expects 0 to 100; lossless formats such as PNG
     * ignore it.
     */
    private final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    @Override
    @Nullable
    public Resource<byte[]> transcode(@NonNull Resource<Bitmap> resource, @NonNull Options options) {
        Bitmap bitmap = resource.get();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(this.compressFormat, this.quality, byteArrayOutputStream);
        // Recycling comes only after compress has finished writing to the stream, because it may
        // return the bitmap to Glide's pool.
        resource.recycle();
        return new BytesResource(byteArrayOutputStream.toByteArray());
    }

    public BitmapBytesTranscoder(@NonNull Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }
}
