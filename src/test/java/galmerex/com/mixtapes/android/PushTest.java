/*
 * Feeds FCM data messages to FcmMessageHandler under Robolectric and checks the notification it
 * posts. push builds a data map with a title and message per topic plus any extra pairs, sends it
 * from the topic's sender, and reads notification 2001 back from the shadow NotificationManager.
 * target takes the last saved intent of the notification's pending intent, so the tests can build
 * the screen a tap opens. The second test sets the topic preferences, refreshes the token, and
 * runs each SubscribeIntentService start it queues, then checks which topics end up subscribed.
 */
package galmerex.com.mixtapes.android;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.GalmeRex.Mixtapes.NewsFeed;
import com.GalmeRex.Mixtapes.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

import java.util.HashMap;
import java.util.Map;

import galmerex.com.mixtapes.android.gcm.FcmMessageHandler;
import galmerex.com.mixtapes.android.gcm.MyInstanceIDListenerService;
import galmerex.com.mixtapes.android.gcm.SubscribeIntentService;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.view.BrowserActivity;
import galmerex.com.mixtapes.view.HomeActivity;
import galmerex.com.mixtapes.view.MixtapeActivity;
import galmerex.com.mixtapes.view.Screens;
import galmerex.com.mixtapes.view.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: each topic's message posts a notification whose tap opens its screen; a new token re-subscribes the topics. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Hands the message to the FCM service as the host would; returns the notification shown afterwards. */
	private Notification push(String topic, String... keysAndValues) {
		Map<String, String> data = new HashMap<>();
		data.put("title", "Title " + topic);
		data.put("message", "Message " + topic);
		// keysAndValues must come in key, value pairs; push("mixtape", "mixtape", json) puts json
		// under the key mixtape.
		for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
		// A fresh service is created for each message, as the system would before delivering it.
		FcmMessageHandler handler = Robolectric.buildService(FcmMessageHandler.class).create().get();
		// The sender is /topics/ plus the topic; which screen the notification opens depends on
		// it.
		handler.onMessageReceived(new RemoteMessage("/topics/" + topic, data));
		// Every message is read back at id 2001, so a later notification replaces an earlier one
		// there.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2001);
	}

	/** The screen the notification's tap opens (the last intent of its task stack). */
	private static Intent target(Notification n) {
		// The pending intent launches a stack of intents; the last one is the activity that ends
		// up shown.
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}

	@Test
	public void eachTopicOpensItsScreen() {
		LocalServer.start();
		// The payload carries id 139, which the built MixtapeActivity must parse into its mixtape.
		Notification n = push("mixtape", "mixtape", "{\"id\":139,\"album_title\":\"Undertow Vol. 1\"}");
		assertEquals("Title mixtape", shadowOf(n).getContentTitle());
		assertEquals("Message mixtape", shadowOf(n).getContentText());
		Intent i = target(n);
		assertEquals(MixtapeActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra(MixtapeActivity.extraNotification, false));
		MixtapeActivity screen = Robolectric.buildActivity(MixtapeActivity.class, i).setup().get();
		assertEquals(139, screen.getMixtape().getId());
		// Opened from a notification, back starts HomeActivity instead of only finishing.
		screen.onBackPressed();
		assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// The payload's own title, Old, is not what the browser shows.
		i = target(push("announcement", "announcement", "{\"title\":\"Old\",\"url\":\"https://backend.example/tour\"}"));
		assertEquals(BrowserActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra(BrowserActivity.extraNotification, false));
		// The announcement carries the notification's title.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, i).setup().get();
		assertEquals("Title announcement", browser.getSupportActionBar().getTitle());
		assertEquals("https://backend.example/tour",
				shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
		// Back both finishes the browser and starts HomeActivity.
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

		// The others topic carries no payload and opens SplashActivity.
		assertEquals(SplashActivity.class.getName(), target(push("others")).getComponent().getClassName());

		i = target(push("news"));
		assertEquals(NewsFeed.class.getName(), i.getComponent().getClassName());
		// The news intent marks itself with MixtapeActivity's notification extra key.
		assertTrue(i.getBooleanExtra(MixtapeActivity.extraNotification, false));
		// Building NewsFeed with this intent checks that the screen starts from it.
		Robolectric.buildActivity(NewsFeed.class, i).setup();

		// A sender that is no topic of the app shows nothing new.
		assertEquals("Title news", shadowOf(push("weather")).getContentTitle());
	}

	@Test
	public void newTokenResubscribesTheEnabledTopics() throws Exception {
		AppPreferences prefs = new AppPreferences(app);
		// Mixtape off and announcement on; the refresh must bring the subscriptions in line with
		// these preferences.
		prefs.setMixtapeNotificationEnabled(false);
		prefs.setAnnouncementNotificationEnabled(true);
		// Starts from subscriptions the refresh has to change: mixtape subscribed, others not.
		FirebaseMessaging.getInstance().subscribeToTopic("mixtape");
		FirebaseMessaging.getInstance().unsubscribeFromTopic("others");

		// The refresh only queues SubscribeIntentService starts; the loop below runs them.
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		int started = 0;
		// Drains every queued service start; each must be a SubscribeIntentService start and is
		// run straight away.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; started++) {
			assertEquals(SubscribeIntentService.class.getName(), s.getComponent().getClassName());
			Robolectric.buildService(SubscribeIntentService.class, s).create().startCommand(0, started);
		}
		assertEquals(3, started);
		// Subscription changes complete asynchronously, so both changes are awaited.
		Screens.until(() -> FirebaseMessaging.getInstance().getTopics().contains("others"));
		Screens.until(() -> !FirebaseMessaging.getInstance().getTopics().contains("mixtape"));
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains("announcement"));
	}
}
