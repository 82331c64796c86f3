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

import galmerex.com.mixtapes.network.ApiClient;
import galmerex.com.mixtapes.util.AppUtils;
import galmerex.com.mixtapes.component.SpacingItemDecoration;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.ParamRoot;
import galmerex.com.mixtapes.view.adapter.MixtapesAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list screen serving favorites, search results or browse-all, chosen by boolean intent
 * extras.
 */
public class MixtapesActivity extends BaseActivity {

    public static String extraTitle = "extra_title";
    public static String extraType = "extra_type";
    public static String extraQuery = "extra_query";
    public static String extraIsBrowseAll = "extra_is_browse_all";
    public static String extraIsFavorites = "extra_is_favorites";
    public static String extraIsSearch = "extra_is_search";

    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.progress_bar) ContentLoadingProgressBar mProgressBar;
    @Bind(R.id.iv_background) ImageView ivBackground;
    @Bind(R.id.tv_error_message) TextView tvErrorMessage;

    int totalCount;
    int pageIndex;
    int lastPosition;
    boolean isLoading = false;
    boolean isFavorites;
    MixtapesAdapter adapter;

    @Override protected int getLayoutId() {return R.layout.activity_mixtapes;}

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews sets isFavorites, so it must run before the branch below.
        setupViews();
        // fetch data
        if (isFavorites) {
            // Favorites are local and load at once, so the progress bar is hidden right away. The
            // empty string is passed as the query.
            loadFavorites("");
            mProgressBar.hide();
        }
        else loadMixtapes(false);
    }

    private void showHeaderImage(int imageRes, String message) {
        if (isFinishing()) return;
        // An id of 0 means no image and is passed as null, so resource id 0 is never requested.
        Integer imageResource = imageRes == 0 ? null : imageRes;
        Glide.with(this).load(imageResource).into(ivBackground);
        tvErrorMessage.setText(message);
    }

    private void setupViews() {
        if (actionBar != null) {
            actionBar.setTitle(getIntent().getStringExtra(extraTitle));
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
        isFavorites = getIntent().getBooleanExtra(extraIsFavorites, false);
        // The adapter starts empty. Each load either replaces or appends its items.
        adapter = new MixtapesAdapter(this, new ArrayList<>(), gson, mixtapeMapper, isFavorites);
        mRecyclerView.setAdapter(adapter);
        // Paging is driven by this listener using the same layout manager.
        mRecyclerView.addOnScrollListener(new MixtapesScrollListener(this, layoutManager));
    }

    public void loadFavorites(String query) {
        List favorites = findFavorites(query);
        String json = gson.toJson(mixtapeMapper.transform(favorites));
        // The mapper output is converted to List<Mixtape> by passing it through JSON.
        List<Mixtape> mixtapeList = gson.fromJson(json, new MixtapesTypeToken(this).getType());
        showMixtapes(mixtapeList, false);
        // An empty favorites list shows the empty-state image and message instead.
        if (mixtapeList.size() <= 0) showHeaderImage(R.drawable.bg_empty_favorites,
            getString(R.string.start_favoriting));
    }

    public void loadMixtapes(boolean loadingMore) {
        boolean isSearch = getIntent().getBooleanExtra(extraIsSearch, false);
        boolean isBrowseAll = getIntent().getBooleanExtra(extraIsBrowseAll, false);
        if (isSearch) {
            String extraQuery = getIntent().getStringExtra(MixtapesActivity.extraQuery);
            String extraType = getIntent().getStringExtra(MixtapesActivity.extraType);
            searchMixtapes(extraQuery, extraType, loadingMore);
        } else if (isBrowseAll) browseAllMixtapes(loadingMore);
    }

    /**
     * Page size is 40. A full page gets a load-more placeholder item at the end, so a last page of
     * exactly 40 gets one too. Favorites never get one.
     */
    public void showMixtapes(List<Mixtape> mixtapes, boolean isLoadingMore) {
        if (isLoadingMore) adapter.addMixtapes(mixtapes);
        else adapter.setMixtapes(mixtapes);
        if (mixtapes.size() == 40 && !isFavorites) {
            Mixtape mixtape = new Mixtape();
            mixtape.setLoadMore(true);
            adapter.addMixtape(mixtape);
        }
        adapter.notifyDataSetChanged();
    }

    public void searchMixtapes(String query, String type, boolean isLoadingMore) {
        String apiJson = AppUtils.readJson(this, "search");
        ParamRoot paramRoot = gson.fromJson(apiJson, ParamRoot.class);
        // The params are positional: 0 query, 1 type, 2 offset, 3 page size. The "search" template
        // must hold at least four.
        paramRoot.getParams().get(0).setValue(query);
        paramRoot.getParams().get(1).setValue(type);
        paramRoot.getParams().get(2).setValue(String.valueOf(adapter.getOffset() != 0 ? adapter.getOffset() : 0));
        paramRoot.getParams().get(3).setValue(String.valueOf(40));
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), new Gson().toJson(paramRoot));
        ApiClient.getService()
            .searchMixtapes("YOUR_API_SECRET", body)
            .enqueue(new FavoritesCallback(this, isLoadingMore));
    }

    public void browseAllMixtapes(boolean isLoadingMore) {
        int targetId = adapter.getOffset() != 0 ? adapter.getOffset() : 0;
        ApiClient.getService()
            .getMixtapes("YOUR_API_SECRET", 40, targetId).enqueue(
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
        // The search item is shown only on the favorites screen.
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
        if (isFavorites) resumeFavoritesScreen();
        else resumeScreen();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
    }
}
