/*
 * Shows the home screen: a paged grid of mixtapes, a navigation drawer with a profile header, and
 * a search box whose target type is picked from menu items. onCreate sets up the drawer,
 * preferences and grid, then requests the first page. MixtapesCallback passes the results to
 * addMixtapes or, on failure, hides loading and may show an error background. Scrolling to the end
 * and swipe-to-refresh both call loadMixtapes. The isLoading flag, shared with the listeners,
 * stops the scroll listener from starting a second request while one is running. The nested static
 * listeners hold the activity and call back into its package-level fields and methods.
 */
package galmerex.com.mixtapes.view;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import galmerex.com.mixtapes.android.SignInIntentService;
import galmerex.com.mixtapes.network.ApiClient;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.util.AppUtils;
import galmerex.com.mixtapes.component.SpacingItemDecoration;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Playlist;
import galmerex.com.mixtapes.model.api.RootData;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.view.adapter.MixtapesAdapter;

import io.realm.RealmList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    public static String TAG = HomeActivity.class.getSimpleName();

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.progress_bar)
    ContentLoadingProgressBar mProgressBar;

    @Bind(R.id.tv_no_mixtapes_found)
    TextView tvNoMixtapesFound;

    @Bind(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.iv_background)
    ImageView ivBackground;

    @Bind(R.id.tv_error_message)
    TextView tvErrorMessage;

    private CircleImageView profileImage;
    private TextView usernameText;
    private SearchView searchView;
    /**
     * These search type items are null until onCreateOptionsMenu runs, and the search listeners
     * read and toggle them after that.
     */
    MenuItem searchArtistItem, searchMixtapeItem, searchSongItem, searchDjItem;
    private AppPreferences prefs;
    MixtapesAdapter mixtapesAdapter;

    int itemCount, pageSize, lastPosition;
    /**
     * Set by the scroll and refresh listeners just before a request and cleared only in
     * hideLoading, which runs on both success and failure.
     */
    boolean isLoading = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initPrefs ends in updateUserProfile, which writes into the header views
        // that initDrawer looks up, and loadMixtapes reads the adapter's offset, so
        // initRecyclerView must run first.
        initDrawer();
        initPrefs();
        initRecyclerView();

        loadMixtapes(false, false, false);

        // Only a real account is sent to the sign-in service; the default user created by
        // saveDefaultUser carries the anonymous id and is skipped.
        if(getUserData() != null && !getUserData().getUserId().equals("anonymous_user_id")) {
            startSignInService(getUserData());
        }

        AppUtils.init(this);
        // With false, this clears the background image and hides the error text, so the screen
        // starts without the error state.
        updateBackground(false);
    }

    public void initPrefs() {
        prefs = new AppPreferences(this);
        // The defaults are written on first launch only; setting the flag makes later launches
        // skip them and keeps the stored user and settings intact.
        if(!prefs.isInitialized()) {
            prefs.setInitialized(true);
            saveDefaultSettings();
            saveDefaultUser();
        }

        updateUserProfile();
    }
    
    public void initDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);

        profileImage = (CircleImageView) headerView.findViewById(R.id.iv_thumbnail);
        usernameText = (TextView) headerView.findViewById(R.id.tv_name);

        final LinearLayout header = (LinearLayout) headerView.findViewById(R.id.header);
        // Tapping anywhere in the drawer header opens the sign-in screen.
        header.setOnClickListener(new HeaderClickListener(this));
    }
    
    public void initRecyclerView() {

        // The column count comes from an integer resource, so it can differ between device
        // configurations without code changes.
        int gridColumnCount =  getResources().getInteger(R.integer.mixtapes_grid_column_count);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, gridColumnCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        SpacingItemDecoration itemDecoration =
                new SpacingItemDecoration(this, R.dimen.item_mixtape_offset_decor);
        mRecyclerView.addItemDecoration(itemDecoration);

        // The adapter starts empty, and addMixtapes fills it when each response arrives.
        mixtapesAdapter = new MixtapesAdapter(this, new ArrayList<Mixtape>(), gson, mixtapeMapper, false);
        mRecyclerView.setAdapter(mixtapesAdapter);

        mRecyclerView.addOnScrollListener(new MixtapesScrollListener(this, gridLayoutManager));
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new MixtapesRefreshListener(this));
        swipeRefreshLayout.setEnabled(false);

    }

    /**
     * With error true, shows the empty-mixtape drawable and the connection error text. With false,
     * Glide loads null into the view and the text is hidden. The isFinishing check avoids starting
     * a load for an activity that is going away, and an exception thrown here is reported to
     * Crashlytics instead of crashing.
     */
    private void updateBackground(boolean error) {
        if(!isFinishing()) {
            try {
                Glide.with(getApplicationContext())
                        .load(error ? R.drawable.bg_empty_mixtape : null)
                        .into(ivBackground);
                String errorMessage = getString(R.string.error_connection);
                showErrorMessage(error, errorMessage);
            } catch(Exception ex) {
                Crashlytics.logException(new Throwable("is activity finishing fix not working"));
            }
        }
    }

    private void showErrorMessage(boolean show, String message) {
        tvErrorMessage.setText(message);
        tvErrorMessage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the API for 40 mixtapes from an offset. The offset is 0 when clearAdapter is set,
     * otherwise the adapter's own offset, so a refresh restarts at the first page. Example:
     * clearAdapter false and getOffset() returning 40 request items from 40 on. refresh and
     * showErrorNotification go to the callback, which uses them to replace or extend the list and
     * to decide whether a failure shows a toast.
     */
    public void loadMixtapes(final boolean refresh, boolean clearAdapter, final boolean showErrorNotification) {
        int offset = clearAdapter || mixtapesAdapter.getOffset() == 0 ? 0 : mixtapesAdapter.getOffset();
        ApiClient.getService().getMixtapes("YOUR_API_KEY", 40, offset).enqueue(new MixtapesCallback(this, refresh, showErrorNotification));


    }

    public void addMixtapes(List<Mixtape> newMixtapes, boolean swipeRefresh) {
        // A swipe refresh replaces the whole list; any other load appends the new page after the
        // existing items.
        if(swipeRefresh) {
            mixtapesAdapter.setMixtapes(newMixtapes);
        }
        else {
            mixtapesAdapter.addMixtapes(newMixtapes);
        }

        // add a load more item to the bottom when a full page of 40 mixtapes was returned
        if (newMixtapes.size() == 40) {
            Mixtape mixtape = new Mixtape();
            mixtape.setLoadMore(true);
            mixtapesAdapter.addMixtape(mixtape);
        }

        mixtapesAdapter.notifyDataSetChanged();
        // The empty message shows only when the adapter holds no items after this update,
        // load-more tile included.
        tvNoMixtapesFound.setVisibility(mixtapesAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        // Clearing isLoading here is what lets the scroll listener request the next page.
        hideLoading();
    }

    public void openMixtapesActivity(String type, String query) {
        // The search type is passed as both the screen title and the type, and the search flag
        // tells MixtapesActivity to run a query.
        Intent intent = new Intent(HomeActivity.this, MixtapesActivity.class);
        intent.putExtra(MixtapesActivity.EXTRA_IS_SEARCH, true);
        intent.putExtra(MixtapesActivity.EXTRA_TITLE, type);
        intent.putExtra(MixtapesActivity.EXTRA_TYPE, type);
        intent.putExtra(MixtapesActivity.EXTRA_SEARCH_STRING, query);
        startActivity(intent);
    }

    public void openTracksActivity(String type, String query) {
        // Track searches reuse MixtapesActivity's extra keys but set no search flag.
        Intent intent = new Intent(HomeActivity.this, TracksActivity.class);
        intent.putExtra(MixtapesActivity.EXTRA_TITLE, type);
        intent.putExtra(MixtapesActivity.EXTRA_TYPE, type);
        intent.putExtra(MixtapesActivity.EXTRA_SEARCH_STRING, query);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // Search Menu Options Setup START
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        searchArtistItem = menu.findItem(R.id.action_search_artist);
        searchMixtapeItem = menu.findItem(R.id.action_search_mixtape);
        searchSongItem = menu.findItem(R.id.action_search_song);
        searchDjItem = menu.findItem(R.id.action_search_dj);

        // hide the search type items
        searchArtistItem.setVisible(false);
        searchMixtapeItem.setVisible(false);
        searchSongItem.setVisible(false);
        searchDjItem.setVisible(false);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        // The artist hint matches SearchQueryTextListener's fallback, which searches artists when
        // no other type is checked.
        searchView.setQueryHint(getString(R.string.search_artist));
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchQueryTextListener(this));

        MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new SearchExpandListener(this));

        return true;
    }

    /**
     * Does nothing when there is no stored user. The anonymous user gets the bundled thumbnail and
     * others their profile picture. For the twitter provider an empty string replaces the last
     * name in the formatted name.
     */
    private void updateUserProfile() {
        User user = getUserData();
        if(user != null) {
            if(user.getUserId().equals("anonymous_user_id")) {
                Glide.with(getApplicationContext()).load(R.drawable.user_thumb_sm).into(profileImage);
            } else {
                Glide.with(getApplicationContext())
                        .load(user.getProfilePicture())
                        .into(profileImage);
            }

            usernameText.setText(
                    getString(R.string.username,
                            user.getFirstName(),
                            user.getProvider() != null && user.getProvider().equals("twitter") ? "" : user.getLastName())
            );
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Picking a type changes the hint and checks that item, and the checked item later decides
        // where a submitted query goes. Every id, matched or not, is then passed to the
        // superclass.
        switch(item.getItemId()) {
            case R.id.action_search_artist:
                searchView.setQueryHint(getString(R.string.search_artist));
                searchArtistItem.setChecked(true);
                break;
            case R.id.action_search_mixtape:
                searchView.setQueryHint(getString(R.string.search_mixtape));
                searchMixtapeItem.setChecked(true);
                break;
            case R.id.action_search_song:
                searchView.setQueryHint(getString(R.string.search_song));
                searchSongItem.setChecked(true);
                break;
            case R.id.action_search_dj:
                searchView.setQueryHint(getString(R.string.search_dj));
                searchDjItem.setChecked(true);
                break;
        }


        return super.onOptionsItemSelected(item);
    }
    // Search Menu Options Setup END

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each branch opens a separate screen. The drawer is closed for any item, even an
        // unmatched id, and true marks the item as handled.
        int id = item.getItemId();

        if (id == R.id.nav_favorites) {
            openFavorites();
        } else if (id == R.id.nav_playlist) {
            openPlaylist();
        } else if (id == R.id.nav_news) {
            openArticles();
        } else if (id == R.id.nav_subscriptions) {
            openSubscriptions();
        } else if (id == R.id.nav_settings) {
            openSettings();
        } else if (id == R.id.nav_help_info) {
            openInfoHelp();
        } else if (id == R.id.nav_social_networks) {
            openSocialNetworks();
        } else if(id == R.id.nav_radio) {
            openRadio();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void openRadio() {
        startActivity(new Intent(this, RadioActivity.class));
    }

    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void openInfoHelp() {
        startActivity(new Intent(this, InfoHelpActivity.class));
    }

    public void openSocialNetworks() {
        startActivity(new Intent(this, SocialNetworksActivity.class));
    }

    public void openSignIn() {
        startActivity(new Intent(this, SignInActivity.class));
    }

    public void openFavorites() {
        Intent intent = new Intent(HomeActivity.this, MixtapesActivity.class);
        intent.putExtra(MixtapesActivity.EXTRA_TITLE, getString(R.string.nav_favorites));
        intent.putExtra(MixtapesActivity.EXTRA_IS_FAVORITES, true);
        startActivity(intent);
    }

    public void openArticles() {
        startActivity(new Intent(this, com.GalmeRex.Mixtapes.NewsFeed.class));
    }

    public void openPlaylist() {
        startActivity(new Intent(this, PlaylistActivity.class));
    }

    public void openSubscriptions() {
        startActivity(new Intent(this, SubscriptionsActivity.class));
    }

    /**
     * Copies only the eight profile fields into a new User, so the JSON sent to
     * SignInIntentService carries no favorites or playlists.
     */
    public void startSignInService(User user) {
        User lightUser = new User();
        lightUser.setAge(user.getAge());
        lightUser.setEmail(user.getEmail());
        lightUser.setFirstName(user.getFirstName());
        lightUser.setLastName(user.getLastName());
        lightUser.setGender(user.getGender());
        lightUser.setProfilePicture(user.getProfilePicture());
        lightUser.setProvider(user.getProvider());
        lightUser.setUserId(user.getUserId());
        Intent intent = new Intent(HomeActivity.this, SignInIntentService.class);
        intent.putExtra(SignInIntentService.EXTRA_USER, gson.toJson(lightUser));
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the refresh, so each profile change updates the header once
        // even across several resumes.
        if(prefs.isProfileUpdated()) {
            prefs.setProfileUpdated(false);
            updateUserProfile();
        }
    }

    public void hideLoading() {
        // Hides both the progress bar and the swipe spinner, since either one may be showing
        // depending on how the load started.
        mProgressBar.hide();
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;
    }

    /** The settings' first values: notifications on, normal quality, internal storage. */
    public void saveDefaultSettings() {
        prefs.setImageQuality(0);
        prefs.setStorageLocation(0);
        prefs.setMixtapeNotificationEnabled(true);
        prefs.setAnnouncementNotificationEnabled(true);
        prefs.setNewsNotificationEnabled(true);
    }

    /** The anonymous user, signed in until someone signs in with an account. */
    public void saveDefaultUser() {
        // The "anonymous_user_id" id is what onCreate and updateUserProfile test to treat the user
        // as anonymous. The user is marked signed in with empty favorite and playlist lists and is
        // written to Realm in one transaction.
        User user = new User();
        user.setUserId("anonymous_user_id");
        user.setFirstName(getString(R.string.anonymous_user_name));
        user.setLastName("");
        user.setSignedIn(true);
        user.setFavoriteMixtapes(new RealmList<Mixtape>());
        user.setPlaylists(new RealmList<Playlist>());
        getRealm().beginTransaction();
        getRealm().copyToRealm(user);
        getRealm().commitTransaction();
    }

    static class HeaderClickListener implements View.OnClickListener {

        private final HomeActivity activity;

        HeaderClickListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openSignIn();
        }
    }

    /** Loads the next page once the load-more tile at the end of the grid comes into view. */
    static class MixtapesScrollListener extends RecyclerView.OnScrollListener {

        private final HomeActivity activity;
        private final GridLayoutManager layoutManager;

        MixtapesScrollListener(HomeActivity activity, GridLayoutManager layoutManager) {
            this.activity = activity;
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Both counts are refreshed on every scroll event before the check, and the activity
            // keeps them in its shared fields.
            activity.itemCount = layoutManager.getItemCount();
            activity.lastPosition = layoutManager.findLastVisibleItemPosition();
            // Loads when the last item, the load-more tile, is in view. Example: 41 items with
            // last visible position 40 gives 40 >= 40, so a request starts. isLoading is set first
            // so further scroll events skip the request until hideLoading runs.
            if (!activity.isLoading && activity.mixtapesAdapter.hasMore()
                    && activity.lastPosition >= activity.itemCount - 1) {
                activity.isLoading = true;
                activity.loadMixtapes(false, false, false);
            }
        }
    }

    /**
     * A pull to refresh reloads from offset 0, replaces the list, and shows a toast if it fails.
     * It does not check isLoading first.
     */
    static class MixtapesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        private final HomeActivity activity;

        MixtapesRefreshListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            activity.isLoading = true;
            activity.loadMixtapes(true, true, true);
        }
    }

    /**
     * Carries the refresh and toast flags chosen in loadMixtapes, so each request's response is
     * handled the way its caller asked.
     */
    static class MixtapesCallback implements Callback<RootData> {

        private final HomeActivity activity;
        private final boolean refresh;
        private final boolean showErrorNotification;

        MixtapesCallback(HomeActivity activity, boolean refresh, boolean showErrorNotification) {
            this.activity = activity;
            this.refresh = refresh;
            this.showErrorNotification = showErrorNotification;
        }

        @Override
        public void onResponse(Call<RootData> call, Response<RootData> response) {
            // Responses can arrive after the screen closes, so a finishing activity is left
            // untouched.
            if (activity.isFinishing()) return;
            // Success needs a 2xx status, a body and a non-null list. Anything else goes to
            // onFailure with the HTTP code, so one path handles both network and server errors.
            if (response.isSuccessful() && response.body() != null && response.body().getMixtapes() != null) {
                activity.addMixtapes(response.body().getMixtapes(), refresh);
            } else {
                onFailure(call, new Exception("HTTP " + response.code()));
            }
        }

        @Override
        public void onFailure(Call<RootData> call, Throwable t) {
            if (activity.isFinishing()) return;
            activity.hideLoading();
            // The error background appears only when nothing is listed, so a failed next-page load
            // keeps the existing grid visible.
            if (activity.mixtapesAdapter.getItemCount() == 0) activity.updateBackground(true);
            if (showErrorNotification) {
                Toast.makeText(activity, activity.getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Searches by the checked type: songs in TracksActivity, the others in MixtapesActivity. */
    static class SearchQueryTextListener implements SearchView.OnQueryTextListener {

        private final HomeActivity activity;

        SearchQueryTextListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Checked in order song, mixtape, DJ; if none is checked, the query searches artists.
            // Returning true marks the submit as handled.
            if (activity.searchSongItem.isChecked()) {
                activity.openTracksActivity(Track.TYPE_TRACK, query);
            } else if (activity.searchMixtapeItem.isChecked()) {
                activity.openMixtapesActivity(Mixtape.TYPE_MIXTAPE, query);
            } else if (activity.searchDjItem.isChecked()) {
                activity.openMixtapesActivity(Mixtape.TYPE_DJ, query);
            } else {
                activity.openMixtapesActivity(Mixtape.TYPE_ARTIST, query);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling; nothing runs
            // until submit.
            return false;
        }
    }

    /** The search type items show while the search box is open. */
    static class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {

        private final HomeActivity activity;

        SearchExpandListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            setTypesVisible(true);
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            setTypesVisible(false);
            return true;
        }

        private void setTypesVisible(boolean visible) {
            activity.searchArtistItem.setVisible(visible);
            activity.searchMixtapeItem.setVisible(visible);
            activity.searchSongItem.setVisible(visible);
            activity.searchDjItem.setVisible(visible);
        }
    }
}
