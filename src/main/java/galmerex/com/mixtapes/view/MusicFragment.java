/*
 * Shows a mixtape's title and cover, and keeps the loaded cover bitmap for getArtwork. The mixtape
 * comes from withMixtape, or from the hosting MusicPlayerActivity when none was set before the
 * view is built. updateInfo may be called at any time, but it only paints once the views exist and
 * the fragment is added. The cover is loaded through Glide with a BackdropImageModel, and
 * ArtworkTarget copies the delivered bitmap into the artwork field as it sets it on the view.
 */
package galmerex.com.mixtapes.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import galmerex.com.mixtapes.glide.BackdropImageModel;
import galmerex.com.mixtapes.model.api.Mixtape;

/**
 * The player's "music" tab: the mixtape's cover and title. The cover, once loaded, is kept for
 * sharing (getArtwork).
 */
public class MusicFragment extends Fragment {

    private Mixtape mixtape;
    private ImageView ivArtwork;
    private TextView tvAlbumTitle;
    /**
     * Set only by ArtworkTarget, so it stays null until the first cover load delivers a bitmap.
     */
    private Bitmap artwork;

    public MusicFragment withMixtape(Mixtape mixtape) {
        this.mixtape = mixtape;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        ivArtwork = (ImageView) view.findViewById(R.id.iv_artwork);
        tvAlbumTitle = (TextView) view.findViewById(R.id.tv_album_title);
        // A fragment built without withMixtape, such as one the system recreated, takes the
        // player's current mixtape instead.
        if (mixtape == null) {
            mixtape = ((MusicPlayerActivity) getActivity()).getMixtape();
        }
        updateInfo(mixtape);
        return view;
    }

    /**
     * The cover as shown, or null while it hasn't loaded.
     */
    public Bitmap getArtwork() {
        return artwork;
    }

    public void updateInfo(Mixtape mixtape) {
        this.mixtape = mixtape;
        // Before onCreateView, or once the fragment is detached, only the mixtape is stored;
        // onCreateView later calls updateInfo again with it.
        if (ivArtwork == null || !isAdded()) {
            return;
        }
        tvAlbumTitle.setText(mixtape.getAlbum_title());
        // In high-quality mode the hi-res cover URL is used, otherwise the lo-res one. A null or
        // empty URL skips the load and leaves the image view as it was.
        String url = ((BaseActivity) getActivity()).isHighQuality() ? mixtape.getImage_hi_res() : mixtape.getImage_lo_res();
        if (url != null && !url.isEmpty()) {
            Glide.with(this)
                    .load(new BackdropImageModel(getActivity().getApplicationContext(), url))
                    .asBitmap()
                    .into(new ArtworkTarget(this, ivArtwork));
        }
    }

    static class ArtworkTarget extends BitmapImageViewTarget {
        private final MusicFragment fragment;

        ArtworkTarget(MusicFragment fragment, ImageView view) {
            super(view);
            this.fragment = fragment;
        }

        @Override
        protected void setResource(Bitmap resource) {
            // Stored before the view is updated, so getArtwork hands out the same bitmap the view
            // shows.
            fragment.artwork = resource;
            super.setResource(resource);
        }
    }
}
