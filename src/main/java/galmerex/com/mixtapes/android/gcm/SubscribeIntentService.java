package galmerex.com.mixtapes.android.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Handles subscription changes on a worker thread, one intent at a time.
 */
public class SubscribeIntentService extends IntentService {

    public static String subscribeExtra = "extra_subscribe";
    public static String topicExtra = "extra_topic";

    public SubscribeIntentService() {
        super("SubscribeIntentService");
    }

    /**
     * Subscribes or un-subscribes to a topic.
     *
     * @param intent The value of if the service should un-subscribe or
     *               subscribe and the topic it should do the subscription to.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String topic = intent.getStringExtra(topicExtra);
        // If the subscribe extra is absent, the service subscribes.
        if (intent.getBooleanExtra(subscribeExtra, true)) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }
}
