/*
 * Shows a list of tracks in one of two modes chosen by an intent flag: a stored playlist read from
 * user data, or search results fetched from the API in pages of 25. onCreate sets up the
 * RecyclerView and adapter first, because both loaders and the scroll listener write into that
 * adapter. In search mode, searchTracks builds the request from a bundled JSON template, and
 * SearchCallback feeds each page through addTracks and sets hasMore when a full page arrives.
 * ScrollListener clears hasMore and asks for the next page once the last row is visible. An empty
 * list after a load swaps in a background image and a message.
 */
package galmerex.com.mixtapes.view;

import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import galmerex.com.mixtapes.model.api.ParamRoot;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.network.ApiClient;
import galmerex.com.mixtapes.util.AppUtils;
import galmerex.com.mixtapes.component.SpacingItemDecoration;
import galmerex.com.mixtapes.view.adapter.TracksAdapter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class TracksActivity extends BaseActivity {
    /**
     * Intent extra keys read by this activity; the caller must use the same keys.
     */
    public static String isPlaylistExtra = "extra_is_playlist";
    public static String playlistPositionExtra = "extra_playlist_position";
    public static String queryExtra = "extra_query";
    public static String typeExtra = "extra_type";
    public static String titleExtra = "extra_title";
    public static String EXTRA_CATEGORY = "extra_category";
    public static String EXTRA_URL = "extra_url";

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.progress_bar)
    ContentLoadingProgressBar mProgressBar;
    @Bind(R.id.iv_background)
    ImageView ivBackground;
    @Bind(R.id.tv_error_message)
    TextView tvErrorMessage;
    boolean isPlaylist;
    TracksAdapter adapter;
    /**
     * pageSize holds the size of the last search response, and totalCount the adapter's row count,
     * refreshed on every scroll event.
     */
    int pageSize;
    int pageIndex;
    int totalCount;
    /**
     * Lets only one next-page request run at a time: ScrollListener clears it before requesting,
     * and SearchCallback sets it again only for a response of exactly 25 tracks.
     */
    boolean hasMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mixtapes;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (actionBar != null) {
            actionBar.setTitle(getIntent().getStringExtra(titleExtra));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        isPlaylist = getIntent().getBooleanExtra(isPlaylistExtra, false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);
        SpacingItemDecoration decoration = new SpacingItemDecoration(this,
                R.dimen.item_mixtape_offset_decor);
        mRecyclerView.addItemDecoration(decoration);
        adapter = new TracksAdapter(isPlaylist, new ArrayList<>(), gson, mImageLoader);
        mRecyclerView.setAdapter(adapter);


        mRecyclerView.addOnScrollListener(new ScrollListener(this, llm));
        // A playlist needs no network request, so the progress bar is hidden at once; the position
        // defaults to 0 and must index an existing playlist.
        if (isPlaylist) {
            mProgressBar.hide();
            int position = getIntent().getIntExtra(playlistPositionExtra, 0);
            List<Track> tracks = getUserData().getPlaylists().get(position).getTracks();
            addTracks(tracks, false);
            if (tracks.size() <= 0) {
                loadImage(R.drawable.bg_empty_playlist, getString(R.string.add_to_playlist));
            }

        } else {
            // The first search page is appended to the still-empty adapter, which gives offset 0.
            loadTracks(false);
        }
    }

    private void loadImage(final int res, final String text) {
        if (!isFinishing()) {
            // A resource id of 0 is passed to Glide as null rather than as a resource id.
            Glide.with(this)
                    .load(res == 0 ? null : res)
                    .into(ivBackground);
            tvErrorMessage.setText(text);
        }
    }

    /**
     * Any exception while building the request is only printed, so the screen keeps its current
     * rows and progress bar.
     */
    public void loadTracks(boolean isFirstLoad) {
        try {
            searchTracks(getIntent().getStringExtra(queryExtra),
                    getIntent().getStringExtra(typeExtra),
                    isFirstLoad);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: a search page of 25 tracks gives 25 rows plus the load-more row, 26 in all; a page
     * of 24, or any playlist, adds no extra row.
     */
    public void addTracks(List<Track> tracks, boolean isFirstLoad) {
        if (isFirstLoad) {
            adapter.setTracks(tracks);
        } else {
            adapter.appendTracks(tracks);
        }
        // A full page of 25 may have more results behind it, so append a "load more" row
        if (!isPlaylist && tracks.size() == 25) {
            Track loadMoreTrack = new Track();
            loadMoreTrack.setLoadMore(true);
            adapter.addTrack(loadMoreTrack);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The request is enqueued asynchronously, so the list only changes later, in SearchCallback.
     */
    public void searchTracks(String query, String type, final boolean isFirstLoad) {
        String baseString = AppUtils.readJson(this, "search");
        ParamRoot paramRoot = gson.fromJson(baseString, ParamRoot.class);
        // Params: query, type, offset, page size
        paramRoot.getParams().get(0).setValue(query);
        paramRoot.getParams().get(1).setValue(type);
        // The offset comes from the adapter, so each request continues after the rows it already
        // holds.
        paramRoot.getParams().get(2).setValue(String.valueOf(adapter.getOffset() == 0 ? 0 : adapter.getOffset()));
        // This page size must stay equal to the 25 checked in addTracks and in SearchCallback.
        paramRoot.getParams().get(3).setValue(String.valueOf(25));
        final RequestBody body = RequestBody.create(MediaType.parse("text/plain"),
                new Gson().toJson(paramRoot));
        ApiClient.getService()
                .search("84e54e4132b41b9e8fa6746576678d8253bc878c57f858d632fe0f9901e101b2",
                        body).enqueue(new SearchCallback(this, isFirstLoad));
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow closes this screen, and the call still goes on to the superclass
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPlaylist) {
            resumePlaylist();
        } else {
            resumeTracks();
        }
    }

    /** The playlist's tracks again (the player may have added some), and the banner. */
    public void resumePlaylist() {
        int position = getIntent().getIntExtra(playlistPositionExtra, 0);
        // Replacing the list rather than appending it keeps tracks from doubling up on each
        // resume, including the first resume right after onCreate.
        adapter.setTracks(getUserData().getPlaylists().get(position).getTracks());
        adapter.notifyDataSetChanged();
        resumeScreen();
    }

    public void resumeTracks() {
        resumeScreen();
    }

    /** In a search, loads the next page once the load-more row comes into view. */
    static class ScrollListener extends RecyclerView.OnScrollListener {

        private final TracksActivity activity;
        private final LinearLayoutManager layoutManager;

        ScrollListener(TracksActivity activity, LinearLayoutManager layoutManager) {
            this.activity = activity;
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            activity.totalCount = layoutManager.getItemCount();
            if (!activity.isPlaylist && activity.hasMore
                    && layoutManager.findLastVisibleItemPosition() >= activity.totalCount - 1) {
                activity.hasMore = false;
                activity.pageIndex++;
                activity.loadTracks(false);
            }
        }
    }

    static class SearchCallback implements Callback<List<Track>> {

        private final TracksActivity activity;
        private final boolean isFirstLoad;

        SearchCallback(TracksActivity activity, boolean isFirstLoad) {
            this.activity = activity;
            this.isFirstLoad = isFirstLoad;
        }

        @Override
        public void onResponse(Call<List<Track>> call, Response<List<Track>> response) {
            if (activity.isFinishing()) return;
            activity.mProgressBar.hide();
            // A non-2xx status or a null body is handled as a failure and reported with the HTTP
            // code.
            List<Track> tracks = response.isSuccessful() ? response.body() : null;
            if (tracks == null) {
                onFailure(call, new Exception("HTTP " + response.code()));
                return;
            }
            activity.pageSize = tracks.size();
            activity.addTracks(tracks, isFirstLoad);
            // hasMore is set only after addTracks, so the next page is requested only once this
            // page's rows are in place.
            activity.hasMore = tracks.size() == 25;
            // The empty image appears only when there are no rows at all; an empty later page
            // leaves the earlier rows showing.
            if (activity.adapter.getItemCount() == 0) {
                activity.loadImage(R.drawable.bg_empty_mixtape, activity.getString(R.string.no_songs_found));
            }
        }

        @Override
        public void onFailure(Call<List<Track>> call, Throwable t) {
            if (activity.isFinishing()) return;
            activity.mProgressBar.hide();
            // A failed later page keeps the rows already shown, and since hasMore stays false,
            // scrolling requests no more pages.
            if (activity.adapter.getItemCount() == 0) {
                activity.loadImage(R.drawable.bg_empty_mixtape, activity.getString(R.string.error_connection));
            }
        }
    }
}
