package com.GalmeRex.Mixtapes;

import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's bridge example: does the JavaScript host's part, and no more. It registers the app's package
 * (MixtapesPackage) and calls each module's methods as JavaScript would, printing what they answer.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

	private static Callback print(final String what) {
		return new Callback() {
			@Override
			public void invoke(Object... args) {
				System.out.println(what + ": " + java.util.Arrays.toString(args));
			}
		};
	}

	@Test
	public void callModules() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ReactApplicationContext context = new ReactApplicationContext(app);
		context.onResume(Robolectric.buildActivity(MainMenu.class).setup().get());
		for (NativeModule module : new MixtapesPackage().createNativeModules(context)) {
			System.out.println("module " + module.getName());
			if (module instanceof StorageModule) {
				((StorageModule) module).getStorage(print("Storage.getStorage error"), print("Storage.getStorage"));
			} else if (module instanceof SyncModule) {
				((SyncModule) module).getFavoriteMixtapes(print("Sync.getFavoriteMixtapes error"), print("Sync.getFavoriteMixtapes"));
				((SyncModule) module).getPlaylists(print("Sync.getPlaylists error"), print("Sync.getPlaylists"));
			} else if (module instanceof InstagramModule) {
				new FileOutputStream(new File(app.getCacheDir(), "cover.jpg")).close();
				((InstagramModule) module).share("cover.jpg");
				System.out.println("ShareInstagram.share: started "
						+ org.robolectric.Shadows.shadowOf(app).getNextStartedActivity() + " (null: Instagram not installed)");
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
