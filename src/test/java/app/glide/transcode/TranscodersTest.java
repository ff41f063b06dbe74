/*
 * Checks the transcoders only through their results: a bitmap resource becomes a drawable over the
 * same bitmap or JPEG bytes, and DrawableBytesTranscoder picks the bitmap or GIF path by drawable
 * type and gives null for any other drawable. A GIF's encoded bytes come back as they went in.
 * JPEG output is recognised by its first two bytes rather than by decoding it.
 */
package app.glide.transcode;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class TranscodersTest {
    // Recycles the bitmaps put back.
    private final BitmapPool pool = new BitmapPoolAdapter();
    private final Options options = new Options();

    /**
     * 8 by 8 ARGB_8888, a new bitmap per call, so each test owns the bitmaps it lets the
     * transcoders recycle.
     */
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    private static void assertJpeg(byte[] bytes) {
        // FF D8 is the JPEG start-of-image marker, enough to tell the output is JPEG.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }

    @Test
    public void bitmapBecomesJpegOrDrawable() {
        Bitmap bitmap = bitmap();
        // assertSame shows the drawable wraps the input bitmap rather than a copy.
        assertSame(bitmap, new BitmapDrawableTranscoder(RuntimeEnvironment.getApplication().getResources())
                .transcode(BitmapResource.obtain(bitmap, pool), options).get().getBitmap());
        assertJpeg(new BitmapBytesTranscoder().transcode(BitmapResource.obtain(bitmap, pool), options).get());
        // The first transcode leaves the bitmap alive; the byte transcode is the one expected to
        // release its input, and this pool adapter recycles any bitmap put back into it.
        assertTrue(bitmap.isRecycled());
    }

    @Test
    public void drawableBytesFollowTheDrawableType() {
        // Built with the pool plus the two byte transcoders it is expected to hand bitmap and GIF
        // drawables to.
        DrawableBytesTranscoder transcoder = new DrawableBytesTranscoder(pool, new BitmapBytesTranscoder(), new GifDrawableBytesTranscoder());
        assertJpeg(transcoder.transcode(new SimpleResource<Drawable>(new BitmapDrawable(null, bitmap())), options).get());
        // A ColorDrawable is neither a bitmap nor a GIF drawable, so no resource is produced.
        assertNull(transcoder.transcode(new SimpleResource<Drawable>(new ColorDrawable()), options));
        // A GIF gives back its encoded source bytes unchanged.
        byte[] gif = {'G', 'I', 'F', 1};
        // The decoder reads from the four bytes with a blank header; 1 by 1 is the frame size and
        // the bitmap serves as the first frame.
        GifDrawable gifDrawable = new GifDrawable(RuntimeEnvironment.getApplication(),
                new StandardGifDecoder(new GifBitmapProvider(pool), new GifHeader(), ByteBuffer.wrap(gif)),
                UnitTransformation.get(), 1, 1, bitmap());
        // assertArrayEquals compares contents, so the check holds whether or not the same array
        // comes back.
        assertArrayEquals(gif, transcoder.transcode(new SimpleResource<Drawable>(gifDrawable), options).get());
    }
}
