/*
 * Gives JavaScript, under the module name "Sync", the signed-in user's favorite mixtapes and
 * playlists read from Realm as JSON strings. The constructor initializes Realm with a default
 * configuration at schema version 6 and builds a Gson that skips fields declared on RealmObject
 * itself. Each request is posted to the main looper, finds the user through getUser, detaches the
 * results with copyFromRealm and serializes them. The realm field is shared by getUser and both
 * request methods and is reopened whenever it is found closed. A missing user, a null result or
 * any exception ends in errorCallback.
 */
package com.GalmeRex.Mixtapes;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Playlist;
import galmerex.com.mixtapes.model.api.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

public class SyncModule extends ReactContextBaseJavaModule {

    /**
     * Opened lazily by getUser. Every use is inside a Runnable posted to the main looper, which
     * keeps this thread-confined Realm instance on a single thread.
     */
    public Realm realm;
    public Gson gson;
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    public SyncModule(ReactApplicationContext context) {
        super(context);

        // Realm.init must run before a RealmConfiguration can be built.
        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(6)
                .build();

        // Every later Realm.getDefaultInstance call opens the database with this configuration,
        // including its schema version 6.
        Realm.setDefaultConfiguration(config);

        GsonBuilder builder = new GsonBuilder();
        ExclusionStrategy strategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                // Fields declared on the RealmObject base class are skipped, so only the model's
                // own fields reach the JSON.
                return field.getDeclaringClass().equals(RealmObject.class);
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
        builder.setExclusionStrategies(strategy);
        gson = builder.create();
    }

    @Override
    public String getName() {
        return "Sync";
    }

    public User getUser () {
        // One instance serves every request; a new one is opened only when there is none open.
        if (realm == null || realm.isClosed()) realm = Realm.getDefaultInstance();
        // findFirst returns null when no User has signedIn set to true. The callers report this as
        // "No Favorites" or "No Playlists".
        return realm.where(User.class).equalTo("signedIn", true).findFirst();
    }

    @ReactMethod
    public void getFavoriteMixtapes(final Callback errorCallback, final Callback succCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                User user = getUser();
                try {
                    if (user == null) errorCallback.invoke("No Favorites");
                    else {
                        RealmResults<Mixtape> data = user.getFavoriteMixtapes().where().findAll();
                        if (data == null) errorCallback.invoke("No Favorites");
                        else {
                            // The instance may have been closed since getUser ran, and
                            // copyFromRealm needs an open one.
                            if (realm.isClosed()) realm = Realm.getDefaultInstance();
                            // copyFromRealm makes unmanaged objects whose values live in their
                            // Java fields, which is where Gson reads them.
                            String json = gson.toJson(realm.copyFromRealm(data));
                            succCallback.invoke(json);
                        }
                    }
                } catch (Exception e) {

                    errorCallback.invoke(e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void getPlaylists(final Callback errorCallback, final Callback succCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
            User user = getUser();
            try {
                // Follows the same steps as getFavoriteMixtapes but reads the user's playlists and
                // reports "No Playlists".
                if (user == null) errorCallback.invoke("No Playlists");
                else {
                    RealmResults<Playlist> data = user.getPlaylists().where().findAll();
                    if (data == null) errorCallback.invoke("No Playlists");
                    else {

                        if (realm.isClosed()) realm = Realm.getDefaultInstance();
                        String json = gson.toJson(realm.copyFromRealm(data));
                        succCallback.invoke(json);
                    }
                }
            } catch (Exception e) {

                errorCallback.invoke(e.getMessage());
            }
        }
        });
    }
}
