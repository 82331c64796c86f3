package galmerex.com.mixtapes.glide;

import android.content.Context;

/**
 * An image URL for Glide to load through BackdropImageLoader: when the URL fails, the same file
 * is fetched from the S3 bucket.
 */
public class BackdropImageModel {

    private final String url;

    public BackdropImageModel(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
