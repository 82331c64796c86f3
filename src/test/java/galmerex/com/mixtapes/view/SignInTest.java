/*
 * Exercises the sign-in screen and its registration service end to end. A test sets the account a
 * provider will return, clicks that provider's button, runs SignInIntentService with Screens.run,
 * then checks the Realm User marked signedIn, the JSON that the local server recorded, and the
 * views. register() is the shared checkpoint: it must follow a click that started registration,
 * and it fails unless exactly one signed-in user exists and the server recorded exactly one more
 * sign-in. The screens list keeps every SignInActivity built, so the @After method can destroy
 * them before it restarts the server and clears the provider accounts and the last location,
 * keeping each test apart from the others.
 */
package galmerex.com.mixtapes.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.plus.model.people.Person;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.realm.Realm;

import galmerex.com.mixtapes.android.SignInIntentService;
import galmerex.com.mixtapes.android.SyncMixtapesService;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.util.AppPreferences;
import server.LocalServer;

import static galmerex.com.mixtapes.view.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SignInActivity and SignInIntentService: sign-in with the stand-ins' accounts, the server's users table, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started per test instance; register reads its recorded sign-ins, and tests set a per-user
     * post status on it or stop it.
     */
    private final LocalServer server = LocalServer.start();
    /** Each sign-in screen hears SignInEvent until destroyed. */
    private final List<ActivityController<SignInActivity>> screens = new ArrayList<>();

    @After
    public void noAccounts() {
        // Runs after every test, failing ones included, and undoes the accounts, location and
        // server state that the test set.
        for (ActivityController<SignInActivity> screen : screens) screen.destroy();
        LocalServer.start();
        Auth.setAccount(null, null);
        LoginManager.setAccount(null, null);
        TwitterLoginButton.setAccount(null);
        FusedLocationProviderApi.setLastLocation(null);
    }

    private SignInActivity open() {
        // Builds the sign-in screen through Screens.open and records its controller so noAccounts
        // can destroy it; returns the newest activity.
        screens.add(Screens.open(SignInActivity.class));
        return screens.get(screens.size() - 1).get();
    }

    /** Home's drawer header opens the sign-in screen. */
    private SignInActivity openFrom(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.header).performClick();
        return open();
    }

    private static User signedIn() {
        // Users flagged signedIn must number exactly one; the anonymous user also passes this, as
        // the checks after sign-out show.
        List<User> users = Realm.getDefaultInstance().where(User.class).equalTo("signedIn", true).findAll();
        assertEquals(1, users.size());
        return users.get(0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        // GONE and INVISIBLE both count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Runs the registration the screen started, waits for its answer, checks what the server got against expected. */
    private JSONObject register(String userId, String expected) throws Exception {
        // Counting sign-ins before the service runs lets get(before) pick exactly this request.
        int before = server.getBackend().getSignIns().size();
        Screens.run(SignInIntentService.class);
        until(() -> userId.equals(signedIn().getUserId()));
        assertEquals(before + 1, server.getBackend().getSignIns().size());
        JSONObject sent = new JSONObject(server.getBackend().getSignIns().get(before));
        JSONObject e = new JSONObject(expected);
        // Only the keys in expected are compared, using opt so that a missing key compares as
        // null; extra keys in the sent JSON are allowed and returned for further checks, and "{}"
        // only checks that a request was made.
        for (Iterator<String> keys = e.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, e.get(key), sent.opt(key));
        }
        return sent;
    }

    @Test
    public void googleSignInFromHomeRegistersTheProfileAndHomeShowsIt() throws Exception {
        ActivityController<HomeActivity> home = Screens.home();
        SignInActivity signIn = openFrom(home.get());
        // Sets the Google account and person returned on sign-in; after the click, the result is
        // fed back as RESULT_OK to the activity-for-result that the click started.
        Auth.setAccount(new GoogleSignInAccount("ann@example.com"),
                new Person("g-1", "Ann", "Lee", Person.Gender.FEMALE, "https://photos.example/ann.jpg?sz=50"));
        signIn.findViewById(R.id.btn_google_plus).performClick();
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // A dialog shows while registration is pending and is gone once it ends.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Picture size 50 is sent as 100 and age as '0'; with no location permission granted, no
        // latitude is sent.
        assertFalse(register("g-1", "{firstName:'Ann',lastName:'Lee',email:'ann@example.com',gender:'female',age:'0',"
                + "profilePicture:'https://photos.example/ann.jpg?sz=100',provider:'googleplus'}").has("latitude"));
        assertEquals("1", signedIn().getPostStatus());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ann Lee", text(signIn, R.id.tv_name));
        assertTrue(shown(signIn, R.id.btn_sign_out));
        assertFalse(shown(signIn, R.id.btn_google_plus) || signIn.isFinishing());
        // A successful sign-in starts SyncMixtapesService with the post, delete and get favourites
        // flags all true.
        Intent sync = Screens.service(SyncMixtapesService.class);
        assertTrue(sync.getBooleanExtra(SyncMixtapesService.postFavoritesExtra, false) && sync.getBooleanExtra(
                SyncMixtapesService.deleteFavoritesExtra, false) && sync.getBooleanExtra(SyncMixtapesService.getFavoritesExtra, false));

        // Pausing and resuming Home refreshes its header with the new name, and the
        // profile-updated preference is expected to be false.
        home.pause().resume();
        assertEquals("Ann Lee", text(home.get(), R.id.tv_name));
        assertFalse(new AppPreferences(app).isProfileUpdated());
    }

    @Test
    public void facebookSignInWithLocationThenSignOutAndBackIn() throws Exception {
        // Granting fine-location permission and a last location of 52.5, 13.25 makes the
        // registration carry them as strings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location("fused");
        here.setLatitude(52.5);
        here.setLongitude(13.25);
        FusedLocationProviderApi.setLastLocation(here);
        LoginManager.setAccount(new Profile("fb-1", "Bo", null, "Diaz", "Bo Diaz", null),
                new JSONObject("{id:'fb-1',name:'Bo Diaz',email:'bo@example.com',gender:'male',age_range:{min:21}}"));

        HomeActivity home = Screens.home().get();
        SignInActivity signIn = openFrom(home);
        signIn.findViewById(R.id.btn_facebook_sign_in).performClick();
        // age_range min 21 is sent as age '21', and the picture URL is built from the id with
        // width and height 100.
        register("fb-1", "{firstName:'Bo',lastName:'Diaz',email:'bo@example.com',gender:'male',age:'21',provider:'facebook',"
                + "profilePicture:'https://graph.facebook.com/fb-1/picture?width=100&height=100',latitude:'52.5',longitude:'13.25'}");
        assertEquals("52.5", signedIn().getLatitude());
        // A favourite added while signed in must still be on the same user after signing out and
        // back in.
        Mixtape liked = new Mixtape();
        liked.setId(139);
        home.addToFavorites(liked);

        // Signing out returns to the anonymous user, clears the Facebook profile and brings back
        // the sign-in button; the name view shows the anonymous name followed by a space.
        signIn.findViewById(R.id.btn_sign_out).performClick();
        assertEquals("anonymous_user_id", signedIn().getUserId());
        assertNull(Profile.getCurrentProfile());
        assertTrue(shown(signIn, R.id.btn_facebook_sign_in) && !shown(signIn, R.id.btn_sign_out));
        assertEquals(app.getString(R.string.anonymous_user_name) + " ", text(signIn, R.id.tv_name));

        signIn.findViewById(R.id.btn_facebook_sign_in).performClick();
        // Signing in again only checks that a request was sent; Realm keeps one fb-1 user, not a
        // duplicate, and that user still holds mixtape 139.
        register("fb-1", "{}");
        assertEquals(1, Realm.getDefaultInstance().where(User.class).equalTo("userId", "fb-1").findAll().size());
        assertEquals(139, signedIn().getFavoriteMixtapes().get(0).getId());
    }

    @Test
    public void twitterSignInAskedByCommentsTakesTheServersPostStatusAndCloses() throws Exception {
        // Post status 0 for user 31 on the server differs from the "1" seen after the Google
        // sign-in, showing that the signed-in user takes the server's value.
        server.getBackend().setPostStatus("31", "0");
        TwitterLoginButton.setAccount(new TwitterSession(31L, "cee"));
        Screens.home();
        // Sending a comment here opens a dialog whose positive button leads to the sign-in screen.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, new Intent()
                .putExtra(CommentsActivity.EXTRA_MIXTAPE_ID, 139).putExtra(CommentsActivity.EXTRA_MIXTAPE_TITLE, "A")).setup().get();
        ((EditText) comments.findViewById(R.id.et_comment)).setText("Hot");
        comments.findViewById(R.id.btn_send).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInActivity signIn = open();

        signIn.findViewById(R.id.btn_twitter).performClick();
        // The session gives only a screen name, which is sent as firstName, while lastName is sent
        // as the string 'null'.
        register("31", "{firstName:'cee',lastName:'null',provider:'twitter'}");
        assertEquals("0", signedIn().getPostStatus());
        assertEquals("cee ", text(signIn, R.id.tv_name));
        // Sign-in reached from comments finishes the screen after registering, unlike the sign-in
        // opened from Home.
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void withoutAnAccountOrTheServerNoOneIsSignedIn() throws Exception {
        SignInActivity signIn = openFrom(Screens.home().get());
        // With no accounts set, the Facebook click shows no toast, the Twitter click shows the
        // retrieval-failure toast, a cancelled Google result adds a second toast, and no
        // registration service is started.
        signIn.findViewById(R.id.btn_facebook_sign_in).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        signIn.findViewById(R.id.btn_twitter).performClick();
        assertEquals(app.getString(R.string.info_retrieval_failure), ShadowToast.getTextOfLatestToast());
        signIn.findViewById(R.id.btn_google_plus).performClick();
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(Screens.service(SignInIntentService.class));

        TwitterLoginButton.setAccount(new TwitterSession(32L, "dee"));
        // With a Twitter account but the server stopped, registration fails: a third toast reports
        // a network error, the dialog is dismissed, the anonymous user stays signed in, and the
        // Twitter button stays visible.
        server.stop();
        signIn.findViewById(R.id.btn_twitter).performClick();
        Screens.run(SignInIntentService.class);
        until(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(app.getString(R.string.network_connection_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("anonymous_user_id", signedIn().getUserId());
        assertTrue(shown(signIn, R.id.btn_twitter));
    }
}
