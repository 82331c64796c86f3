/*
 * Home screen with a navigation drawer, a category list and a pager of featured mixtapes, both
 * loaded by one API call. The search box's type is picked from the menu. onCreate wires the drawer
 * and header, prepares the list and starts fetchCategories. On first launch it also stores default
 * settings and an anonymous user. CategoriesCallback fills the list and the pager later on the
 * main thread. The four search-type menu items are shared state: SearchExpandListener2 shows them
 * only while search is open, and SearchQueryListener3 reads their checked state to choose where a
 * query goes.
 */
package galmerex.com.mixtapes.view;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.GalmeRex.Mixtapes.R;
import com.viewpagerindicator.CirclePageIndicator;

import galmerex.com.mixtapes.network.ApiClient;
import galmerex.com.mixtapes.component.PagerContainer;
import galmerex.com.mixtapes.component.WrappingLinearLayoutManager;
import galmerex.com.mixtapes.model.api.Category;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Playlist;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.view.adapter.CategoriesAdapter;
import galmerex.com.mixtapes.view.adapter.MixtapesPagerAdapter;

import io.realm.RealmList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag used by CategoriesCallback.
     */
    public static String TAG = CategoriesActivity.class.getSimpleName();

    /**
     * Package-private so the generated CategoriesActivity$$ViewBinder in the same package can
     * assign them directly; each id must exist in the layout or binding throws.
     */
    @Bind(R.id.pager_container)  PagerContainer mContainer;
    @Bind(R.id.indicator)        CirclePageIndicator mIndicator;
    @Bind(R.id.recyclerView)      RecyclerView mRecyclerView;
    @Bind(R.id.progress_bar)      ContentLoadingProgressBar mProgressBar;

    /**
     * The drawer header's name line, set in onCreate and written by refreshUserName.
     */
    private TextView userNameView;

    /**
     * Assigned in onCreateOptionsMenu, so onOptionsItemSelected relies on the menu already being
     * created.
     */
    private SearchView searchView;

    /**
     * Created in onCreate, which the lifecycle runs before onResume reads it.
     */
    private AppPreferences session;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_categories;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon on the toolbar, so it comes after setSupportActionBar.
        // syncState makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The first header view holds both the name text and the clickable header area.
        View header = navigationView.getHeaderView(0);

        userNameView = (TextView) header.findViewById(R.id.tv_name);
        ((LinearLayout) header.findViewById(R.id.header)).setOnClickListener(new HeaderClickListener(this));

        mRecyclerView.setLayoutManager(new WrappingLinearLayoutManager(this));
        // Nested scrolling is off, so this list does not pass its scrolls to a scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        // Asynchronous: the progress bar shows now, and the data arrives later in
        // CategoriesCallback.
        fetchCategories();

        // first launch only
        session = new AppPreferences(this);
        // The flag is set before the setup runs, so if setup throws it is still not retried on the
        // next launch.
        if (!session.isInitialized()) {
            session.setInitialized(true);
            runFirstLaunchSetup();
            // This runs before refreshUserName below, so the anonymous user exists by the time the
            // header name is filled on first launch.
            completeFirstLaunchSetup();
        }

        //set the username
        refreshUserName();

    }

    private void showMixtapes(List<Mixtape> mixtapes) {
        mContainer = (PagerContainer) findViewById(R.id.pager_container);
        ViewPager viewPager = mContainer.getViewPager();
        MixtapesPagerAdapter adapter = new MixtapesPagerAdapter(this, mixtapes, mImageLoader);
        viewPager.setAdapter(adapter);
        // Keeps every page alive. For example, 6 mixtapes gives a limit of 6 on each side, so no
        // page is rebuilt while swiping.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setPageMargin(15);
        // With clipping off and a 15-pixel margin, the neighbouring pages can be drawn beside the
        // current one.
        viewPager.setClipChildren(false);
        // Opens on the second page so a page shows on each side. With a single mixtape, ViewPager
        // clamps this to index 0.
        viewPager.setCurrentItem(1);
        // Comes after setAdapter, because CirclePageIndicator rejects a pager that has no adapter.
        mIndicator.setViewPager(viewPager);
    }

    public void showCategories(List<Category> list) {
        // A new adapter replaces the old one on each call.
        CategoriesAdapter genreAdapter = new CategoriesAdapter(this, list, mImageLoader);
        mRecyclerView.setAdapter(genreAdapter);
    }

    public void fetchCategories() {
        mProgressBar.show();

        ApiClient.getService()
                .getCategories("YOUR_API_KEY")
                .enqueue(new CategoriesCallback(this));
    }

    /**
     * Opens MixtapesActivity in category mode with the category as its title; only the title and
     * flag go into the intent.
     */
    public void openMixtapes(String category, String url) {
        Intent intent = new Intent(this, MixtapesActivity.class);
        intent.putExtra(MixtapesActivity.EXTRA_IS_CATEGORY, true);
        intent.putExtra(MixtapesActivity.EXTRA_TITLE,category);
        startActivity(intent);
    }

     /**
      * Passes both the category and its URL on to TracksActivity.
      */
     public void openTracks(String category, String url) {
     Intent intent = new Intent(this,TracksActivity.class);
     intent.putExtra(TracksActivity.EXTRA_CATEGORY,category);
     intent.putExtra(TracksActivity.EXTRA_URL,url);
     startActivity(intent);
     }

  // ************* Navigation Drawer *******************************************************************

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // menu
    MenuItem artistSearchItem, mixtapeSearchItem, songSearchItem, djSearchItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        artistSearchItem = menu.findItem(R.id.action_search_artist);
        mixtapeSearchItem = menu.findItem(R.id.action_search_mixtape);
        songSearchItem = menu.findItem(R.id.action_search_song);
        djSearchItem = menu.findItem(R.id.action_search_dj);

        // Hidden until the search box expands; see SearchExpandListener2.
        artistSearchItem.setVisible(false);
        mixtapeSearchItem.setVisible(false);
        songSearchItem.setVisible(false);
        djSearchItem.setVisible(false);

        // Search for artist by default
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        // The artist hint matches the fallback type SearchQueryListener3 uses when no type item is
        // checked.
        searchView.setQueryHint(getString(R.string.search_artist));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Points the SearchView at this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchQueryListener3(this));

        // The expand listener is set on the search menu item, not on the SearchView, so it sees
        // the item open and close.
        MenuItemCompat.setOnActionExpandListener(menuItem, new SearchExpandListener2(this));
        return true;
    }

    private void refreshUserName() {
        User userAccount = getUserData();
        // When no user is stored, the header keeps whatever text it already has.
        if(userAccount != null) {
            if(userAccount.getUserId().equals("anonymous_user_id")) {
            }

            // The username string takes the first and last name. The anonymous user has an empty
            // last name, so only its first name shows.
            userNameView.setText(getString(R.string.username,
                    userAccount.getFirstName(),
                    userAccount.getLastName()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each type item updates the hint and checks itself. Every item, including these, still
        // goes on to super for its return value.
        switch (item.getItemId()) {
            case R.id.action_search_artist:
                searchView.setQueryHint(getString(R.string.search_artist));
                artistSearchItem.setChecked(true);
                break;

            case R.id.action_search_mixtape:
                searchView.setQueryHint(getString(R.string.search_mixtape));
                mixtapeSearchItem.setChecked(true);
                break;

            case R.id.action_search_song:
                searchView.setQueryHint(getString(R.string.search_song));
                songSearchItem.setChecked(true);
                break;

            case R.id.action_search_dj:
                searchView.setQueryHint(getString(R.string.search_dj));
                djSearchItem.setChecked(true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Any drawer item, including unmatched ones, closes the drawer and returns true so the
        // selection is shown.
        if (id == R.id.nav_favorites) {
            openFavorites();

        } else if (id == R.id.nav_playlist) {
            openPlaylist();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void openSignIn() {
        Intent intent = new Intent(this,SignInActivity.class);
        startActivity(intent);
    }

    public void openFavorites() {
        Intent intent = new Intent(this,MixtapesActivity.class);
        intent.putExtra(MixtapesActivity.EXTRA_TITLE,getString(R.string.nav_favorites));
        // The favorites flag tells MixtapesActivity which list to show under the favorites title.
        intent.putExtra(MixtapesActivity.EXTRA_IS_FAVORITES,true);
        startActivity(intent);
    }

    public void openPlaylist() {
        Intent intent = new Intent(this,PlaylistActivity.class);
        startActivity(intent);
    }


    // ****************** Events *******************************************************************

    public void browseAll(View view) {
        Intent intent = new Intent(this,MixtapesActivity.class);
        intent.putExtra(MixtapesActivity.EXTRA_TITLE,getString(R.string.browse_all));
        intent.putExtra(MixtapesActivity.EXTRA_IS_BROWSE_ALL,true);
        startActivity(intent);
    }

    public void hotAllTime(View view) {
        // Passes only a title, with no mode flag, unlike browseAll.
        Intent intent = new Intent(this,MixtapesActivity.class);
        intent.putExtra(MixtapesActivity.EXTRA_TITLE,getString(R.string.hot_all_time));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before refreshing, so each profile change refreshes the name on one
        // resume only.
        if (session.isProfileUpdated()) {
            session.setProfileUpdated(false);
            refreshUserName();
        }
    }

    /** The settings' first values: notifications on, normal quality, internal storage. */
    private void runFirstLaunchSetup() {
        session.setImageQuality(0);
        session.setStorageLocation(0);
        session.setMixtapeNotificationEnabled(true);
        session.setAnnouncementNotificationEnabled(true);
        session.setNewsNotificationEnabled(true);
    }

    /** The anonymous user, signed in until someone signs in with an account. */
    private void completeFirstLaunchSetup() {
        // The id "anonymous_user_id" is the value CommentsActivity.isAnonymousUser and
        // refreshUserName compare against. The empty RealmLists make favorites and playlists start
        // empty rather than null.
        User user = new User();
        user.setUserId("anonymous_user_id");
        user.setFirstName(getString(R.string.anonymous_user_name));
        user.setLastName("");
        user.setSignedIn(true);
        user.setFavoriteMixtapes(new RealmList<Mixtape>());
        user.setPlaylists(new RealmList<Playlist>());
        // Realm allows copyToRealm only inside a write transaction, so the copy is wrapped in
        // begin and commit.
        getRealm().beginTransaction();
        getRealm().copyToRealm(user);
        getRealm().commitTransaction();
    }

    static class HeaderClickListener implements View.OnClickListener {

        private final CategoriesActivity activity;

        HeaderClickListener(CategoriesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // A click on the drawer header always opens sign-in, whoever is signed in.
            activity.openSignIn();
        }
    }

    /** Fills the list with every category and the featured pager with the first category's mixtapes. */
    static class CategoriesCallback implements Callback<List<Category>> {

        private final CategoriesActivity activity;

        CategoriesCallback(CategoriesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
            // A response that lands after the activity started finishing is dropped without
            // touching its views.
            if (activity.isFinishing()) return;
            // Hidden before the success check, so the spinner stops on error responses too.
            activity.mProgressBar.hide();
            List<Category> categories = response.body();
            if (response.isSuccessful() && categories != null) {
                activity.showCategories(categories);
                // The pager is filled only when a first category exists and has mixtapes. An empty
                // list leaves the pager empty.
                if (!categories.isEmpty() && categories.get(0).getMixtapes() != null) {
                    activity.showMixtapes(categories.get(0).getMixtapes());
                }
            } else {
                // Covers both a non-2xx status and a successful response with no body.
                Log.e(TAG, "categories: HTTP " + response.code());
            }
        }

        @Override
        public void onFailure(Call<List<Category>> call, Throwable t) {
            if (activity.isFinishing()) return;
            activity.mProgressBar.hide();
            // Network or parsing failures are logged; nothing is shown to the user.
            Log.e(TAG, "categories", t);
        }
    }

    /** Searches by the checked type: songs in TracksActivity, the others in MixtapesActivity. */
    static class SearchQueryListener3 implements SearchView.OnQueryTextListener {

        private final CategoriesActivity activity;

        SearchQueryListener3(CategoriesActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            String type;
            // Checks run in the order song, mixtape, DJ. If none is checked, for example before
            // the user picks a type, artist is used.
            if (activity.songSearchItem.isChecked()) type = Track.TYPE_TRACK;
            else if (activity.mixtapeSearchItem.isChecked()) type = Mixtape.TYPE_MIXTAPE;
            else if (activity.djSearchItem.isChecked()) type = Mixtape.TYPE_DJ;
            else type = Mixtape.TYPE_ARTIST;

            Intent intent;
            // Song searches go to TracksActivity without EXTRA_IS_SEARCH; all other types go to
            // MixtapesActivity flagged as a search.
            if (type.equals(Track.TYPE_TRACK)) {
                intent = new Intent(activity, TracksActivity.class);
            } else {
                intent = new Intent(activity, MixtapesActivity.class);
                intent.putExtra(MixtapesActivity.EXTRA_IS_SEARCH, true);
            }
            // TracksActivity also receives MixtapesActivity's extra keys, and the type string
            // doubles as the title.
            intent.putExtra(MixtapesActivity.EXTRA_TITLE, type);
            intent.putExtra(MixtapesActivity.EXTRA_TYPE, type);
            intent.putExtra(MixtapesActivity.EXTRA_SEARCH_STRING, query);
            activity.startActivity(intent);
            // Returning true tells SearchView the submit was handled, so it skips its own default
            // search action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to SearchView's default handling.
            return false;
        }
    }

    /** The search type items show while the search box is open. */
    static class SearchExpandListener2 implements MenuItemCompat.OnActionExpandListener {

        private final CategoriesActivity activity;

        SearchExpandListener2(CategoriesActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            setTypesVisible(true);
            // Returning true lets the item actually expand; the same holds for collapse below.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            setTypesVisible(false);
            return true;
        }

        private void setTypesVisible(boolean visible) {
            activity.artistSearchItem.setVisible(visible);
            activity.mixtapeSearchItem.setVisible(visible);
            activity.songSearchItem.setVisible(visible);
            activity.djSearchItem.setVisible(visible);
        }
    }
}
