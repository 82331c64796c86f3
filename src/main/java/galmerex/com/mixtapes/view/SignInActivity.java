/*
 * Lets the user sign in with Facebook, Google or Twitter, sends the resulting profile to
 * SignInIntentService, and shows whichever user Realm flags as signed in. Each provider callback
 * builds a User, using the text "null" (and age "0") for several missing values and adding the
 * last known location when there is one. It then calls startSignIn, which shows a progress dialog
 * and starts the service with the user as JSON. A SignInEvent arriving on the default EventBus
 * ends the wait, and onEvent refreshes the header and buttons. The Google client connects in
 * onStart and disconnects in onStop; once connected it reads the last location or asks for
 * location permission.
 */
package galmerex.com.mixtapes.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmObject;

import galmerex.com.mixtapes.android.SignInIntentService;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.model.event.SignInEvent;
import galmerex.com.mixtapes.util.AppPreferences;

import org.json.JSONObject;

import java.util.Arrays;

public class SignInActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static String TAG = SignInActivity.class.getSimpleName();
    /**
     * When the intent that started this screen sets this extra to true, a successful sign-in also
     * finishes the activity (see onEvent).
     */
    public static String EXTRA_EXIT_AFTER_SIGNIN = "extra_exit_after_signin";

    /**
     * These fields are filled by ButterKnife.bind in onCreate, so the views can be used only after
     * that call.
     */
    @Bind(R.id.iv_thumbnail) CircleImageView ivThumbnail;
    @Bind(R.id.iv_background) ImageView ivBackground;
    @Bind(R.id.tv_name) TextView tvName;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.btn_facebook_sign_in) LinearLayout btnFacebookSignIn;
    @Bind(R.id.btn_google_plus) LinearLayout btnGooglePlus;
    @Bind(R.id.btn_twitter) LinearLayout btnTwitter;
    @Bind(R.id.btn_sign_out) Button btnSignOut;

    /**
     * The Facebook and Twitter login buttons are created in code rather than taken from the
     * layout. The screen's own buttons reach them through performClick, and their results come
     * back through onActivityResult.
     */
    private CallbackManager facebookCallbackManager;
    LoginButton facebookLoginButton;
    private GoogleApiClient googleApiClient;
    private TwitterLoginButton twitterLoginButton;

    /**
     * Built in onCreate with SignInExclusionStrategy; startSignIn uses it to turn the user into
     * the JSON extra.
     */
    public Gson gson;
    /**
     * Opened in onCreate and closed in onDestroy. Read it through getRealm, which swaps in a new
     * default instance if this one has been closed.
     */
    public Realm realm;
    /**
     * Registered in onCreate and unregistered in onDestroy, so onEvent receives SignInEvent only
     * while the activity is alive.
     */
    EventBus eventBus = EventBus.getDefault();

    /**
     * Replaced on each showProgress call; it stays null until the first sign-in starts.
     */
    private ProgressDialog progressDialog;

    /**
     * Last fused location, read once the Google client connects with a location permission. It is
     * null until then, and users sent while it is null carry no latitude or longitude.
     */
    Location lastLocation;

    /**
     * The order matters here. Views are bound before the toolbar, background and buttons are
     * touched. The provider clients are created before any click can reach them. Realm is opened
     * before updateSignInButtons and populateProfile query it for the signed-in user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        ButterKnife.bind(this);
        eventBus.register(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadBackground();
        initFacebook();
        initTwitter();
        buildGoogleApiClient();

        realm = Realm.getDefaultInstance();
        gson = new GsonBuilder().setExclusionStrategies(new SignInExclusionStrategy(this)).create();
        updateSignInButtons();
        populateProfile();
    }

    /**
     * A single client serves three APIs: Google sign-in (which also requests the email), the Plus
     * people API that handleGoogleResult reads the profile from, and the location API that
     * onConnected reads from. This activity receives the client's connection callbacks.
     */
    protected synchronized void buildGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .addApi(LocationServices.API)
                .build();
    }

    private void loadBackground() {
        Glide.with(this)
                .load(R.drawable.bg_tracks)
                .into(ivBackground);
    }

    /**
     * Returns the activity's Realm, first replacing it with a fresh default instance if it has
     * been closed, so callers always query an open instance.
     */
    public Realm getRealm() {
        if (realm.isClosed()) realm = Realm.getDefaultInstance();
        return realm;
    }

    /**
     * Returns the first User whose signedIn flag is true, or null when none has it. The anonymous
     * user counts when it holds the flag.
     */
    public User getSignedInUser() {
        return getRealm().where(User.class).equalTo("signedIn", true).findFirst();
    }

    /**
     * Shows the signed-in user's picture and name in the header. The anonymous user gets the
     * bundled thumbnail instead of a stored picture URL. With no signed-in user the header views
     * are left unchanged.
     */
    private void populateProfile() {
        User user = getSignedInUser();
        if (user != null) {
            if (user.getUserId().equals("anonymous_user_id")) {
                Glide.with(this)
                        .load(R.drawable.user_thumb_sm)
                        .into(ivThumbnail);
            } else {
                Glide.with(this)
                        .load(user.getProfilePicture())
                        .into(ivThumbnail);
            }
            // Twitter users are stored with the last name "null", so for them an empty string is
            // passed instead. A user with first name "jane" and provider "twitter" is formatted
            // with "jane" and "".
            tvName.setText(getString(R.string.username, user.getFirstName(), (user.getProvider() != null && user.getProvider().equals("twitter")) ? "" : user.getLastName()));
        }
        // This runs even when no user is signed in, so the flag is set on every call.
        new AppPreferences(this).setProfileUpdated(true);
    }

    /**
     * With no signed-in user, or only the anonymous one, the three provider buttons show and
     * sign-out is hidden. Any other signed-in user gets the reverse.
     */
    public void updateSignInButtons() {
        User user = getSignedInUser();
        if (user == null || user.getUserId().equals("anonymous_user_id")) {
            btnFacebookSignIn.setVisibility(View.VISIBLE);
            btnGooglePlus.setVisibility(View.VISIBLE);
            btnTwitter.setVisibility(View.VISIBLE);
            btnSignOut.setVisibility(View.GONE);
        } else {
            btnSignOut.setVisibility(View.VISIBLE);
            btnFacebookSignIn.setVisibility(View.GONE);
            btnGooglePlus.setVisibility(View.GONE);
            btnTwitter.setVisibility(View.GONE);
        }
    }

    /**
     * Realm is updated first, so the refreshes at the end read the anonymous user as signed in.
     * The Facebook and Google sessions are ended in between.
     */
    public void signOut(View view) {
        clearSignedInUser();
        logOutFacebook();
        signOutGoogle();
        updateSignInButtons();
        populateProfile();
    }

    private void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    private void signOutGoogle() {
        Auth.GoogleSignInApi.signOut(googleApiClient);
    }

    // Hands the signed-in state back to the anonymous user
    private void clearSignedInUser() {
        // Both flag changes are committed in one write transaction. It expects a currently
        // signed-in user and a stored user with id "anonymous_user_id"; findFirst returns null
        // when either is absent.
        getRealm().beginTransaction();
        getRealm().where(User.class).equalTo("signedIn", true).findFirst().setSignedIn(false);
        getRealm().where(User.class).equalTo("userId", "anonymous_user_id").findFirst().setSignedIn(true);
        getRealm().commitTransaction();
    }

    /**
     * Takes a View so it can act as a click handler. It triggers the hidden LoginButton, whose
     * outcome arrives at FacebookLoginCallback after onActivityResult passes the result to the
     * callback manager.
     */
    public void facebookLogin(View view) {
        facebookLoginButton.performClick();
    }


    private void initFacebook() {
        // The SDK is initialised before the callback manager and login button are created, because
        // both use it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginButton = new LoginButton(this);
        // Set the initial permissions to request from the user while logging in
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // Register a callback to respond to the user
        facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookLoginCallback(this));
    }

    /**
     * Asks the Graph API for the logged-in account, passing the access token from the login
     * result. The reply is handled asynchronously by FacebookGraphCallback, which also receives
     * the profile captured at login.
     */
    final void handleFacebookLogin(LoginResult loginResult, Profile profile) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new FacebookGraphCallback(this, profile));
        Bundle parameters = new Bundle();
        // Only these fields are requested. FacebookGraphCallback reads id, name, email, gender and
        // age_range from the reply.
        parameters.putString("fields", "id,name,email,gender,age_range");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Until the callback is set, a Twitter login result would have nowhere to go. On success the
     * callback builds the user and starts sign-in.
     */
    private void initTwitter() {
        twitterLoginButton = new TwitterLoginButton(this);
        twitterLoginButton.setCallback(new TwitterLoginCallback(this));
    }

    public void twitterSigIn(View view) {
        twitterLoginButton.performClick();
    }

    /**
     * Starts Google's sign-in screen with request code 9001. onActivityResult matches that code
     * and passes the parsed result to handleGoogleResult.
     */
    public void googlePlusSignIn(View view) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 9001);
    }

    /**
     * On success, combines the account's email with the current Plus person's name, gender,
     * picture and id into a User, adds the last location, and starts sign-in. On failure it only
     * shows a toast.
     */
    private void handleGoogleResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            GoogleSignInAccount acc = result.getSignInAccount();

            User user = new User();
            user.setAge("0");
            user.setEmail(acc.getEmail());
            user.setFirstName(person.getName().getGivenName());
            // An empty family name is stored as the text "null", as the other providers store
            // missing last names.
            user.setLastName(person.getName().getFamilyName().isEmpty() ? "null" : person.getName().getFamilyName());

            String gender = "";
            // A gender value other than the three listed leaves the string empty, and it is stored
            // as "null".
            switch (person.getGender()) {
                case Person.Gender.MALE: gender = "male"; break;
                case Person.Gender.FEMALE: gender = "female"; break;
                case Person.Gender.OTHER: gender = "other"; break;
            }
            user.setGender(gender.isEmpty() ? "null" : gender);
            // Replaces the last two characters of the image url with "100"
            String thumbnail = person.getImage().getUrl().substring(0, person.getImage().getUrl().length() - 2) + "100";
            user.setProfilePicture(thumbnail.isEmpty() ? "null" : thumbnail);
            user.setProvider("googleplus");
            user.setUserId(person.getId());
            // The location is added only if onConnected or onRequestPermissionsResult has already
            // read one.
            if (lastLocation != null) {
                user.setLatitude(String.valueOf(lastLocation.getLatitude()));
                user.setLongitude(String.valueOf(lastLocation.getLongitude()));
            }
            startSignIn(user);

        } else {
            Toast.makeText(this, getString(R.string.info_retrieval_failure), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes each result by request code. 140 goes to the Twitter button, 9001 (set in
     * googlePlusSignIn) goes to handleGoogleResult, and 64206 goes to the Facebook callback
     * manager. Any other code is dropped without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 140:
                twitterLoginButton.onActivityResult(requestCode, resultCode, data);
                break;
            case 9001:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleGoogleResult(result);
                break;
            case 64206:
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The up arrow enabled in onCreate closes the screen; every item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows the progress dialog, then hands the user to SignInIntentService as JSON built with the
     * exclusion strategy. The dialog stays up until onEvent receives a SignInEvent.
     */
    public void startSignIn(User user) {
        showProgress();
        Intent intent = new Intent(this, SignInIntentService.class);
        intent.putExtra(SignInIntentService.EXTRA_USER, gson.toJson(user));
        startService(intent);
    }

    /**
     * Called by EventBus for each SignInEvent while the activity is registered. On success it
     * reloads the header and buttons from Realm and, if the starting intent set the exit extra,
     * finishes. On failure it shows a network error toast.
     */
    public void onEvent(SignInEvent event) {
        hideProgress();
        if (event.isSuccess()) {
            populateProfile();
            updateSignInButtons();
            if (getIntent().getBooleanExtra(EXTRA_EXIT_AFTER_SIGNIN, false)) {
                finish();
            }
        } else {
            Toast.makeText(this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any dialog still showing is dismissed first, so repeated sign-ins do not stack dialogs. The
     * new dialog is indeterminate and can be cancelled by the user.
     */
    private void showProgress() {
        hideProgress();
        progressDialog = ProgressDialog.show(this, null, getString(R.string.signing_in), true, true);
    }

    /**
     * Handles both the case where no dialog has been created yet and the case where one was
     * already dismissed.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Stops event delivery, removes any open dialog so it does not outlive the window, and closes
     * the Realm field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        hideProgress();
        realm.close();
    }

    /**
     * SIGN_IN_MODE_OPTIONAL lets the client connect without a signed-in Google account, so the
     * location can be read before any sign-in.
     */
    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    /**
     * Only a connected client is disconnected; onStart connects it again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Either location permission is enough to read the last location. With neither granted, both
     * are requested with request code 1, and onRequestPermissionsResult continues from there.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /**
     * Reconnects in the same mode that onStart uses.
     */
    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Only the first result is checked, which is the fine location permission as ordered in
     * onConnected's request. If the client is already connected the location is read now;
     * otherwise connecting leads to onConnected, which reads it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Already connected (onConnected asked for the permission): read the location now.
            if (googleApiClient.isConnected()) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            } else {
                googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
            }
        }
    }

    /** The user JSON sent to SignInIntentService holds the model's own fields only. */
    static class SignInExclusionStrategy implements ExclusionStrategy {

        /**
         * The activity argument is accepted but not kept.
         */
        SignInExclusionStrategy(SignInActivity activity) {
        }

        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            // A field is skipped only when RealmObject itself declares it. Fields declared by User
            // are matched against User, not RealmObject, and so are kept.
            return field.getDeclaringClass().equals(RealmObject.class);
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No whole class is excluded; filtering happens per field only.
            return false;
        }
    }

    /** A Facebook login goes on to read the account's Graph profile; a cancelled one changes nothing. */
    static class FacebookLoginCallback implements FacebookCallback<LoginResult> {

        private final SignInActivity activity;

        FacebookLoginCallback(SignInActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // The current profile is passed as it stands. FacebookGraphCallback copes with a null
            // profile by using the Graph name and "null" values instead.
            activity.handleFacebookLogin(loginResult, Profile.getCurrentProfile());
        }

        @Override
        public void onCancel() {
        }

        /**
         * A login error only shows the retrieval-failure toast; nothing is stored.
         */
        @Override
        public void onError(FacebookException error) {
            Toast.makeText(activity, activity.getString(R.string.info_retrieval_failure), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the user from the Graph fields id, name, email, gender and age_range (its lower bound) and the login's
     * profile (names, picture), then signs in. Missing values are the text "null" (age "0"), as for Google.
     */
    static class FacebookGraphCallback implements GraphRequest.GraphJSONObjectCallback {

        private final SignInActivity activity;
        private final Profile profile;

        FacebookGraphCallback(SignInActivity activity, Profile profile) {
            this.activity = activity;
            this.profile = profile;
        }

        @Override
        public void onCompleted(JSONObject object, GraphResponse response) {
            // A null object means the Graph request returned no JSON. The user sees the
            // retrieval-failure toast and no sign-in starts.
            if (object == null) {
                Toast.makeText(activity, activity.getString(R.string.info_retrieval_failure), Toast.LENGTH_SHORT).show();
                return;
            }
            User user = new User();
            // optString without a default yields an empty string when id is absent.
            user.setUserId(object.optString("id"));
            // With no profile, the full Graph name becomes the first name and the last name is
            // "null".
            user.setFirstName(profile != null ? profile.getFirstName() : object.optString("name"));
            user.setLastName(profile != null ? profile.getLastName() : "null");
            user.setEmail(object.optString("email", "null"));
            user.setGender(object.optString("gender", "null"));
            JSONObject ageRange = object.optJSONObject("age_range");
            // Only the lower bound is kept. Example: age_range {"min":21} gives "21", a range
            // without min gives "0" (optInt's default), and no age_range at all gives "0".
            user.setAge(ageRange != null ? String.valueOf(ageRange.optInt("min")) : "0");
            // The picture URI is requested at 100 by 100 from the profile; without a profile it is
            // "null".
            user.setProfilePicture(profile != null ? profile.getProfilePictureUri(100, 100).toString() : "null");
            user.setProvider("facebook");
            if (activity.lastLocation != null) {
                user.setLatitude(String.valueOf(activity.lastLocation.getLatitude()));
                user.setLongitude(String.valueOf(activity.lastLocation.getLongitude()));
            }
            activity.startSignIn(user);
        }
    }

    /** Builds the user from the Twitter session (id, screen name as the first name), then signs in. */
    static class TwitterLoginCallback extends Callback<TwitterSession> {

        private final SignInActivity activity;

        TwitterLoginCallback(SignInActivity activity) {
            this.activity = activity;
        }

        @Override
        public void success(Result<TwitterSession> result) {
            // Only the session's id and screen name are available. Every other field is set to
            // "null" or "0", and populateProfile hides the "null" last name for Twitter users.
            TwitterSession session = result.data;
            User user = new User();
            user.setUserId(String.valueOf(session.getUserId()));
            user.setFirstName(session.getUserName());
            user.setLastName("null");
            user.setAge("0");
            user.setEmail("null");
            user.setGender("null");
            user.setProfilePicture("null");
            user.setProvider("twitter");
            if (activity.lastLocation != null) {
                user.setLatitude(String.valueOf(activity.lastLocation.getLatitude()));
                user.setLongitude(String.valueOf(activity.lastLocation.getLongitude()));
            }
            activity.startSignIn(user);
        }

        @Override
        public void failure(TwitterException exception) {
            // A failed login only shows the retrieval-failure toast.
            Toast.makeText(activity, activity.getString(R.string.info_retrieval_failure), Toast.LENGTH_SHORT).show();
        }
    }
}
