/*
 * When the messaging token is refreshed, applies the saved on/off preference again to the mixtape,
 * announcement and others topics through TopicHelper.
 */
package galmerex.com.mixtapes.android.gcm;

import com.GalmeRex.Mixtapes.R;
import com.google.firebase.iid.FirebaseInstanceIdService;

import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.util.TopicHelper;

/**
 * On token refresh, updates the subscription to each topic from the saved preferences.
 * <br/>
 * {@link TopicHelper#updateSubscription(android.content.Context, String, boolean)}
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        AppPreferences pref = new AppPreferences(this);

        TopicHelper.updateSubscription(this,
                getString(R.string.gcm_topic_mixtape),
                pref.isMixtapeNotificationEnabled());

        TopicHelper.updateSubscription(this,
                getString(R.string.gcm_topic_announcement),
                pref.isAnnouncementNotificationEnabled());

        // The others topic follows the announcement setting; the news topic is not touched here.
        TopicHelper.updateSubscription(this,
                getString(R.string.gcm_topic_others),
                pref.isAnnouncementNotificationEnabled());

    }
}
