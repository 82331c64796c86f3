/*
 * Fills the player's info tab with a mixtape's artist, counts and links. The mixtape comes either
 * through withMixtape before the view exists or, if none was given, from the hosting activity in
 * onCreateView. updateInfo always stores the mixtape but writes to the views only once they are
 * bound and the fragment is attached. An early call therefore only records the mixtape, and
 * onCreateView shows it later.
 */
package galmerex.com.mixtapes.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.util.AppUtils;

/**
 * The player's "info" tab: the mixtape's counts (likes, streams, downloads) and its artist's info
 * (name, about, website and social pages) as loaded by the player.
 */
public class InfoFragment extends Fragment {

    private Mixtape mixtape;
    private TextView tvArtist;
    private TextView tvLikes;
    private TextView tvStreams;
    private TextView tvDownloads;
    private TextView tvAbout;
    private TextView tvWebsite;
    private TextView tvFacebook;
    private TextView tvTwitter;
    private TextView tvInstagram;

    public InfoFragment withMixtape(Mixtape mixtape) {
        this.mixtape = mixtape;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        tvArtist = (TextView) view.findViewById(R.id.tv_info_artist);
        tvLikes = (TextView) view.findViewById(R.id.tv_info_likes);
        tvStreams = (TextView) view.findViewById(R.id.tv_info_streams);
        tvDownloads = (TextView) view.findViewById(R.id.tv_info_downloads);
        tvAbout = (TextView) view.findViewById(R.id.tv_info_about);
        tvWebsite = (TextView) view.findViewById(R.id.tv_info_website);
        tvFacebook = (TextView) view.findViewById(R.id.tv_info_facebook);
        tvTwitter = (TextView) view.findViewById(R.id.tv_info_twitter);
        tvInstagram = (TextView) view.findViewById(R.id.tv_info_instagram);
        // With no mixtape given, the host's mixtape is used; the cast requires the fragment to sit
        // in a MusicPlayerActivity.
        if (mixtape == null) {
            mixtape = ((MusicPlayerActivity) getActivity()).getMixtape();
        }
        updateInfo(mixtape);
        return view;
    }

    /**
     * Before onCreateView binds the views, the count is dropped, not kept; the next updateInfo
     * writes the mixtape's own count instead.
     */
    public void setLikes(int likes) {
        if (tvLikes != null) {
            tvLikes.setText(getString(R.string.info_likes, AppUtils.formatCount(likes)));
        }
    }

    public void setStreams(int streams) {
        if (tvStreams != null) {
            tvStreams.setText(getString(R.string.info_streams, AppUtils.formatCount(streams)));
        }
    }

    public void updateInfo(Mixtape mixtape) {
        this.mixtape = mixtape;
        // getString needs an attached fragment, hence isAdded; a null tvArtist means onCreateView
        // has not bound the views yet.
        if (tvArtist == null || !isAdded()) {
            return;
        }
        tvArtist.setText(mixtape.getAlbum_artist());
        setLikes(mixtape.getStats_likes());
        setStreams(mixtape.getStats_streams());
        tvDownloads.setText(getString(R.string.info_downloads, AppUtils.formatCount(mixtape.getStats_downloads())));
        showText(tvAbout, mixtape.getAbout());
        showText(tvWebsite, mixtape.getWebsite());
        showText(tvFacebook, mixtape.getFacebook());
        showText(tvTwitter, mixtape.getTwitter());
        showText(tvInstagram, mixtape.getInstagram());
    }

    /**
     * Empty values hide their line.
     */
    private void showText(TextView textView, String text) {
        // Null and "" both count as empty; setting null clears text left over from an earlier
        // mixtape, so a reused view shows no stale link.
        boolean empty = text == null || text.isEmpty();
        textView.setText(empty ? null : text);
        textView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
