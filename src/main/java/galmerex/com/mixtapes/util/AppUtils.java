package galmerex.com.mixtapes.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import galmerex.com.mixtapes.android.StatsService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens and services: formatting, screen size, bundled JSON,
 * intents, and reporting to the backend.
 */
public class AppUtils {

    /** Base of the S3 bucket that holds the files whose track url is an S3 key. */
    public static final String S3_BASE_URL = "https://mixtapes-media.s3.amazonaws.com/";

    /** Backend table that stores the play logs (POST {"resource":[log]}), under api_base_url. */
    public static final String PLAY_LOG_TABLE = "_table/play_logs";

    private static final String API_KEY = "API_KEY_PLACEHOLDER";

    private static DisplayMetrics displayMetrics;
    private static RequestQueue requestQueue;

    /** Keeps the display metrics of this context for the screen size getters. */
    public static void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    private static DisplayMetrics getDisplayMetrics() {
        // Without init, e.g. a screen opened from a notification, the system metrics are used.
        return displayMetrics != null ? displayMetrics : Resources.getSystem().getDisplayMetrics();
    }

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Milliseconds as a timer text, "m:ss" or "h:m:ss": 65000 gives "1:05".
     */
    public static String formatTime(int milliseconds) {
        int hours = milliseconds / (1000 * 60 * 60);
        int minutes = milliseconds % (1000 * 60 * 60) / (1000 * 60);
        int seconds = milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000;
        String timer = hours > 0 ? hours + ":" : "";
        return timer + minutes + ":" + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
    }

    /**
     * A compact count: 950 gives "950", 1500 gives "1.5K", 2300000 gives "2.3M".
     */
    public static String formatCount(int count) {
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 1000000) {
            return format.format(count / 1000d) + "K";
        }
        return format.format(count / 1000000d) + "M";
    }

    /**
     * A byte count for display: with si, 1500 gives "1.5 kB"; without, 1536 gives "1.5 KiB".
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /** A date as ISO 8601 UTC text, e.g. "2017-03-01T18:04:05Z" (the play log's date). */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Time elapsed since the given "yyyy-MM-dd HH:mm:ss" text, e.g. "3 days ago". Text that does
     * not parse is returned as it is.
     */
    public static String elapsedSince(String uploaded) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(uploaded);
            return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return uploaded;
        }
    }

    /**
     * The text of the bundled JSON asset {@code <name>.json}, e.g. "search".
     */
    public static String readJson(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name + ".json");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return new String(out.toByteArray(), Charset.forName("UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Missing asset " + name + ".json", e);
        }
    }

    /** Opens an e-mail app addressed to the contact address with the subject and body. */
    public static void sendEmail(Context context, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", context.getString(R.string.contact_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** A chooser for sharing the text (with its subject) as plain text. */
    public static Intent createShareIntent(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(intent, null);
    }

    /** Opens the url in the browser (or the app that handles it). */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Shares "Listening to title by artist" through the share chooser. */
    public static void shareTrack(Context context, String title, String artist) {
        context.startActivity(createShareIntent(title,
                context.getString(R.string.share_track_text, title, artist)));
    }

    /** Tweets "Listening to title by artist" through Twitter's web intent (or the Twitter app). */
    public static void tweetTrack(Context context, String title, String artist) {
        String text = context.getString(R.string.share_track_text, title, artist);
        openUrl(context, "https://twitter.com/intent/tweet?text=" + Uri.encode(text));
    }

    /**
     * Shows a one-time hint below the view: the title in bold and the message. A tap dismisses it.
     */
    public static void showIntro(Activity activity, int viewId, int titleRes, int messageRes) {
        final View target = activity.findViewById(viewId);
        SpannableStringBuilder text = new SpannableStringBuilder(activity.getString(titleRes));
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append('\n').append(activity.getString(messageRes));

        TextView hint = new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        hint.setPadding(padding, padding, padding, padding);
        hint.setBackgroundColor(0xE0000000);
        hint.setTextColor(Color.WHITE);
        hint.setText(text);

        final PopupWindow popup = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Posted, so it is shown once the view is attached to its window.
        target.post(new Runnable() {
            @Override
            public void run() {
                popup.showAsDropDown(target);
            }
        });
    }

    /** True when a service of the given class name is running in this app. */
    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports one like, stream or download of the album to the backend, through {@link StatsService}.
     *
     * @param stat    StatsService.likesStat, streamsStat or downloadsStat.
     * @param albumId The mixtape id.
     */
    public static void trackStat(Context context, String stat, String albumId) {
        Intent intent = new Intent(context, StatsService.class);
        intent.putExtra(StatsService.statExtra, stat);
        intent.putExtra(StatsService.albumIdExtra, albumId);
        context.startService(intent);
    }

    /** Posts the play log JSON to the backend's play log table; the answer is ignored. */
    public static void sendLog(Context context, String json) {
        String url = context.getString(R.string.api_base_url) + PLAY_LOG_TABLE + "?api_key=" + API_KEY;
        final byte[] body = ("{\"resource\":[" + json + "]}").getBytes(Charset.forName("UTF-8"));
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, null) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        };
        getRequestQueue(context).add(request);
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The url to fetch a track from: an S3 key is joined to {@link #S3_BASE_URL}; any other url
     * is returned as it is.
     */
    public static String getDownloadUrl(boolean isS3, String url) {
        return isS3 ? S3_BASE_URL + url : url;
    }
}
