package galmerex.com.mixtapes.android;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.Realm;
import galmerex.com.mixtapes.android.scheduler.AlarmReceiver;
import galmerex.com.mixtapes.model.api.DataRoot;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Param;
import galmerex.com.mixtapes.model.api.ParamRoot;
import galmerex.com.mixtapes.model.api.Resource;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.model.api.UserMixtape;
import galmerex.com.mixtapes.network.ApiSession;
import galmerex.com.mixtapes.network.RequestStack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each intent is handled on a worker thread, one at a time. Its boolean extras choose which of
 * post, delete and get run. An extra that is absent counts as false.
 */
public class SyncMixtapesService extends IntentService {

    public static String postFavoritesExtra = "extra_post_favorite_mixtapes";
    public static String getFavoritesExtra = "extra_get_favorite_mixtapes";
    public static String deleteFavoritesExtra = "extra_delete_favorite_mixtapes";

    private com.a.b.t requestQueue;
    private boolean shouldPost;
    private boolean shouldGet;
    private boolean shouldDelete;

    private AlarmReceiver alarmReceiver = new AlarmReceiver();

    Gson gson;

    public SyncMixtapesService() {
        super("SyncMixtapesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Realm realm = Realm.getDefaultInstance();
        // The Gson built here uses SyncExclusionStrategy and is used to log the delete payload.
        gson = new GsonBuilder().setExclusionStrategies(new SyncExclusionStrategy(this)).create();

        shouldPost = intent.getBooleanExtra(postFavoritesExtra, false);
        shouldGet = intent.getBooleanExtra(getFavoritesExtra, false);
        shouldDelete = intent.getBooleanExtra(deleteFavoritesExtra, false);

        // Sync runs only for a user flagged signedIn whose id is not the anonymous id.
        if (!getSignedInUser(realm).getUserId().equals("anonymous_user_id")) {
            // The request queue is created only here, so the three request methods must run after
            // this line.
            requestQueue = com.a.b.a.p.a(this, new RequestStack());

            // Requests are enqueued in this order: post, then delete, then get.
            if (shouldPost) postFavoriteMixtapes(realm);
            if (shouldDelete) deleteFavoriteMixtapes(realm);
            if (shouldGet) getFavoriteMixtapes2(realm);
        }
    }

    public void scheduleSync() {
        alarmReceiver.scheduleRepeating(this);
    }

    /**
     * Returns the favorite mixtapes whose user_mixtape field is 0,
     * i.e. the ones not yet synced to the server.
     */
    public List<Mixtape> getUnsyncedMixtapes(Realm realm) {
        User signedInUser = getSignedInUser(realm);
        return signedInUser.getFavoriteMixtapes()
                .where()
                .equalTo("user_mixtape", 0)
                .findAll();
    }

    /**
     * Returns favorites flagged deleted locally that still need removing on the server.
     */
    public List<Mixtape> getDeletedMixtapes(Realm realm) {
        User signedInUser = getSignedInUser(realm);
        return signedInUser.getFavoriteMixtapes()
                .where()
                .equalTo("deleted", true)
                .findAll();
    }

    public void postFavoriteMixtapes(Realm realm) {
        User signedInUser = getSignedInUser(realm);
        List<Mixtape> favoriteMixtapes = getUnsyncedMixtapes(realm);

        // When every favorite already has a server row id, nothing is sent.
        if (favoriteMixtapes.size() != 0) {

            List<UserMixtape> userMixtapeList = new ArrayList<>();

            for (Mixtape favoriteMixtape : favoriteMixtapes) {
                UserMixtape userMixtape = new UserMixtape();
                userMixtape.setUser_id(signedInUser.getUserId());
                // The album id is sent as the text form of the local mixtape id.
                userMixtape.setAlbum_id(String.valueOf(favoriteMixtape.getId()));
                // Uses a 24-hour pattern in the device's default time zone and locale.
                userMixtape.setCreated_at(new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()).format(new Date()));
                userMixtapeList.add(userMixtape);
            }

            ParamRoot rootData = new ParamRoot();
            rootData.setUserMixtape(userMixtapeList);

            Log.e(SyncMixtapesService.class.getSimpleName(), "POST MIXTAPES");
            ApiSession.prepare();
            // A single request carries every unsynced favorite in the user_mixtape list.
            PostFavoritesRequest postRequest =
                    new PostFavoritesRequest(
                            SyncMixtapesService.this,
                            1, // POST
                            "https://backend.example/api/v2/app/_table/users_albums?api_key=API_KEY_PLACEHOLDER",
                            new PostFavoritesListener(this),
                            new PostFavoritesErrorListener(this),
                            rootData);
            requestQueue
                    .a(postRequest)
                    .a(new com.a.b.f(15000, 0, 1));
        }
    }

    /**
     * Calls the select procedure with the user id as its IN parameter. The request is sent as a
     * POST.
     */
    public void getFavoriteMixtapes2(Realm realm) {
        User signedInUser = getSignedInUser(realm);

        List<Param> params = new ArrayList<>();

        Param param = new Param();
        param.setName("in_userid");
        param.setParam_type("IN");
        param.setValue(String.valueOf(signedInUser.getUserId()));
        params.add(param);

        ParamRoot rootData = new ParamRoot();
        rootData.setParams(params);

        Log.e("param", "GET MIXTAPES");
        Log.e(SyncMixtapesService.class.getSimpleName(), "GET MIXTAPES");

        ApiSession.prepare();
        GetFavoritesRequest getRequest = new GetFavoritesRequest(
                SyncMixtapesService.this,
                1, // POST
                "https://backend.example/api/v2/app/_proc/users_album_select?api_key=API_KEY_PLACEHOLDER",
                new GetFavoritesListener(this),
                new GetFavoritesErrorListener(this), rootData);
        requestQueue
                .a(getRequest)
                .a(new com.a.b.f(15000, 0, 1));
    }

    public void deleteFavoriteMixtapes(Realm realm) {
        User signedInUser = getSignedInUser(realm);
        List<Mixtape> deletedMixtapes = getDeletedMixtapes(realm);

        if (deletedMixtapes.size() != 0) {

            DataRoot rootData = new DataRoot();
            List<Resource> resources = new ArrayList<>();

            int index = 0;
            while (index < deletedMixtapes.size()) {
                Resource resource = new Resource();
                // The server row id comes from user_mixtape. It is 0 for a mixtape that was never
                // posted.
                resource.setId(deletedMixtapes.get(index).getUser_mixtape());
                resource.setUser_id(signedInUser.getUserId());
                resource.setAlbum_id(deletedMixtapes.get(index).getId());
                resources.add(resource);
                index++;
            }
            rootData.setResource(resources);
            Log.e("dataRoot", gson.toJson(rootData));
            Log.e(SyncMixtapesService.class.getSimpleName(), "DELETE MIXTAPES");
            ApiSession.prepare();

            DeleteFavoritesRequest deleteRequest = new DeleteFavoritesRequest(
                    SyncMixtapesService.this,
                    3, // DELETE
                    "https://backend.example/api/v2/app/_table/users_albums?api_key=API_KEY_PLACEHOLDER",
                    new DeleteFavoritesListener(SyncMixtapesService.this),
                    new DeleteFavoritesErrorListener(SyncMixtapesService.this),
                    rootData);

            requestQueue
                    .a(deleteRequest)
                    .a(new com.a.b.f(
                            15000,
                            0,
                            1));
        }
    }

    /**
     * Returns the first user with signedIn set to true. Realm's findFirst yields null when there
     * is none.
     */
    public User getSignedInUser(Realm realm) {
        return realm.where(User.class)
                .equalTo("signedIn", true)
                .findFirst();
    }
}
