package galmerex.com.mixtapes.util;

import android.content.Context;
import android.content.Intent;

import galmerex.com.mixtapes.android.gcm.SubscribeIntentService;

/**
 * Topic subscription, done off the main thread by {@link SubscribeIntentService}.
 */
public class TopicHelper {

    /**
     * Subscribes to or un-subscribes from a push topic.
     *
     * @param topic     The topic name.
     * @param subscribe True to subscribe, false to un-subscribe.
     */
    public static void updateSubscription(Context context, String topic, boolean subscribe) {
        Intent intent = new Intent(context, SubscribeIntentService.class);
        intent.putExtra(SubscribeIntentService.topicExtra, topic);
        intent.putExtra(SubscribeIntentService.subscribeExtra, subscribe);
        context.startService(intent);
    }
}
