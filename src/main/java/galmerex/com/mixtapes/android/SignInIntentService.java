package galmerex.com.mixtapes.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.GalmeRex.Mixtapes.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmList;

import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.model.event.SignInEvent;
import galmerex.com.mixtapes.network.ApiSession;
import galmerex.com.mixtapes.network.RequestStack;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Registers a signed-in profile with the backend: POST <api_base_url>_table/users with {"resource":[user JSON]};
 * the server stores the user, or updates the profile of the one with that userId, and answers its row (with the
 * postStatus the server keeps for it). The answer arrives on the main thread: the user becomes the signed-in Realm
 * user (whoever was signed in, e.g. the anonymous user, is signed out), then SignInEvent tells the outcome.
 */
public class SignInIntentService extends IntentService {

    public static String EXTRA_USER = "extra_user";

    static final String TAG = SignInIntentService.class.getSimpleName();
    static final String USERS_TABLE = "_table/users";
    private static final String API_KEY = "API_KEY_PLACEHOLDER";

    private static RequestQueue requestQueue;

    public SignInIntentService() {
        super("SignInIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String userJson = intent.getStringExtra(EXTRA_USER);
        User user = new Gson().fromJson(userJson, User.class);
        String url = getString(R.string.api_base_url) + USERS_TABLE + "?api_key=" + API_KEY;
        ApiSession.prepare();
        getRequestQueue()
                .add(new SignInRequest(url, "{\"resource\":[" + userJson + "]}", new SignInListener(this, user), new SignInErrorListener()))
                .setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
    }

    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built here rather than by Volley.newRequestQueue, which needs Apache's HttpClient (gone from Android).
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new RequestStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * Stores user as the signed-in user: a user already stored under its id keeps its favourites and playlists and
     * takes the new profile.
     */
    static void saveSignedInUser(User user) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        User signedInUser = realm.where(User.class).equalTo("signedIn", true).findFirst();
        if (signedInUser != null) signedInUser.setSignedIn(false);
        User storedUser = realm.where(User.class).equalTo("userId", user.getUserId()).findFirst();
        if (storedUser == null) {
            if (user.getFavoriteMixtapes() == null) user.setFavoriteMixtapes(new RealmList<Mixtape>());
            storedUser = realm.copyToRealm(user);
        } else {
            storedUser.setFirstName(user.getFirstName());
            storedUser.setLastName(user.getLastName());
            storedUser.setAge(user.getAge());
            storedUser.setEmail(user.getEmail());
            storedUser.setGender(user.getGender());
            storedUser.setProfilePicture(user.getProfilePicture());
            storedUser.setProvider(user.getProvider());
            storedUser.setPostStatus(user.getPostStatus());
            if (user.getLatitude() != null) storedUser.setLatitude(user.getLatitude());
            if (user.getLongitude() != null) storedUser.setLongitude(user.getLongitude());
        }
        storedUser.setSignedIn(true);
        realm.commitTransaction();
        realm.close();
    }

    /** The backend's answer: the stored user rows. */
    static class UserRows {
        List<User> resource;
    }

    /** POSTs the JSON body (Volley's StringRequest sends none). */
    static class SignInRequest extends StringRequest {

        private final String body;

        SignInRequest(String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, listener, errorListener);
            this.body = body;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            return body.getBytes(Charset.forName("UTF-8"));
        }
    }

    static class SignInListener implements Response.Listener<String> {

        private final Context context;
        private final User user;

        SignInListener(Context context, User user) {
            this.context = context.getApplicationContext();
            this.user = user;
        }

        @Override
        public void onResponse(String response) {
            try {
                UserRows rows = new Gson().fromJson(response, UserRows.class);
                if (rows != null && rows.resource != null && !rows.resource.isEmpty()) {
                    user.setPostStatus(rows.resource.get(0).getPostStatus());
                }
            } catch (JsonParseException e) {
                Log.e(TAG, "Unreadable sign-in answer", e);
                EventBus.getDefault().post(new SignInEvent(false));
                return;
            }
            saveSignedInUser(user);
            // The new account's favourites are synced both ways.
            context.startService(new Intent(context, SyncMixtapesService.class)
                    .putExtra(SyncMixtapesService.postFavoritesExtra, true)
                    .putExtra(SyncMixtapesService.deleteFavoritesExtra, true)
                    .putExtra(SyncMixtapesService.getFavoritesExtra, true));
            EventBus.getDefault().post(new SignInEvent(true));
        }
    }

    static class SignInErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "Sign-in failed", error);
            EventBus.getDefault().post(new SignInEvent(false));
        }
    }
}
