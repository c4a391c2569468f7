// Stand-in for the device that hosts the app (Robolectric is the host here): starts the backend stand-in,
// gives the device parts Robolectric lacks (a mounted SD card, the READ_PHONE_STATE grant an install gives,
// an IMEI, media info for the player; LegacyServiceIntents, named in robolectric.properties, lets this
// SDK 19 app use implicit service intents), launches the app from WelcomeActivity and follows the activities it starts. Used by the start and the tests.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class Host {

	/** Starts the backend and sets the device parts; call once a test, before the app starts. */
	public static Backend boot() throws Exception {
		Backend backend = Backend.start();
		// A card is reported as mounted here on every run, where on a device the state follows the
		// actual storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Media.install();
		Application app = RuntimeEnvironment.getApplication();
		// The grant is given outright here, where on a device an SDK 19 app holds the permission
		// from its install.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The IMEI is fixed here, so every run reports the same device id, where a real phone's
		// getDeviceId gives its own hardware id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("861234567890123");
		return backend;
	}

	/** Launches WelcomeActivity, lets its splash run, and returns it. */
	public static WelcomeActivity launch() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Robolectric's main looper is paused, so the splash's delayed messages run only when its
		// clock is moved on, here by 3.1 seconds; on a device they run as real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		return welcome;
	}

	/** Launches the app and follows it to the activity the splash opens (the main screen). */
	public static Activity start() {
		return follow(launch());
	}

	/** Waits for the activity to start another one, then creates, starts and resumes that one. */
	public static Activity follow(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
					intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (the app's requests answer on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
