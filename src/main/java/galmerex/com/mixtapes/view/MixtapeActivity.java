/*
 * Shows one mixtape, parsed from a JSON intent extra, with its artist, host, stats, backdrop and
 * track list. When the extra carries no tracks, the screen fetches them, and the download button
 * stays hidden until the answer holds a ready track. TracksCallback then replaces the shared
 * mixtape field with the server's copy and redraws the screen. On every resume, stored like,
 * download and stream counts are merged in, keeping the larger of the stored and server value.
 * Going back reopens the home screen first when the screen was opened from a notification.
 */
package galmerex.com.mixtapes.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.joanzapata.iconify.widget.IconTextView;

import galmerex.com.mixtapes.network.ApiClient;
import galmerex.com.mixtapes.util.AppUtils;
import galmerex.com.mixtapes.component.MixtapeDecoration;
import galmerex.com.mixtapes.glide.BackdropImageModel;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.RootData;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.model.stat.Download;
import galmerex.com.mixtapes.model.stat.Like;
import galmerex.com.mixtapes.model.stat.Stream;
import galmerex.com.mixtapes.view.adapter.MixtapeTracksAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MixtapeActivity extends BaseActivity {

    /**
     * Intent extra key whose value is the whole mixtape as JSON; onCreate parses it and
     * navigateToDownloadMixtapeActivity sends the current mixtape on the same way.
     */
    public static String extraMixtape = "extra_mixtape";
    /**
     * Boolean extra key; when it is true, navigateBack starts HomeActivity before finishing, so
     * leaving the screen lands on home.
     */
    public static String extraNotification = "extra_notification";

    @Bind(R.id.main_content) CoordinatorLayout coordinatorLayout;
    @Bind(R.id.recycler_view) RecyclerView recyclerView;
    @Bind(R.id.fab_download) FloatingActionButton fabDownload;
    @Bind(R.id.tv_artist) TextView tvArtist;
    @Bind(R.id.backdrop) ImageView ivBackdrop;
    @Bind(R.id.tv_streams) IconTextView tvStreams;
    @Bind(R.id.tv_downloads) IconTextView tvDownloads;
    @Bind(R.id.tv_likes) IconTextView tvLikes;
    @Bind(R.id.tv_hosted_by) TextView tvHostedBy;
    @Bind(R.id.progress_bar) ContentLoadingProgressBar mProgressBar;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.collapsing_toolbar) CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * Built from the application context, so its loads follow the application's lifecycle rather
     * than this activity's.
     */
    private RequestManager glideManager;
    private MixtapeTracksAdapter adapter;
    /**
     * Package-private because TracksCallback replaces it with the server copy; onResume also
     * reassigns it after merging the stored counts.
     */
    Mixtape mixtape;

    @Override protected int getLayoutId() {return R.layout.activity_mixtape;}

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every @Bind field is null until this call, and the lines below use recyclerView,
        // mProgressBar and fabDownload.
        butterknife.ButterKnife.bind(this);
        // Defaults
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // Has to be set before loadBackground, which loads through it.
        glideManager = Glide.with(getApplicationContext());
        // Backdrop
        loadBackground();
        // Mixtape From Json Extra
        String jsonMixtape = getIntent().getStringExtra(extraMixtape);
        // Everything below reads this object: the adapter gets it, the track check decides whether
        // to fetch, and its id is the fetch key.
        mixtape = gson.fromJson(jsonMixtape, Mixtape.class);
        // Recyclerview decoration, layout
        recyclerView.addItemDecoration(new MixtapeDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Populate List
        adapter = new MixtapeTracksAdapter(this, mixtape, gson);
        recyclerView.setAdapter(adapter);
        // The mixtape extra may already contain its tracks; otherwise they are fetched and the download button is hidden.
        if (mixtape.getTracks().size() > 0) mProgressBar.hide();
        else{
            fetchTracks(mixtape.getId());
            // The button stays hidden until TracksCallback finds a track with status 1; when
            // tracks came with the extra it is left as the layout has it.
            setFabHidden(true);
        }
    }

    /**
     * Takes a String, so calls with a String pick this overload, and the title lands in the
     * collapsing toolbar rather than the action bar.
     */
    private void setTitle(String title){collapsingToolbarLayout.setTitle(title);}

    private void loadBackground() {
        // The picture is decoded as a bitmap at screen size, and BackdropLoadTarget sets it as the
        // coordinator layout's background.
        glideManager.load(R.drawable.bg_tracks).asBitmap()
            .into(new BackdropLoadTarget(this, AppUtils.getScreenWidth(), AppUtils.getScreenHeight()));
    }

    private void loadBackdrop(Mixtape mixtape) {
        // The high-resolution image goes through BackdropImageModel; the placeholder fills
        // ivBackdrop until it arrives.
        glideManager.load(new BackdropImageModel(getApplicationContext(), mixtape.getImage_hi_res()))
            .placeholder(R.drawable.placeholder).into(ivBackdrop);
    }

    final void showMixtapeDetails(Mixtape mixtape) {
        tvArtist.setText(mixtape.getAlbum_artist());
        // Both a null host and the literal text "null" count as no host. In that case the
        // hosted_by_null format gets only the elapsed time since upload.
        if (mixtape.getHosted_by() != null && !mixtape.getHosted_by().equals("null"))
            tvHostedBy.setText(String.format(getString(R.string.hosted_by),
                mixtape.getHosted_by(), AppUtils.elapsedSince(mixtape.getUploaded())));
        else tvHostedBy.setText(String.format(this.getString(R.string.hosted_by_null),
            AppUtils.elapsedSince(mixtape.getUploaded())));
        // Each count passes through AppUtils.formatCount and into an icon string, which the
        // IconTextView draws next to the number.
        tvStreams.setText(String.format(getString(R.string.md_play_arrow),
            AppUtils.formatCount(mixtape.getStats_streams())));
        tvDownloads.setText(String.format(getString(R.string.md_file_download),
            AppUtils.formatCount(mixtape.getStats_downloads())));
        tvLikes.setText(String.format(getString(R.string.md_thumb_up),
            AppUtils.formatCount(mixtape.getStats_likes())));
    }

    final void showMixtape(Mixtape mixtape) {
        // Calls can arrive after the activity has started finishing, so nothing is drawn then.
        if (!isFinishing()) {
            setTitle(mixtape.getAlbum_title());
            loadBackdrop(mixtape);
            showMixtapeDetails(mixtape);
        }
    }

    final void updateTracks(Mixtape mixtape) {adapter.updateMixtape(mixtape);}

    /**
     * The mixtape id is put into the tracks filter string, and the related string is sent with it.
     * TracksCallback handles both the answer and the failure.
     */
    public void fetchTracks(int id) {
        ApiClient.getService()
            .getMixtapeTracks("YOUR_API_SECRET", String.format(getString(R.string.mixtape_tracks_filter), id),
                getString(R.string.mixtape_tracks_related)).enqueue(new TracksCallback(this));
    }

    private void setFabHidden(boolean isHidden){
        // The cast holds only while the button sits directly in a CoordinatorLayout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fabDownload.getLayoutParams();
        if (isHidden){
            // Hiding also drops the app-bar anchor, and showing restores the anchor to
            // R.id.appbar, so the anchor is set only while the button is visible.
            layoutParams.setAnchorId(View.NO_ID);
            fabDownload.setLayoutParams(layoutParams);
            fabDownload.setVisibility(View.GONE);
        }
        else{
            layoutParams.setAnchorId(R.id.appbar);
            fabDownload.setLayoutParams(layoutParams);
            fabDownload.setVisibility(View.VISIBLE);
        }
    }

    public Mixtape getMixtape() {return mixtape;}

    public void navigateToDownloadMixtapeActivity(View view) {
        Intent intent = new Intent(this, DownloadMixtapeActivity.class);
        // The mixtape goes as JSON, including any stats merged by refreshStats and tracks received
        // from TracksCallback.
        intent.putExtra(DownloadMixtapeActivity.EXTRA_MIXTAPE, gson.toJson(mixtape));
        startActivity(intent);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_mixtape, menu);
        return true;
    }

    /**
     * Home runs navigateBack. Favorite adds the mixtape only when isFavorite says it is not stored
     * yet; otherwise it just tells the user.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: navigateBack(); break;
            case R.id.action_favorite:
                Mixtape mixtape = this.getMixtape();
                if (isFavorite(mixtape)) {
                    Toast.makeText(this, this.getString(R.string.already_added_to_favorites), Toast.LENGTH_SHORT)
                        .show();
                } else {
                    Toast.makeText(this, this.getString(R.string.added_to_favorites), Toast.LENGTH_SHORT)
                        .show();
                    addToFavorites(mixtape);
                }
                break;
        }
        // Reached for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onResume() {
        super.onResume();
        resumeScreen();
        // refreshStats changes the same object and returns it, so the assignment keeps the same
        // reference.
        mixtape = refreshStats(mixtape);
        // elapsedSince needs the upload time. A mixtape without one waits for TracksCallback,
        // which calls showMixtape itself.
        if (mixtape.getUploaded() != null) showMixtape(mixtape);
    }

    /**
     * A track with status 1 counts as ready. The loop returns at the first one, and an empty list
     * gives false.
     */
    public boolean hasReadyTracks(Mixtape mixtape) {
        for (Track t : mixtape.getTracks()) {
            if (t.getStatus() == 1) return true;
        } return false;
    }

    /**
     * Each count becomes the larger of the server value and the stored one. Example: server likes
     * 10 with a stored count of 12 gives 12; a stored 8 or no stored record keeps 10.
     */
    public Mixtape refreshStats(Mixtape mixtape) {
        mixtape.setStats_likes(resolveLikeCount(mixtape));
        mixtape.setStats_downloads(resolveDownloadCount(mixtape));
        mixtape.setStats_streams(resolveStreamCount(mixtape));
        return mixtape;
    }

    /**
     * A missing Like record keeps the server count; a stored count replaces it only when strictly
     * larger.
     */
    private int resolveLikeCount(Mixtape mixtape) {
        Like realmLikes = findLike(mixtape);
        return realmLikes != null && realmLikes.getCount() > mixtape.getStats_likes() ? realmLikes.getCount()
            : mixtape.getStats_likes();
    }

    /**
     * Same rule as resolveLikeCount, using the stored Download record.
     */
    private int resolveDownloadCount(Mixtape mixtape) {
        Download realmDownloads = findDownload(mixtape);
        return realmDownloads != null && realmDownloads.getCount() > mixtape.getStats_downloads()
            ? realmDownloads.getCount() : mixtape.getStats_downloads();
    }

    /**
     * Same rule as resolveLikeCount, using the stored Stream record.
     */
    private int resolveStreamCount(Mixtape mixtape) {
        Stream realmStreams = findStream(mixtape);
        return realmStreams != null && realmStreams.getCount() > mixtape.getStats_streams() ? realmStreams.getCount()
            : mixtape.getStats_streams();
    }

    public void navigateBack() {
        // Opened from a notification, there may be nothing behind this screen, so home is started
        // before finishing.
        if (getIntent().getBooleanExtra(extraNotification, false)) navigateToHome();
        finish();
    }

    private void navigateToHome() {startActivity(new Intent(this, HomeActivity.class));}

    @Override public void onBackPressed() {
        navigateBack();
        // navigateBack runs first, so the home screen is already started when super handles the
        // back press.
        super.onBackPressed();
    }

    /** Puts the bg_tracks picture behind the screen. */
    static class BackdropLoadTarget extends SimpleTarget<Bitmap> {

        private final MixtapeActivity activity;

        BackdropLoadTarget(MixtapeActivity activity, int width, int height) {
            // The size given to SimpleTarget is the size Glide decodes the bitmap to, here the
            // full screen.
            super(width, height);
            this.activity = activity;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // Replaces the whole background of the coordinator layout with the decoded picture.
            activity.coordinatorLayout.setBackground(new BitmapDrawable(activity.getResources(), resource));
        }
    }

    /** The mixtape as the server has it, with its tracks: shown, and downloadable once a track is ready. */
    static class TracksCallback implements Callback<RootData> {

        private final MixtapeActivity activity;

        TracksCallback(MixtapeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<RootData> call, Response<RootData> response) {
            // An answer that arrives after the activity is finishing is dropped without touching
            // any views.
            if (activity.isFinishing()) return;
            activity.mProgressBar.hide();
            // An unsuccessful response is handled like an empty body. In that case only the
            // progress bar goes, and the mixtape from the extra stays, with its button still
            // hidden.
            RootData body = response.isSuccessful() ? response.body() : null;
            if (body == null || body.getMixtapes() == null || body.getMixtapes().isEmpty()) return;
            // Only the first mixtape in the body is used, and its counts are merged with the
            // stored ones before anything shows them.
            activity.mixtape = activity.refreshStats(body.getMixtapes().get(0));
            activity.updateTracks(activity.mixtape);
            activity.showMixtape(activity.mixtape);
            // Example: tracks with statuses 0 and 1 show the button; all 0, or no tracks, keep it
            // hidden.
            activity.setFabHidden(!activity.hasReadyTracks(activity.mixtape));
        }

        @Override
        public void onFailure(Call<RootData> call, Throwable t) {
            if (activity.isFinishing()) return;
            // On a failed call the button stays hidden and the extra's mixtape stays on screen, so
            // the user sees only the message.
            activity.mProgressBar.hide();
            Toast.makeText(activity, activity.getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
        }
    }
}
