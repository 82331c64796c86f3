package galmerex.com.mixtapes.glide;

import android.content.Context;

import com.bumptech.glide.h_2;
import com.bumptech.glide.i_2;

import java.io.InputStream;

/**
 * Both methods take the same two-argument shape and differ only in the second parameter type, so
 * overload resolution picks between them.
 */
public class S3FallbackGlideModule implements com.bumptech.glide.e.a_2 {
    @Override public void a(Context context, h_2 glide) {
        // A new d is created on every call and paired with the a_2 and InputStream class keys.
        glide.a(a_2.class, InputStream.class, new d());
    }

    /**
     * Left empty on purpose: the builder is passed through unchanged.
     */
    @Override public void a(Context context, i_2 builder) {
    }
}
