/*
 * Drives the app's screens under Robolectric against the local server, following the intents the
 * app itself starts. openHome starts the server, resets the process-wide state (Realm sign-ins,
 * the Google account, the last location), builds Home and waits for its first page. Screens opened
 * through open are collected in the static opened list and destroyed after each test, and the
 * server is started and state reset again. The helpers next, open and run consume Robolectric's
 * recorded activity and service starts. row lays out a RecyclerView so its scroll listeners fire
 * and paging happens as it does for a user.
 */
package galmerex.com.mixtapes.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.NewsFeed;
import com.GalmeRex.Mixtapes.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.plus.model.people.Person;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmerex.com.mixtapes.android.IabQueryInventoryIntentService;
import galmerex.com.mixtapes.android.MusicPlayerService;
import galmerex.com.mixtapes.android.SignInIntentService;
import galmerex.com.mixtapes.android.gcm.FcmMessageHandler;
import galmerex.com.mixtapes.android.gcm.SubscribeIntentService;
import galmerex.com.mixtapes.model.Subscription;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.model.stat.Stream;
import galmerex.com.mixtapes.util.AppPreferences;
import io.realm.Realm;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static galmerex.com.mixtapes.view.Screens.until;
import static org.robolectric.Shadows.shadowOf;

/** The start, Home, what BaseActivity gives every screen, and from Home on: mixtapes, songs, playlists, comments. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ActivityController<HomeActivity> controller;
    /**
     * Static because the static helpers open and run fill it; restart destroys its screens and
     * empties it after every test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        // The order matters: the server must be up and the sign-ins cleared before Home starts, or
        // Home would sign in a user left over from an earlier test.
        server = LocalServer.start();
        reset();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Tests begin only once the first page of mixtapes has been loaded into the grid.
        until(() -> home.mixtapesAdapter.getItemCount() > 0);
    }

    @After
    public void restart() {
        // screens left open would go on hearing the app's events in later tests
        for (ActivityController<?> screen : opened) screen.destroy();
        opened.clear();
        // Started again because a test may have stopped it, as the offline test does.
        LocalServer.start();
        reset();
    }

    /** The intent of the activity the app started last, checked to open cls. */
    private static Intent next(Class<?> cls) {
        // Consumes one recorded activity start and fails unless it opens cls.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the app started last, with the app's intent. */
    private static <T extends Activity> T open(Class<T> cls) {
        // The screen is built from the app's own intent, so its extras are the ones the app really
        // sends.
        ActivityController<T> screen = Robolectric.buildActivity(cls, next(cls)).setup();
        opened.add(screen);
        return screen.get();
    }

    /** Runs the service of that class the app started last (others started before it passed over). */
    private static void run(Class<? extends android.app.Service> cls) {
        Intent intent;
        do {
            // Service starts of other classes are passed over and dropped from the record.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(cls.getName()));
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** Scrolls the list to that row as a user would (its scroll listeners hear of it) and gives the row's view. */
    private static View row(RecyclerView list, int position) {
        // Robolectric draws nothing, so the list is measured and laid out at a fixed 320×2000;
        // that binds the row's holder, which would otherwise be null, and lets scroll listeners
        // ask for the next page.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Realm's store and the stand-ins live as long as the process: no user signed in, no account, no location. */
    private static void reset() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Every stored user is marked signed out, so Home signs in the anonymous user again.
        for (User user : realm.where(User.class).findAll()) user.setSignedIn(false);
        realm.commitTransaction();
        Auth.setAccount(null, null);
        FusedLocationProviderApi.setLastLocation(null);
    }

    /** Signs in from the sign-in screen with a Google account, as a user picking it would. */
    private static void signIn(SignInActivity signIn, String id, String first, String last) throws Exception {
        // The account and profile the sign-in flow will read, with the id the test waits for at
        // the end.
        Auth.setAccount(new GoogleSignInAccount(first + "@mail.example"),
                new Person(id, first, last, Person.Gender.MALE, "http://music-host.example/users/" + id + ".jpg"));
        signIn.findViewById(R.id.btn_google_plus).performClick();
        // Answers the Google sign-in request with RESULT_OK, as the account picker would.
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // SignInIntentService only records the start, so it is run here to complete sign-in.
        run(SignInIntentService.class);
        until(() -> id.equals(signIn.getSignedInUser().getUserId()));
    }

    /** A mixtape from the grid's tile (0: the newest, 145; 1: 144), once its tracks came. */
    private MixtapeActivity openTile(int tile) throws Exception {
        row(home.mRecyclerView, tile).performClick();
        MixtapeActivity mixtape = open(MixtapeActivity.class);
        // Waits for the tracks, which the screen loads after it opens.
        until(() -> mixtape.getMixtape().getTracks().size() > 0);
        return mixtape;
    }

    private NavigationView drawer() {
        return (NavigationView) home.findViewById(R.id.nav_view);
    }

    private void drawer(int item) {
        // Runs the item's action as a tap would.
        drawer().getMenu().performIdentifierAction(item, 0);
    }

    private String header() {
        // Trimmed because the header text can carry surrounding whitespace.
        return text(drawer().getHeaderView(0), R.id.tv_name).trim();
    }

    private static String text(View view, int id) {
        return text((TextView) view.findViewById(id));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper runs the work the click posts, such as closing the dialog and starting the
        // next screen.
        ShadowLooper.idleMainLooper();
    }

    /** The services started: a topic subscription by its topic, others by class. */
    private List<String> started() {
        List<String> started = new ArrayList<>();
        // Drains every recorded service start, naming topic subscriptions by topic and all other
        // starts by class.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(s.getBooleanExtra(SubscribeIntentService.subscribeExtra, false)
                    ? s.getStringExtra(SubscribeIntentService.topicExtra) : s.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void firstLaunchSubscribesTheFourTopicsAndTheIntroOpensHomeOrWithoutItTheWalkThrough() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String billing = IabQueryInventoryIntentService.class.getName();
        // A first start subscribes the four topics in this order and then queries billing
        // inventory.
        assertEquals(Arrays.asList(str(R.string.gcm_topic_mixtape), str(R.string.gcm_topic_announcement),
                str(R.string.gcm_topic_others), str(R.string.gcm_topic_news), billing), started());
        // no native GIF player here: the intro can't play
        next(WalkThroughActivity.class);
        assertTrue(splash.isFinishing());

        // A later start subscribes nothing and only queries billing again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(Arrays.asList(billing), started());
        next(WalkThroughActivity.class);
        // as the GIF does when the intro ends
        SplashActivity playing = Robolectric.buildActivity(SplashActivity.class).get();
        playing.onAnimationCompleted(1);
        next(HomeActivity.class);
        assertTrue(playing.isFinishing());
    }

    @Test
    public void walkThroughShowsOnceThenHome() {
        WalkThroughActivity first = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        first.findViewById(R.id.btn_get_started).performClick();
        next(HomeActivity.class);
        assertTrue(first.isFinishing());

        // After the first time, the walk-through goes straight to Home without setting its layout,
        // so the button is absent.
        WalkThroughActivity again = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        next(HomeActivity.class);
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.btn_get_started));
    }

    @Test
    public void firstLaunchOnlySavesDefaultsAndTheAnonymousUser() {
        // A first start saves the anonymous user with no favourites and no playlists.
        User user = home.getUserData();
        assertEquals("anonymous_user_id", user.getUserId());
        assertTrue(user.getFavoriteMixtapes().isEmpty() && user.getPlaylists().isEmpty());
        assertEquals(str(R.string.anonymous_user_name), header());
        AppPreferences prefs = new AppPreferences(app);
        assertTrue(prefs.isInitialized() && prefs.isMixtapeNotificationEnabled() && prefs.isNewsNotificationEnabled());

        // A second start of Home must keep saved settings and must not add another signed-in user.
        prefs.setImageQuality(1);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(1, prefs.getImageQuality());
        assertEquals(1, home.getRealm().where(User.class).equalTo("signedIn", true).findAll().size());
    }

    @Test
    public void gridShowsFortyALoadMoreTileThenTheNextPage() throws Exception {
        // 40 mixtapes plus the load-more tile.
        assertEquals(41, home.mixtapesAdapter.getItemCount());
        assertTrue(home.mixtapesAdapter.hasMore());
        // Scrolling to the tile loads the next page: 45 mixtapes in all, with no tile left.
        row(home.mRecyclerView, 40);
        until(() -> !home.mixtapesAdapter.hasMore());
        assertEquals(45, home.mixtapesAdapter.getItemCount());
        assertEquals(View.GONE, home.tvNoMixtapesFound.getVisibility());
        // the oldest last: the second page started at 40
        assertEquals("Harbor Lights", text(row(home.mRecyclerView, 44), R.id.tv_title));
    }

    @Test
    public void drawerItemsAndHeaderOpenTheirScreens() {
        // Items and screens are paired by index, so the two arrays must stay in the same order.
        int[] items = {R.id.nav_favorites, R.id.nav_playlist, R.id.nav_news, R.id.nav_radio, R.id.nav_subscriptions,
                R.id.nav_settings, R.id.nav_help_info, R.id.nav_social_networks};
        Class<?>[] screens = {MixtapesActivity.class, PlaylistActivity.class, NewsFeed.class, RadioActivity.class,
                SubscriptionsActivity.class, SettingsActivity.class, InfoHelpActivity.class, SocialNetworksActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer(items[i]);
            next(screens[i]);
        }
        drawer().getHeaderView(0).findViewById(R.id.header).performClick();
        next(SignInActivity.class);
    }

    @Test
    public void bannerShowsOnlyUnpaidAndTheLocationIsReadOnlyWhenAllowed() {
        Location here = new Location("gps");
        FusedLocationProviderApi.setLastLocation(here);
        // Without the location permission the last location is never read and stays null; once
        // granted, the same object is taken.
        assertNull(Robolectric.buildActivity(HomeActivity.class).setup().get().lastLocation);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertSame(here, Robolectric.buildActivity(HomeActivity.class).setup().get().lastLocation);

        drawer(R.id.nav_favorites);
        // The ad banner shows until a premium subscription is saved in the preferences.
        assertEquals(View.VISIBLE, open(MixtapesActivity.class).adView.getVisibility());
        Subscription premium = new Subscription();
        premium.setPremium(true);
        new AppPreferences(app).setSubscription(premium);
        drawer(R.id.nav_favorites);
        assertEquals(View.GONE, open(MixtapesActivity.class).adView.getVisibility());
    }

    @Test
    public void mixtapeShowsDetailsAndLargerCountsOpensDownloadAndPlayerAndIsFavouritedOnce() throws Exception {
        Realm realm = home.getRealm();
        // A local stream count of 5000 for album 144; the screen shows it as 5K.
        Stream stream = new Stream();
        stream.setAlbumId(144);
        stream.setCount(5000);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(stream);
        realm.commitTransaction();

        MixtapeActivity mixtape = openTile(1);
        assertEquals("Bishop Larue", text(mixtape.tvArtist));
        assertTrue(text(mixtape.tvHostedBy).startsWith("Hosted by DJ Halcyon · "));
        assertTrue(text(mixtape.tvStreams).endsWith(" 5K"));
        // The download count, 37, comes from the server.
        assertTrue(text(mixtape.tvDownloads).endsWith(" 37"));
        assertEquals(View.VISIBLE, mixtape.fabDownload.getVisibility());
        mixtape.fabDownload.performClick();
        // The download screen gets the mixtape as JSON with all three of its tracks.
        String sent = next(DownloadMixtapeActivity.class).getStringExtra(DownloadMixtapeActivity.EXTRA_MIXTAPE);
        assertEquals(3, mixtape.gson.fromJson(sent, Mixtape.class).getTracks().size());
        row(mixtape.recyclerView, 2).performClick();
        // The player gets the position of the tapped row.
        assertEquals(2, next(MusicPlayerActivity.class).getIntExtra(MusicPlayerActivity.EXTRA_SELECTED_TRACK_POSITION, -1));

        MenuBuilder menu = new MenuBuilder(mixtape);
        mixtape.onCreateOptionsMenu(menu);
        mixtape.onOptionsItemSelected(menu.findItem(R.id.action_favorite));
        assertEquals(str(R.string.added_to_favorites), ShadowToast.getTextOfLatestToast());
        // A second tap does not add the mixtape again; it shows the already-added toast.
        mixtape.onOptionsItemSelected(menu.findItem(R.id.action_favorite));
        assertEquals(str(R.string.already_added_to_favorites), ShadowToast.getTextOfLatestToast());
        drawer(R.id.nav_favorites);
        MixtapesActivity favourites = open(MixtapesActivity.class);
        assertEquals(1, favourites.adapter.getItemCount());
        assertEquals("Revival", text(row(favourites.mRecyclerView, 0), R.id.tv_title));
        menu = new MenuBuilder(favourites);
        favourites.onCreateOptionsMenu(menu);
        ((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setQuery("Harbor", false);
        assertEquals(0, favourites.adapter.getItemCount());
        assertEquals(str(R.string.start_favoriting), text(favourites.tvErrorMessage));
    }

    @Test
    public void withoutTheServerHomeShowsTheErrorAndANotifiedMixtapeNoDownloadThenBackGoesHome() throws Exception {
        // With the server stopped, Home's request fails, so it shows the connection error and no
        // mixtapes.
        server.stop();
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until(() -> offline.tvErrorMessage.getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.error_connection), text(offline.tvErrorMessage));
        assertEquals(0, offline.mixtapesAdapter.getItemCount());

        Map<String, String> data = new HashMap<>();
        data.put("title", "New");
        data.put("message", "Out now");
        data.put("mixtape", "{\"id\":101,\"album_title\":\"Harbor Lights\"}");
        // A mixtape message on the mixtape topic posts notification 2001, whose tap intents end
        // with the mixtape screen.
        Robolectric.buildService(FcmMessageHandler.class).create().get().onMessageReceived(new RemoteMessage("/topics/mixtape", data));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] tap = shadowOf(shadowOf(notifications).getNotification(2001).contentIntent).getSavedIntents();
        MixtapeActivity mixtape = Robolectric.buildActivity(MixtapeActivity.class, tap[tap.length - 1]).setup().get();
        // Loading the tracks fails, so the screen shows the error as a toast and hides the
        // download button.
        until(() -> str(R.string.error_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, mixtape.fabDownload.getVisibility());
        // A screen opened from a notification returns to Home on back, since there is no Home
        // under it.
        mixtape.onBackPressed();
        next(HomeActivity.class);
        assertTrue(mixtape.isFinishing());
    }

    @Test
    public void searchFindsMixtapesByArtistTitleOrDjAndSongsTwentyFiveAPage() throws Exception {
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // The search type starts as artist, and the menu actions switch it before the next query.
        search.setQuery("Yung Tidal", true);
        MixtapesActivity artist = open(MixtapesActivity.class);
        until(() -> artist.adapter.getItemCount() == 3);
        assertEquals("Yung Tidal", text(row(artist.mRecyclerView, 2), R.id.tv_artist));
        home.onOptionsItemSelected(menu.findItem(R.id.action_search_mixtape));
        search.setQuery("Yung Tidal", true);
        MixtapesActivity title = open(MixtapesActivity.class);
        // An artist's name matches no mixtape title.
        until(() -> str(R.string.no_mixtapes_found).equals(text(title.tvErrorMessage)));
        home.onOptionsItemSelected(menu.findItem(R.id.action_search_dj));
        search.setQuery("DJ Lowtide", true);
        MixtapesActivity dj = open(MixtapesActivity.class);
        until(() -> dj.adapter.getItemCount() == 6);

        home.onOptionsItemSelected(menu.findItem(R.id.action_search_song));
        search.setQuery("Feat", true);
        TracksActivity tracks = open(TracksActivity.class);
        // The first page is 25 songs plus the load-more tile, and the second brings the total to
        // 38.
        until(() -> tracks.adapter.getItemCount() == 26);
        assertTrue(tracks.adapter.hasMore());
        row(tracks.mRecyclerView, 25);
        until(() -> tracks.adapter.getItemCount() == 38);
        row(tracks.mRecyclerView, 30).performClick();
        Intent play = next(MusicPlayerActivity.class);
        // The player gets all 38 found songs as one mixtape whose id is the tapped song's album.
        Mixtape playlist = tracks.gson.fromJson(play.getStringExtra(MusicPlayerActivity.EXTRA_MIXTAPE), Mixtape.class);
        assertEquals(38, playlist.getTracks().size());
        assertEquals(playlist.getTracks().get(30).getAlbum_id(), playlist.getId());
        search.setQuery("Nothing Like It", true);
        TracksActivity none = open(TracksActivity.class);
        until(() -> str(R.string.no_songs_found).equals(text(none.tvErrorMessage)));
    }

    @Test
    public void browseAllIsPaged() throws Exception {
        // browseAll is called with a null view, as the code does not need the tapped view here.
        Robolectric.buildActivity(CategoriesActivity.class).setup().get().browseAll(null);
        MixtapesActivity all = open(MixtapesActivity.class);
        // Browse-all pages like Home: 40 plus the tile, then 45.
        until(() -> all.adapter.getItemCount() == 41);
        row(all.mRecyclerView, 40);
        until(() -> all.adapter.getItemCount() == 45);
        assertEquals("Harbor Lights", text(row(all.mRecyclerView, 44), R.id.tv_title));
    }

    @Test
    public void playlistIsAddedRenamedOpenedAndDeleted() throws Exception {
        drawer(R.id.nav_playlist);
        PlaylistActivity playlists = open(PlaylistActivity.class);
        String empty = str(R.string.start_creating_playlist);
        assertEquals(empty, text(playlists.tvErrorMessage));
        MenuBuilder menu = new MenuBuilder(playlists);
        playlists.onCreateOptionsMenu(menu);
        playlists.onOptionsItemSelected(menu.findItem(R.id.action_add));
        // Confirming the add dialog as it stands creates a playlist named after the app.
        ok();
        assertEquals(str(R.string.app_name), text(row(playlists.mRecyclerView, 0), R.id.tv_name));
        assertEquals("", text(playlists.tvErrorMessage));

        row(playlists.mRecyclerView, 0).findViewById(R.id.btn_rename).performClick();
        ((EditText) ((FrameLayout) dialog().findViewById(R.id.custom)).getChildAt(0)).setText("Road Trip");
        ok();
        assertEquals("Road Trip", text(row(playlists.mRecyclerView, 0), R.id.tv_name));

        Track track = new Track();
        track.setTitle("Good Graces");
        // Tracks are added straight into the stored user's playlist inside a Realm transaction;
        // the list shows them when opened.
        home.getRealm().beginTransaction();
        home.getUserData().getPlaylists().get(0).getTracks().add(track);
        home.getRealm().commitTransaction();
        row(playlists.mRecyclerView, 0).performClick();
        TracksActivity tracks = open(TracksActivity.class);
        assertEquals("Good Graces", text(row(tracks.mRecyclerView, 0), R.id.tv_title));

        // Deleting the only playlist brings back the empty-list message.
        row(playlists.mRecyclerView, 0).findViewById(R.id.btn_delete).performClick();
        assertEquals(0, home.getUserData().getPlaylists().size());
        assertEquals(empty, text(playlists.tvErrorMessage));
    }

    @Test
    public void commentsArePagedAndSentOnceSignedInWhichHomeShowsUnlessPostingIsOff() throws Exception {
        // Tops album 145 up to at least 11 comments by posting straight to the comment_insert
        // procedure, so the first page of 10 is full and a second page exists.
        for (int i = server.getBackend().getComments(145).size(); i < 11; i++) {
            HttpURLConnection post = (HttpURLConnection) new URL(
                    "https://backend.example/api/v2/app/_proc/comment_insert?api_key=k").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("{\"params\":[{\"name\":\"album_id\",\"value\":\"145\"},{\"name\":\"user_id\","
                    + "\"value\":\"u\"},{\"name\":\"post\",\"value\":\"bm90ZQ==\"}]}").getBytes());
            assertEquals(200, post.getResponseCode());
        }
        int total = server.getBackend().getComments(145).size();
        // Robolectric does not bind real services, so binding to MusicPlayerService is answered
        // with the binder of a service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
                Robolectric.buildService(MusicPlayerService.class).create().get().onBind(null));
        row(openTile(0).recyclerView, 0).performClick();
        open(MusicPlayerActivity.class).navigateToCommentsActivity(null);
        Intent open = next(CommentsActivity.class);
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.recycler_view);
        // 11 means 10 comments plus the load-more tile; getCommentCount counts only the comments.
        until(() -> comments.commentAdapter.getItemCount() == 11 && comments.commentAdapter.hasMore());
        row(list, 10);
        // After the second page, up to 20 comments are shown: all of them when there are 20 or
        // fewer.
        until(() -> comments.commentAdapter.getCommentCount() == Math.min(total, 20));

        comments.edtComment.setText("Hello\nthere é");
        comments.btnSend.performClick();
        // Without a signed-in user, sending opens the sign-in prompt, and its OK opens the sign-in
        // screen.
        assertEquals(str(R.string.sign_in_to_comment), text(dialog().getWindow().getDecorView(), android.R.id.message));
        ok();
        SignInActivity signIn = open(SignInActivity.class);
        signIn(signIn, "g-2002", "Bea", "Stone");
        assertTrue(signIn.isFinishing());
        // Pausing and resuming Home makes it pick up the new user for the drawer header.
        controller.pause().resume();
        assertEquals("Bea Stone", header());
        comments.btnSend.performClick();
        until(() -> server.getBackend().getComments(145).size() == total + 1);
        // The line break and the accent survive the round trip to the backend.
        assertEquals("Hello\nthere é", server.getBackend().getComments(145).get(total).text());
        until(() -> comments.edtComment.getText().length() == 0);
        // The sent comment heads the list, newest first, once the input is cleared.
        assertEquals("Hello\nthere é", text(row(list, 0), R.id.tv_comment));

        // Home signs the account in again at each start, which brings the post status the server keeps
        server.getBackend().setPostStatus("g-2002", "0");
        Robolectric.buildActivity(HomeActivity.class).setup();
        run(SignInIntentService.class);
        until(() -> "0".equals(home.getUserData().getPostStatus()));
        // A comments screen opened after that disables sending.
        assertFalse(Robolectric.buildActivity(CommentsActivity.class, open).setup().get().btnSend.isEnabled());
    }
}
