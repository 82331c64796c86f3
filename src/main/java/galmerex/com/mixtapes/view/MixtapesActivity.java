/*
 * Shows a grid of mixtapes in one of three modes chosen by intent extras: favorites from
 * findFavorites, filtered by a search box; server search results; or all mixtapes. Server pages
 * are asked for 40 at a time from the adapter's offset. A page of exactly 40 gets a load-more tile
 * appended, and MixtapesScrollListener asks for the next page once the last item is in view. Both
 * network callbacks go through onMixtapesLoaded. It hides the progress bar, clears isLoading, and
 * shows an empty or error image while the adapter has no items. Favorites are reloaded on every
 * resume.
 */
package galmerex.com.mixtapes.view;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import butterknife.Bind;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import galmerex.com.mixtapes.network.ApiClient;
import galmerex.com.mixtapes.util.AppUtils;
import galmerex.com.mixtapes.component.SpacingItemDecoration;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.ParamRoot;
import galmerex.com.mixtapes.model.api.RootData;
import galmerex.com.mixtapes.view.adapter.MixtapesAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class MixtapesActivity extends BaseActivity {

    public static String EXTRA_TITLE = "extra_title";
    /**
     * Sent as the second parameter of the search body.
     */
    public static String EXTRA_TYPE = "extra_type";
    /**
     * Search text, sent as the first parameter of the search body.
     */
    public static String EXTRA_SEARCH_STRING = "extra_query";
    /**
     * Used only when EXTRA_IS_SEARCH is false. With neither flag, loadMixtapes sends no request.
     */
    public static String EXTRA_IS_BROWSE_ALL = "extra_is_browse_all";
    /**
     * Read once in setupViews into isFavorites, which then picks the loading path, the resume path
     * and the search item's visibility.
     */
    public static String EXTRA_IS_FAVORITES = "extra_is_favorites";
    public static String EXTRA_IS_SEARCH = "extra_is_search";
    public static String EXTRA_IS_CATEGORY = "extra_is_category";

    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.progress_bar) ContentLoadingProgressBar mProgressBar;
    @Bind(R.id.iv_background) ImageView ivBackground;
    @Bind(R.id.tv_error_message) TextView tvErrorMessage;

    int totalCount;
    int pageIndex;
    int lastPosition;
    /**
     * Set by the scroll listener before a load-more and cleared in onMixtapesLoaded, so only one
     * load-more request runs at a time.
     */
    boolean isLoading = false;
    boolean isFavorites;
    MixtapesAdapter adapter;

    @Override protected int getLayoutId() {return R.layout.activity_mixtapes;}

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because it sets isFavorites and the adapter that the branch below
        // depends on.
        setupViews();
        // fetch data
        if (isFavorites) {
            loadFavorites("");
            // Favorites are loaded in this same call, so the progress bar can go at once.
            mProgressBar.hide();
        }
        else loadMixtapes(false);
    }

    private void showHeaderImage(int imageRes, String message) {
        if (isFinishing()) return;
        // 0 means no image; it is passed to Glide as null instead of as a resource id.
        Integer imageResource = imageRes == 0 ? null : imageRes;
        Glide.with(this).load(imageResource).into(ivBackground);
        tvErrorMessage.setText(message);
    }

    private void setupViews() {
        if (actionBar != null) {
            actionBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // RecyclerView Grid layout and decoration
        int columnCount = getResources().getInteger(R.integer.mixtapes_grid_column_count);
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        mRecyclerView.setLayoutManager(layoutManager);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(this, R.dimen.item_mixtape_offset_decor);
        mRecyclerView.addItemDecoration(itemDecoration);
        // Adapter
        isFavorites = getIntent().getBooleanExtra(EXTRA_IS_FAVORITES, false);
        // Starts empty; the isFavorites flag is passed through to the adapter.
        adapter = new MixtapesAdapter(this, new ArrayList<>(), gson, mixtapeMapper, isFavorites);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new MixtapesScrollListener(this, layoutManager));
    }

    public void loadFavorites(String query) {
        // findFavorites returns a raw list. It is mapped, written to JSON and read back through
        // MixtapesTypeToken so a List<Mixtape> reaches showMixtapes.
        List favorites = findFavorites(query);
        String json = gson.toJson(mixtapeMapper.transform(favorites));
        List<Mixtape> mixtapeList = gson.fromJson(json, new MixtapesTypeToken(this).getType());
        showMixtapes(mixtapeList, false);
        // Also fires when the favorites exist but none match the query, so a search without
        // matches shows the start-favoriting image.
        if (mixtapeList.size() <= 0) showHeaderImage(R.drawable.bg_empty_favorites,
            getString(R.string.start_favoriting));
    }

    public void loadMixtapes(boolean loadingMore) {
        // When both flags are set, search wins.
        boolean isSearch = getIntent().getBooleanExtra(EXTRA_IS_SEARCH, false);
        boolean isBrowseAll = getIntent().getBooleanExtra(EXTRA_IS_BROWSE_ALL, false);
        if (isSearch) {
            String extraQuery = getIntent().getStringExtra(MixtapesActivity.EXTRA_SEARCH_STRING);
            String extraType = getIntent().getStringExtra(MixtapesActivity.EXTRA_TYPE);
            searchMixtapes(extraQuery, extraType, loadingMore);
        } else if (isBrowseAll) browseAllMixtapes(loadingMore);
    }

    public void showMixtapes(List<Mixtape> mixtapes, boolean isLoadingMore) {
        if (isLoadingMore) adapter.addMixtapes(mixtapes);
        else adapter.setMixtapes(mixtapes);
        // 40 is the page size both requests use, so a full page suggests more to come. Example: 40
        // results become 41 items with the load-more tile, while 25 add none. Favorites never get
        // the tile.
        if (mixtapes.size() == 40 && !isFavorites) {
            Mixtape mixtape = new Mixtape();
            mixtape.setLoadMore(true);
            adapter.addMixtape(mixtape);
        }
        // The adapter was replaced or extended without item-level notices, so the whole grid is
        // redrawn.
        adapter.notifyDataSetChanged();
    }

    public void searchMixtapes(String query, String type, boolean isLoadingMore) {
        // The search template's parameters are filled by position: 0 query, 1 type, 2 offset, 3
        // page size. The template must hold at least four.
        String apiJson = AppUtils.readJson(this, "search");
        ParamRoot paramRoot = gson.fromJson(apiJson, ParamRoot.class);
        paramRoot.getParams().get(0).setValue(query);
        paramRoot.getParams().get(1).setValue(type);
        paramRoot.getParams().get(2).setValue(String.valueOf(adapter.getOffset() != 0 ? adapter.getOffset() : 0));
        paramRoot.getParams().get(3).setValue(String.valueOf(40));
        // The filled template is sent as a text/plain JSON body.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), new Gson().toJson(paramRoot));
        ApiClient.getService()
            .searchMixtapes("YOUR_API_SECRET", body)
            .enqueue(new FavoritesCallback(this, isLoadingMore));
    }

    public void browseAllMixtapes(boolean isLoadingMore) {
        int offset = adapter.getOffset() != 0 ? adapter.getOffset() : 0;
        ApiClient.getService()
            .getMixtapes("YOUR_API_SECRET", 40, offset).enqueue(
            new BrowseCallback(this, isLoadingMore));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_mixtapes, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.search_mixtape));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(searchableInfo);
        searchView.setOnQueryTextListener(new SearchQueryListener2(this));
        // Search in the menu only filters favorites, so it is shown only in favorites mode.
        searchItem.setVisible(isFavorites);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onResume() {
        super.onResume();
        // Favorites may have changed on another screen, so that mode reloads them on every return.
        if (isFavorites) resumeFavoritesScreen();
        else resumeScreen();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Any adView present is destroyed along with the activity.
        if (adView != null) adView.destroy();
    }

    /** Favorites are reloaded on return, the banner refreshed. */
    public void resumeFavoritesScreen() {
        // Clears any empty-state image first; loadFavorites puts it back if the list is still
        // empty.
        showHeaderImage(0, "");
        loadFavorites("");
        resumeScreen();
    }

    /** Loads the next page once the load-more tile at the end of the grid comes into view. */
    static class MixtapesScrollListener extends RecyclerView.OnScrollListener {

        private final MixtapesActivity activity;
        private final GridLayoutManager layoutManager;

        MixtapesScrollListener(MixtapesActivity activity, GridLayoutManager layoutManager) {
            this.activity = activity;
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Both values are stored on the activity for each scroll event, whatever the
            // direction.
            activity.totalCount = layoutManager.getItemCount();
            activity.lastPosition = layoutManager.findLastVisibleItemPosition();
            // Example: 41 items, with the load-more tile at position 40, and a last visible
            // position of 40 meet 40 >= 40, so the next page is requested.
            if (!activity.isLoading && activity.adapter.hasMore()
                    && activity.lastPosition >= activity.totalCount - 1) {
                // Set before the request so later scroll events don't start a second one.
                activity.isLoading = true;
                activity.pageIndex++;
                activity.loadMixtapes(true);
            }
        }
    }

    /**
     * A subclass keeps List<Mixtape> as its generic supertype, and Gson reads that type from
     * getType. The activity argument is not kept.
     */
    static class MixtapesTypeToken extends TypeToken<List<Mixtape>> {

        MixtapesTypeToken(MixtapesActivity activity) {
        }
    }

    /** Shows a page of mixtapes, or the empty or error state when there is nothing to show. */
    static void onMixtapesLoaded(MixtapesActivity activity, List<Mixtape> mixtapes, boolean isLoadingMore) {
        // Results that arrive while the activity is finishing are dropped.
        if (activity.isFinishing()) return;
        activity.mProgressBar.hide();
        activity.isLoading = false;
        // A null list means a failed or unsuccessful call. A non-empty adapter shows no image: a
        // failed load-more keeps the items already shown, and an empty page shows nothing new.
        if (mixtapes != null) {
            activity.showMixtapes(mixtapes, isLoadingMore);
            if (activity.adapter.getItemCount() == 0) {
                activity.showHeaderImage(R.drawable.bg_empty_mixtape, activity.getString(R.string.no_mixtapes_found));
            }
        } else if (activity.adapter.getItemCount() == 0) {
            activity.showHeaderImage(R.drawable.bg_empty_mixtape, activity.getString(R.string.error_connection));
        }
    }

    /** The search results. */
    static class FavoritesCallback implements Callback<List<Mixtape>> {

        private final MixtapesActivity activity;
        private final boolean isLoadingMore;

        FavoritesCallback(MixtapesActivity activity, boolean isLoadingMore) {
            this.activity = activity;
            this.isLoadingMore = isLoadingMore;
        }

        @Override
        public void onResponse(Call<List<Mixtape>> call, Response<List<Mixtape>> response) {
            // An unsuccessful response becomes null and takes the same error path as onFailure.
            onMixtapesLoaded(activity, response.isSuccessful() ? response.body() : null, isLoadingMore);
        }

        @Override
        public void onFailure(Call<List<Mixtape>> call, Throwable t) {
            onMixtapesLoaded(activity, null, isLoadingMore);
        }
    }

    static class BrowseCallback implements Callback<RootData> {

        private final MixtapesActivity activity;
        private final boolean isLoadingMore;

        BrowseCallback(MixtapesActivity activity, boolean isLoadingMore) {
            this.activity = activity;
            this.isLoadingMore = isLoadingMore;
        }

        @Override
        public void onResponse(Call<RootData> call, Response<RootData> response) {
            RootData body = response.isSuccessful() ? response.body() : null;
            // An unsuccessful response or a missing body becomes null, which onMixtapesLoaded
            // treats as a connection error.
            onMixtapesLoaded(activity, body != null ? body.getMixtapes() : null, isLoadingMore);
        }

        @Override
        public void onFailure(Call<RootData> call, Throwable t) {
            onMixtapesLoaded(activity, null, isLoadingMore);
        }
    }

    /** Searches inside the favorites as the text changes. */
    static class SearchQueryListener2 implements SearchView.OnQueryTextListener {

        private final MixtapesActivity activity;

        SearchQueryListener2(MixtapesActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting runs the same filtering as typing.
            return onQueryTextChange(query);
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // The header is cleared before each filter so an earlier empty-state image doesn't
            // stay above new matches.
            activity.showHeaderImage(0, "");
            activity.loadFavorites(newText);
            return true;
        }
    }
}
