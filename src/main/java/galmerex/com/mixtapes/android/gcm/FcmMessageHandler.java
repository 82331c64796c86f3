/*
 * Turns incoming Firebase messages into notifications. The topic is found by removing the
 * configured prefix from the sender, and it selects one of four kinds of notification; a message
 * on any other topic shows nothing. Every message must carry title and message data. The mixtape
 * topic also carries a mixtape JSON string, and the announcement topic carries an announcement
 * JSON that is parsed, given the title and serialized again. Each builder opens its target
 * activity above the parent stack declared for SplashActivity, and all of them use notification id
 * and request code 2001, so a new notification replaces the one still shown.
 */
package galmerex.com.mixtapes.android.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.GalmeRex.Mixtapes.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import galmerex.com.mixtapes.model.Announcement;
import com.GalmeRex.Mixtapes.NewsFeed;
import galmerex.com.mixtapes.view.BrowserActivity;
import galmerex.com.mixtapes.view.MixtapeActivity;
import galmerex.com.mixtapes.view.SplashActivity;

import java.util.Map;

public class FcmMessageHandler extends FirebaseMessagingService {

    public static String TAG = FcmMessageHandler.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        // For a sender made of the prefix followed by a topic, this leaves the bare topic name
        // that is compared with the topic strings below.
        String topic = from.replace(getString(R.string.gcm_topic_prefix), "");

        // Both keys must be present in the data map.
        String title = data.get("title").toString();
        String message = data.get("message").toString();

        if (topic.equals(getString(R.string.gcm_topic_mixtape))) {

            showMixtapeNotification(this, title, message, data.get("mixtape").toString());

        } else if (topic.equals(getString(R.string.gcm_topic_announcement))) {

            Gson gson = new Gson();
            // The announcement arrives as JSON; setting the title here puts the notification title
            // into the JSON handed to BrowserActivity.
            Announcement announcement = gson.fromJson(data.get("announcement").toString(), Announcement.class);
            announcement.setTitle(title);
            showBrowserNotification(this, title, message, gson.toJson(announcement));

        } else if (topic.equals(getString(R.string.gcm_topic_others))) {

            // The others topic opens the splash screen with no extras.
            showNotificationWithIntent(new Intent(this, SplashActivity.class), this, title, message);

        } else if (topic.equals(getString(R.string.gcm_topic_news))) {

            Intent articlesIntent = new Intent(this, NewsFeed.class);
            // Marks that the news feed was opened from a notification, using MixtapeActivity's
            // extra key.
            articlesIntent.putExtra(MixtapeActivity.extraNotification, true);
            showNotificationWithIntent(articlesIntent, this, title, message);
        }
    }

    /**
     * Shows a notification with the title and message that opens the given intent.
     *
     * @param intent  The intent that will be sent when
     *                the user clicks on the notification.
     * @param context The context.
     * @param title   The title of the notification.
     * @param message The notification message.
     */
    private void showNotificationWithIntent(Intent intent, Context context, String title, String message) {

        // Big text style shows the full message when the notification is expanded; auto cancel
        // removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(intent);

        // FLAG_CANCEL_CURRENT with the shared request code 2001 cancels the earlier pending
        // intent, so a tap carries this call's extras and not those of an earlier notification.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                2001,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id 2001 is used by all three builders, so any new notification replaces the one
        // shown.
        notificationManager.notify(2001, builder.build());
    }

    /**
     * Sends a notification {@link galmerex.com.mixtapes.model.Announcement}
     *
     * @param context      The context.
     * @param title        The title of the announcement.
     * @param message      The message of the announcement.
     * @param announcement The json {@link galmerex.com.mixtapes.model.Announcement}
     */
    private void showBrowserNotification(Context context, String title, String message, String announcement) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        Intent intent = new Intent(context, BrowserActivity.class);
        // Literal key strings are used here, unlike the MixtapeActivity constants used by the
        // other builders.
        intent.putExtra("extra_notification", true);
        intent.putExtra("extra_announcement", announcement);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(intent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                2001,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2001, builder.build());
    }

    /**
     * Sends a notification of a mixtape.
     *
     * @param context The context.
     * @param title   The notification title.
     * @param message The notification message.
     * @param mixtape The mixtape json.
     */
    private void showMixtapeNotification(Context context, String title, String message, String mixtape) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        Intent intent = new Intent(context, MixtapeActivity.class);
        // The mixtape JSON string from the message is passed through without being parsed.
        intent.putExtra(MixtapeActivity.extraMixtape, mixtape);
        intent.putExtra(MixtapeActivity.extraNotification, true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(intent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                2001,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2001, builder.build());
    }
}
