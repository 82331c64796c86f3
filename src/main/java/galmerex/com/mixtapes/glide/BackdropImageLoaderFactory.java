/*
 * Glide calls build to obtain a BackdropImageLoader for BackdropImageModel models. The loader
 * holds no state, so teardown has nothing to release.
 */
package galmerex.com.mixtapes.glide;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class BackdropImageLoaderFactory implements ModelLoaderFactory<BackdropImageModel, InputStream> {

    @Override
    public ModelLoader<BackdropImageModel, InputStream> build(Context context, GenericLoaderFactory factories) {
        return new BackdropImageLoader();
    }

    @Override
    public void teardown() {
    }
}
