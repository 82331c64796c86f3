/*
 * Reports to JavaScript, under the module name "Storage", how many bytes are free on internal
 * storage and on a secondary external volume. The work is posted to the main looper, so both
 * callbacks fire later and not inside the bridge call. The result is a JSON string holding a
 * one-element array with an object that has "internal" and "external" keys. Any exception sends
 * its message to the error callback instead.
 */
package com.GalmeRex.Mixtapes;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import android.support.v4.content.ContextCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageModule extends ReactContextBaseJavaModule {

    /**
     * Kept so the posted Runnable can reach getFilesDir and the external files directories.
     */
    ReactContext ctx;
    public StorageModule(ReactApplicationContext ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    @Override
    public String getName() {
        return "Storage";
    }

    @ReactMethod
    public void getStorage(final Callback errorCallback, final Callback succCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {


                    JSONArray response = new JSONArray();
                    JSONObject encoding = new JSONObject();

                    // getFreeSpace gives the free bytes of the whole partition that holds the
                    // app's files directory, not of the directory alone.
                    File tmpDir = new File(ctx.getFilesDir().toString());

                    Log.d("StorageModule", "free space in internal " + tmpDir.getFreeSpace());
                    encoding.put("internal", tmpDir.getFreeSpace());

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Index 0 is the primary external volume and later indexes are secondary
                        // volumes such as a removable card. An entry is null when its volume is
                        // not available.
                        File[] tmpDirs = ContextCompat.getExternalFilesDirs(ctx, null);
                        // Only the second volume is measured, so a device with just one external
                        // volume reports 0 for "external".
                        if (tmpDirs.length > 1 && tmpDirs[1] != null) {
                            tmpDir = new File(tmpDirs[1].toString());
                            Log.d("StorageModule", "free space in external " + tmpDir.getFreeSpace());
                            encoding.put("external", tmpDir.getFreeSpace());
                        } else {
                            encoding.put("external", 0);
                        }
                    } else {
                        encoding.put("external", 0);
                    }

                    response.put(encoding);
                    // Example: 1234 free internal bytes and no secondary volume produce the string
                    // [{"internal":1234,"external":0}].
                    succCallback.invoke(response.toString());

                } catch (Exception e) {
                    errorCallback.invoke(e.getMessage());
                }
            }
        });
    }
}
