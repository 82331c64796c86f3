/*
 * Syncs the signed-in user's favorite mixtapes between the local Realm store and a REST backend.
 * Each intent chooses which of three jobs to run: post favorites that have no server row yet,
 * delete favorites marked deleted, and fetch the server's list. Each job builds a JSON body with a
 * Gson that leaves out RealmObject's own fields, queues a Volley request on a shared static queue,
 * and returns without waiting for the reply. A nested request class parses the reply, and its
 * listener writes the result into Realm in its own Realm instance and transaction. A favorite's
 * user_mixtape field holds its server row id, with 0 meaning not yet posted, and this field links
 * the three jobs.
 */
package galmerex.com.mixtapes.android;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.RealmObject;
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

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SyncMixtapesService extends IntentService {

    /**
     * The three extras are boolean flags read in onHandleIntent; a flag left out counts as false,
     * so an intent with none of them sends no request.
     */
    public static String postFavoritesExtra = "extra_post_favorite_mixtapes";
    public static String getFavoritesExtra = "extra_get_favorite_mixtapes";
    public static String deleteFavoritesExtra = "extra_delete_favorite_mixtapes";

    /**
     * Static, so the queue outlives each IntentService instance and is shared by later runs.
     */
    private static RequestQueue requestQueue;
    /**
     * Set from the intent at the start of each run and only steer that run.
     */
    private boolean shouldPost;
    private boolean shouldGet;
    private boolean shouldDelete;

    private AlarmReceiver alarmReceiver = new AlarmReceiver();

    /**
     * Built anew in each onHandleIntent; the request constructors read it through the service, so
     * requests can only be made after that point.
     */
    Gson gson;

    /**
     * The name is given to the IntentService worker thread.
     */
    public SyncMixtapesService() {
        super("SyncMixtapesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A Realm instance is confined to its thread; this one is closed at the end of the run,
        // and the listeners, called later, open their own.
        Realm realm = Realm.getDefaultInstance();
        gson = new GsonBuilder().setExclusionStrategies(new SyncExclusionStrategy(this)).create();

        shouldPost = intent.getBooleanExtra(postFavoritesExtra, false);
        shouldGet = intent.getBooleanExtra(getFavoritesExtra, false);
        shouldDelete = intent.getBooleanExtra(deleteFavoritesExtra, false);

        // The anonymous user id marks a user with no account, so nothing is sent or scheduled; the
        // Realm is still closed and the wake lock released.
        if (!getSignedInUser(realm).getUserId().equals("anonymous_user_id")) {
            // The request queue is created at the first sync and kept (each queue runs its own
            // threads), so the three request methods must run after this line.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext(), new RequestStack());

            // Requests are queued in this order, but they run asynchronously, so their replies may
            // arrive in any order.
            if (shouldPost) postFavoriteMixtapes(realm);
            if (shouldDelete) deleteFavoriteMixtapes(realm);
            if (shouldGet) getFavoriteMixtapes2(realm);
            // Unsynced changes are retried by the repeating alarm.
            scheduleSync();
        }
        realm.close();
        // Releases the wake lock AlarmReceiver took for this run.
        AlarmReceiver.completeWakefulIntent(intent);
    }

    /**
     * Each call registers the same repeating alarm again (see AlarmReceiver).
     */
    public void scheduleSync() {
        alarmReceiver.scheduleRepeating(this);
    }

    /**
     * Returns the favorite mixtapes whose user_mixtape field is 0,
     * i.e. the ones not yet synced to the server.
     */
    public List<Mixtape> getUnsyncedMixtapes(Realm realm) {
        User signedInUser = getSignedInUser(realm);
        // The query only covers this user's favorites list; its results are live and change as
        // user_mixtape values are set.
        return signedInUser.getFavoriteMixtapes()
                .where()
                .equalTo("user_mixtape", 0)
                .findAll();
    }

    /**
     * A deleted favorite stays in the list until the server confirms its delete;
     * DeleteFavoritesListener then removes it.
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

        // When nothing is unsynced, no request is sent.
        if (favoriteMixtapes.size() != 0) {

            List<UserMixtape> userMixtapeList = new ArrayList<>();

            for (Mixtape favoriteMixtape : favoriteMixtapes) {
                UserMixtape userMixtape = new UserMixtape();
                userMixtape.setUser_id(signedInUser.getUserId());
                userMixtape.setAlbum_id(String.valueOf(favoriteMixtape.getId()));
                // Each record is stamped with the current device time, formatted as yyyy-MM-dd
                // HH:mm:ss.
                userMixtape.setCreated_at(new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()).format(new Date()));
                userMixtapeList.add(userMixtape);
            }

            // ParamRoot carries the records here and the procedure params in getFavoriteMixtapes2.
            ParamRoot rootData = new ParamRoot();
            rootData.setUserMixtape(userMixtapeList);

            Log.e(SyncMixtapesService.class.getSimpleName(), "POST MIXTAPES");
            ApiSession.prepare();
            PostFavoritesRequest postRequest =
                    new PostFavoritesRequest(
                            SyncMixtapesService.this,
                            Request.Method.POST,
                            "https://backend.example/api/v2/app/_table/users_albums?api_key=API_KEY_PLACEHOLDER",
                            new PostFavoritesListener(this),
                            new PostFavoritesErrorListener(this),
                            rootData);
            // A 15000 ms timeout, zero retries and a backoff multiplier of 1 give a single
            // attempt; a failure only reaches the error listener's log.
            requestQueue
                    .add(postRequest)
                    .setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
        }
    }

    /**
     * Runs whatever is stored locally; the reply is the server's full list for this user.
     */
    public void getFavoriteMixtapes2(Realm realm) {
        User signedInUser = getSignedInUser(realm);

        List<Param> params = new ArrayList<>();

        // The single IN parameter in_userid passes the signed-in user's id to the select
        // procedure.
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
        // The procedure is called with POST even though it only reads.
        GetFavoritesRequest getRequest = new GetFavoritesRequest(
                SyncMixtapesService.this,
                Request.Method.POST,
                "https://backend.example/api/v2/app/_proc/users_album_select?api_key=API_KEY_PLACEHOLDER",
                new GetFavoritesListener(this),
                new GetFavoritesErrorListener(this), rootData);
        requestQueue
                .add(getRequest)
                .setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
    }

    public void deleteFavoriteMixtapes(Realm realm) {
        User signedInUser = getSignedInUser(realm);
        List<Mixtape> deletedMixtapes = getDeletedMixtapes(realm);

        if (deletedMixtapes.size() != 0) {

            DataRoot rootData = new DataRoot();
            List<Resource> resources = new ArrayList<>();

            // Each resource pairs the favorite's server row id with the user and album ids; for
            // example, album 7 posted as row 41 gives {"id":41,"user_id":...,"album_id":7}.
            int index = 0;
            while (index < deletedMixtapes.size()) {
                Resource resource = new Resource();
                resource.setId(deletedMixtapes.get(index).getUser_mixtape());
                resource.setUser_id(signedInUser.getUserId());
                resource.setAlbum_id(deletedMixtapes.get(index).getId());
                resources.add(resource);
                index++;
            }
            rootData.setResource(resources);
            // Logs the exact body that DeleteFavoritesRequest will send.
            Log.e("dataRoot", gson.toJson(rootData));
            Log.e(SyncMixtapesService.class.getSimpleName(), "DELETE MIXTAPES");
            ApiSession.prepare();

            DeleteFavoritesRequest deleteRequest = new DeleteFavoritesRequest(
                    SyncMixtapesService.this,
                    Request.Method.DELETE,
                    "https://backend.example/api/v2/app/_table/users_albums?api_key=API_KEY_PLACEHOLDER",
                    new DeleteFavoritesListener(SyncMixtapesService.this),
                    new DeleteFavoritesErrorListener(SyncMixtapesService.this),
                    rootData);

            // The same single-attempt policy as the other two requests.
            requestQueue
                    .add(deleteRequest)
                    .setRetryPolicy(new DefaultRetryPolicy(
                            15000,
                            0,
                            1));
        }
    }

    /**
     * Returns the first User flagged signedIn, or null if none is flagged.
     */
    public User getSignedInUser(Realm realm) {
        return realm.where(User.class)
                .equalTo("signedIn", true)
                .findFirst();
    }

    /** The response body as JSON. */
    static JsonElement parseJson(NetworkResponse response) throws UnsupportedEncodingException {
        // The charset comes from the Content-Type header, with utf-8 when the header names none.
        return JsonParser.parseString(
                new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")));
    }

    /**
     * Leaves out the fields RealmObject itself declares, so only the models' own fields are sent.
     */
    static class SyncExclusionStrategy implements ExclusionStrategy {

        SyncExclusionStrategy(SyncMixtapesService service) {
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Fields declared by the model classes themselves are kept; only fields whose
            // declaring class is RealmObject are skipped.
            return f.getDeclaringClass().equals(RealmObject.class);
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    /**
     * Sends the records {"resource":[user_mixtape...]}. The server answers {"resource":[{"id":n}...]},
     * the new row ids in the order of the records; each row is handed on with the album_id it was
     * made for.
     */
    static class PostFavoritesRequest extends JsonRequest<JsonArray> {

        /**
         * Kept so that the reply's rows can be paired with the records that were sent.
         */
        private final ParamRoot rootData;

        PostFavoritesRequest(SyncMixtapesService service, int method, String url,
                             PostFavoritesListener listener, PostFavoritesErrorListener errorListener,
                             ParamRoot rootData) {
            super(method, url, service.gson.toJson(rootData), listener, errorListener);
            this.rootData = rootData;
        }

        @Override
        protected Response<JsonArray> parseNetworkResponse(NetworkResponse response) {
            try {
                // Any parse failure, such as a missing resource array, becomes a ParseError for
                // the error listener.
                JsonArray rows = parseJson(response).getAsJsonObject().getAsJsonArray("resource");
                List<UserMixtape> records = rootData.getUserMixtape();
                // Pairs by position up to the shorter list; for example, records for albums 7 and
                // 9 with rows {"id":41},{"id":42} become row 41 tagged album 7 and row 42 tagged
                // album 9.
                for (int i = 0; i < rows.size() && i < records.size(); i++) {
                    rows.get(i).getAsJsonObject().addProperty(UserMixtape.ALBUM_ID, records.get(i).getAlbum_id());
                }
                return Response.success(rows, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Stores each returned row id in the user_mixtape field of the favorite it was made for, so the
     * favorite counts as synced.
     */
    static class PostFavoritesListener implements Response.Listener<JsonArray> {

        private final SyncMixtapesService service;

        PostFavoritesListener(SyncMixtapesService service) {
            this.service = service;
        }

        @Override
        public void onResponse(JsonArray rows) {
            Realm realm = Realm.getDefaultInstance();
            // Copied because the live results would drop each favorite once its user_mixtape is
            // set, which would shift the list inside the loop.
            List<Mixtape> unsyncedMixtapes = new ArrayList<>(service.getUnsyncedMixtapes(realm));
            realm.beginTransaction();
            for (JsonElement row : rows) {
                // Matches by album id; the zero check and the break give each row to only one
                // favorite still at 0, so two rows for the same album fill two favorites rather
                // than one favorite twice.
                int albumId = row.getAsJsonObject().get(UserMixtape.ALBUM_ID).getAsInt();
                for (Mixtape mixtape : unsyncedMixtapes) {
                    if (mixtape.getId() == albumId && mixtape.getUser_mixtape() == 0) {
                        // From here on the favorite counts as synced, and getUnsyncedMixtapes
                        // leaves it out.
                        mixtape.setUser_mixtape(row.getAsJsonObject().get("id").getAsInt());
                        break;
                    }
                }
            }
            realm.commitTransaction();
            realm.close();
        }
    }

    static class PostFavoritesErrorListener implements Response.ErrorListener {

        PostFavoritesErrorListener(SyncMixtapesService service) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(SyncMixtapesService.class.getSimpleName(), "POST MIXTAPES failed", error);
        }
    }

    /**
     * Sends the select procedure's params; the server answers a bare array of the user's favorite
     * mixtapes, each with its row id in user_mixtape.
     */
    static class GetFavoritesRequest extends JsonRequest<Mixtape[]> {

        /**
         * Kept for its Gson, which turns the reply into Mixtape objects.
         */
        private final SyncMixtapesService service;

        GetFavoritesRequest(SyncMixtapesService service, int method, String url,
                            GetFavoritesListener listener, GetFavoritesErrorListener errorListener,
                            ParamRoot rootData) {
            super(method, url, service.gson.toJson(rootData), listener, errorListener);
            this.service = service;
        }

        @Override
        protected Response<Mixtape[]> parseNetworkResponse(NetworkResponse response) {
            try {
                // The reply must be a bare JSON array; an object or any other parse failure
                // becomes a ParseError.
                Mixtape[] mixtapes = service.gson.fromJson(parseJson(response), Mixtape[].class);
                return Response.success(mixtapes, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Adds the server's favorites the user does not have yet, and gives a local favorite not yet
     * synced the row id the server holds for it.
     */
    static class GetFavoritesListener implements Response.Listener<Mixtape[]> {

        private final SyncMixtapesService service;

        GetFavoritesListener(SyncMixtapesService service) {
            this.service = service;
        }

        @Override
        public void onResponse(Mixtape[] mixtapes) {
            Realm realm = Realm.getDefaultInstance();
            User signedInUser = service.getSignedInUser(realm);
            realm.beginTransaction();
            for (Mixtape mixtape : mixtapes) {
                // Looks up the server's mixtape by id in this user's favorites only.
                Mixtape favorite = signedInUser.getFavoriteMixtapes()
                        .where()
                        .equalTo("id", mixtape.getId())
                        .findFirst();
                // Example: a server mixtape 7 with row 41 is added if the user lacks album 7,
                // fills in 41 on a local album 7 still at 0, and leaves alone one that already
                // holds a row id; local favorites missing from the reply are untouched.
                if (favorite == null) {
                    signedInUser.getFavoriteMixtapes().add(mixtape);
                } else if (favorite.getUser_mixtape() == 0) {
                    favorite.setUser_mixtape(mixtape.getUser_mixtape());
                }
            }
            realm.commitTransaction();
            realm.close();
        }
    }

    static class GetFavoritesErrorListener implements Response.ErrorListener {

        GetFavoritesErrorListener(SyncMixtapesService service) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(SyncMixtapesService.class.getSimpleName(), "GET MIXTAPES failed", error);
        }
    }

    /**
     * Sends {"resource":[{"id","user_id","album_id"}...]} as the body of a DELETE (RequestStack sends
     * it); the server answers {"resource":[{"id":n}...]}, the row ids it deleted.
     */
    static class DeleteFavoritesRequest extends JsonRequest<JsonArray> {

        DeleteFavoritesRequest(SyncMixtapesService service, int method, String url,
                               DeleteFavoritesListener listener, DeleteFavoritesErrorListener errorListener,
                               DataRoot rootData) {
            // The body is serialized once here; rootData is not kept because the reply needs no
            // pairing.
            super(method, url, service.gson.toJson(rootData), listener, errorListener);
        }

        @Override
        protected Response<JsonArray> parseNetworkResponse(NetworkResponse response) {
            try {
                // Only the resource array is passed on; if it is missing, the result is a
                // ParseError.
                JsonArray rows = parseJson(response).getAsJsonObject().getAsJsonArray("resource");
                return Response.success(rows, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Removes from the user's favorites the ones marked deleted whose rows the server deleted.
     */
    static class DeleteFavoritesListener implements Response.Listener<JsonArray> {

        private final SyncMixtapesService service;

        DeleteFavoritesListener(SyncMixtapesService service) {
            this.service = service;
        }

        @Override
        public void onResponse(JsonArray rows) {
            Realm realm = Realm.getDefaultInstance();
            User signedInUser = service.getSignedInUser(realm);
            // Copied because removing favorites from the list would shift the live results inside
            // the loop.
            List<Mixtape> deletedMixtapes = new ArrayList<>(service.getDeletedMixtapes(realm));
            realm.beginTransaction();
            for (JsonElement row : rows) {
                // Example: favorites marked deleted with row ids 41 and 0, and a reply of
                // [{"id":41}], remove the first; the second stays marked.
                int rowId = row.getAsJsonObject().get("id").getAsInt();
                for (Mixtape mixtape : deletedMixtapes) {
                    // A favorite never posted (row id 0) has no row to delete.
                    if (mixtape.getUser_mixtape() != 0 && mixtape.getUser_mixtape() == rowId) {
                        // Unlinks the favorite from the user's list; the break stops at the first
                        // match for this row.
                        signedInUser.getFavoriteMixtapes().remove(mixtape);
                        break;
                    }
                }
            }
            realm.commitTransaction();
            realm.close();
        }
    }

    static class DeleteFavoritesErrorListener implements Response.ErrorListener {

        DeleteFavoritesErrorListener(SyncMixtapesService service) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(SyncMixtapesService.class.getSimpleName(), "DELETE MIXTAPES failed", error);
        }
    }
}
