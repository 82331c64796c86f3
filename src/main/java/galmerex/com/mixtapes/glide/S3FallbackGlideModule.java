package galmerex.com.mixtapes.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.InputStream;

/**
 * Registers the loader of BackdropImageModel, which falls back to the S3 copy of an image
 * (BackdropImageLoader).
 */
public class S3FallbackGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override public void registerComponents(Context context, Glide glide) {
        // A new factory is created on every call and paired with the model and InputStream keys.
        glide.register(BackdropImageModel.class, InputStream.class, new BackdropImageLoaderFactory());
    }

    /**
     * Left empty on purpose: the builder is passed through unchanged.
     */
    @Override public void applyOptions(Context context, GlideBuilder builder) {
    }
}
