/*
 * Checks under Robolectric's native graphics mode that UnitDrawableDecoder accepts and wraps a
 * drawable, that get() copies a drawable that has constant state and returns one without it
 * unchanged, and that initialize works on the wrapped bitmap itself.
 */
package app.glide.drawable;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableResourceTest {

    @Test
    public void decoderWrapsDrawablesAsResources() {
        UnitDrawableDecoder decoder = new UnitDrawableDecoder();
        ColorDrawable red = new ColorDrawable(Color.RED);
        assertTrue(decoder.handles(red, new Options()));
        Resource<Drawable> resource = decoder.decode(red, 1, 1, new Options());
        // Constant state gives a new copy.
        Drawable copy = resource.get();
        assertNotSame(red, copy);
        assertEquals(Color.RED, ((ColorDrawable) copy).getColor());
        // A PictureDrawable is expected to have no constant state, so get() must hand back the
        // very same instance.
        PictureDrawable picture = new PictureDrawable(null);
        assertSame(picture, NonOwnedDrawableResource.newInstance(picture).get());

        Bitmap bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        // Null Resources; the drawable wraps the bitmap the test recycles below, so both
        // initialize calls see that one bitmap.
        Resource<Drawable> sized = NonOwnedDrawableResource.newInstance(new BitmapDrawable(null, bitmap));
        ((Initializable) sized).initialize();
        // initialize prepares the drawable's bitmap, which a recycled bitmap refuses.
        bitmap.recycle();
        try {
            ((Initializable) sized).initialize();
            // Reached only if preparing the recycled bitmap did not throw.
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
