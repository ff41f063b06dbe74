package j0;

import a0.v_2;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import y.h_2;
import y.j_2;

/**
 * Decoder that accepts any drawable and wraps it as a resource.
 */
public class e_2 implements j_2<Drawable, Drawable> {

    @Override
    public boolean a(@NonNull Drawable source, @NonNull h_2 options) {
        // Every drawable is accepted; the options are never looked at.
        return true;
    }

    @Nullable
    @Override
    public v_2<Drawable> b(@NonNull Drawable source, int width, int height, @NonNull h_2 options) {
        // Width, height and options are ignored; the result may be null.
        return c_2.d(source);
    }
}
