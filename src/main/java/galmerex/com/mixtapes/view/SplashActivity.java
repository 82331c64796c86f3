/*
 * Shows a splash animation that plays once, then moves on to the home screen. Before the animation
 * starts it subscribes to four message topics on the first launch only, and starts the in-app
 * billing inventory service. When the GIF finishes its single loop, onAnimationCompleted opens
 * HomeActivity. If the GIF cannot be set up, the walkthrough opens instead.
 */
package galmerex.com.mixtapes.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.android.IabQueryInventoryIntentService;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.util.TopicHelper;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class SplashActivity extends Activity implements AnimationListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        subscribeTopics();
        startIabService();
        // Any Throwable while setting up the animation, such as the drawable not being a
        // GifDrawable, skips the splash and goes straight to the walkthrough.
        try {
            ImageView ivIntro = (ImageView) findViewById(R.id.gifImageView);
            ivIntro.setImageResource(R.drawable.splash_intro);
            GifDrawable gifDrawable = (GifDrawable) ivIntro.getDrawable();
            gifDrawable.setLoopCount(1);
            gifDrawable.addAnimationListener(this);
        } catch (Throwable e) {
            openWalkThrough();
        }
    }

    private void subscribeTopics() {
        AppPreferences appPreferences = new AppPreferences(this);
        // The first-launch flag is cleared before subscribing, so these subscriptions are
        // attempted only on the first launch.
        if (appPreferences.isFirstLaunch()) {
            appPreferences.setFirstLaunch(false);
            TopicHelper.updateSubscription(this, getString(R.string.gcm_topic_mixtape), true);
            TopicHelper.updateSubscription(this, getString(R.string.gcm_topic_announcement), true);
            TopicHelper.updateSubscription(this, getString(R.string.gcm_topic_others), true);
            TopicHelper.updateSubscription(this, getString(R.string.gcm_topic_news), true);
        }
    }

    /**
     * Started on every launch, independently of the animation.
     */
    private void startIabService() {
        Intent service = new Intent(this, IabQueryInventoryIntentService.class);
        startService(service);
    }

    private void openWalkThrough() {
        // The isFinishing check stops a second call from starting another screen once this one is
        // closing; openHome does the same.
        if (!isFinishing()) {
            Intent intent = new Intent(this, WalkThroughActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void openHome() {
        if (!isFinishing()) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * With a loop count of 1, this fires once at the end of the animation.
     */
    @Override
    public void onAnimationCompleted(int loopNumber) {
        openHome();
    }
}
