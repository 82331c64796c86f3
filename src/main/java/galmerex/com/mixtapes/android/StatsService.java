/*
 * Reports one stat by calling a backend stored procedure and waiting for the answer.
 * onHandleIntent runs on the IntentService's worker thread, one intent at a time. It reads the
 * stat name and album id from the extras and wraps each as an input parameter through createParam.
 * It collects them in a ParamRoot, serializes that with Gson and POSTs it with OkHttp. A failed
 * send is logged and not retried.
 */
package galmerex.com.mixtapes.android;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.GalmeRex.Mixtapes.R;
import com.google.gson.Gson;

import galmerex.com.mixtapes.model.api.Param;
import galmerex.com.mixtapes.model.api.ParamRoot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports one like, stream or download of a mixtape to the backend, which adds 1 to the album's
 * stats_likes, stats_streams or stats_downloads. Started by AppUtils.trackStat.
 */
public class StatsService extends IntentService {

    private static final String TAG = StatsService.class.getSimpleName();

    public static String statExtra = "extra_stat";
    public static String albumIdExtra = "extra_album_id";

    public static String likesStat = "likes";
    public static String streamsStat = "streams";
    public static String downloadsStat = "downloads";

    private static final String STAT_PROCEDURE = "_proc/album_stat_increment";
    private static final String API_KEY = "YOUR_API_KEY";

    public StatsService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives null here, and Gson by default leaves null fields out of the JSON,
        // so the parameter goes without a value.
        String stat = intent.getStringExtra(statExtra);
        String albumId = intent.getStringExtra(albumIdExtra);

        List<Param> params = new ArrayList<>();
        // These names are sent as the procedure's parameter names, so they must match what the
        // server-side procedure declares.
        params.add(createParam("malbum_id", albumId));
        params.add(createParam("mstat", stat));
        ParamRoot paramRoot = new ParamRoot();
        paramRoot.setParams(params);

        Request request = new Request.Builder()
                .url(getString(R.string.api_base_url) + STAT_PROCEDURE + "?api_key=" + API_KEY)
                .post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(paramRoot)))
                .build();
        try {
            // execute blocks until the answer arrives, which the worker thread allows. The
            // response status is not examined.
            Response response = new OkHttpClient().newCall(request).execute();
            // Closing the body releases the connection.
            response.body().close();
        } catch (IOException e) {
            // A stat that can't be sent is dropped.
            Log.w(TAG, "Stat " + stat + " of album " + albumId + " not sent", e);
        }
    }

    private Param createParam(String name, String value) {
        Param param = new Param();
        param.setName(name);
        // "IN" marks the parameter as an input to the procedure.
        param.setParam_type("IN");
        param.setValue(value);
        return param;
    }
}
