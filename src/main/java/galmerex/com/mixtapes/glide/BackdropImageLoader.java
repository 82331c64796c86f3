/*
 * Glide model loader for BackdropImageModel, ignoring the requested width and height. Each request
 * gets a new S3FallbackFetcher. It first tries the model's URL through HttpUrlFetcher. On any
 * exception it retries once with AppUtils.getDownloadUrl(true, key), where key is the URL's path.
 * The fetcher field always holds the HttpUrlFetcher in use, so cleanup and cancel reach the
 * current one.
 */
package galmerex.com.mixtapes.glide;

import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import galmerex.com.mixtapes.util.AppUtils;

import java.io.InputStream;

/**
 * Loads the model's URL; when that fails (no answer, an error status, or a bare S3 key), loads
 * the URL's path from the S3 bucket instead.
 */
public class BackdropImageLoader implements StreamModelLoader<BackdropImageModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(BackdropImageModel model, int width, int height) {
        return new S3FallbackFetcher(model.getUrl());
    }

    private static class S3FallbackFetcher implements DataFetcher<InputStream> {

        private final String url;
        private HttpUrlFetcher fetcher;

        S3FallbackFetcher(String url) {
            this.url = url;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            fetcher = new HttpUrlFetcher(new GlideUrl(url));
            try {
                return fetcher.loadData(priority);
            } catch (Exception e) {
                // The first fetcher is cleaned up before the field is overwritten; afterwards
                // cleanup would only reach the second.
                fetcher.cleanup();
                String key = Uri.parse(url).getPath();
                if (key.startsWith("/")) key = key.substring(1);
                fetcher = new HttpUrlFetcher(new GlideUrl(AppUtils.getDownloadUrl(true, key)));
                // If this second load also throws, the exception goes to Glide as the request's
                // failure.
                return fetcher.loadData(priority);
            }
        }

        @Override
        public void cleanup() {
            if (fetcher != null) fetcher.cleanup();
        }

        @Override
        public String getId() {
            // The original URL is the id, so the result is cached under it even when it came from
            // the fallback.
            return url;
        }

        @Override
        public void cancel() {
            if (fetcher != null) fetcher.cancel();
        }
    }
}
