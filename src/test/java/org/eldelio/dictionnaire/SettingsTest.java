/*
 * Drives the settings screen of the running app through Robolectric, against the fake backend that
 * HostedTest provides as backend. The @Before method starts the app and opens settings, so every
 * test begins with SettingFragment in content_frame. Each test then taps one setting and checks
 * what leaves the app: the share chooser intent, the feedback stored by the backend, the update
 * download handed to the installer, or the process exit.
 */
package org.eldelio.dictionnaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.eldelio.dictionnaire.activity.FeedBackActivity;
import org.eldelio.dictionnaire.fragment.SettingFragment;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Host;

public class SettingsTest extends HostedTest {

	/**
	 * The running main activity, set anew before each test; every view lookup and started-intent
	 * check goes through it.
	 */
	private Activity main;

	/** Starts the app and opens the settings from the right menu's button. */
	@Before
	public void openSettings() throws Exception {
		main = Host.start();
		main.findViewById(R.id.settings).performClick();
		// The settings fragment is attached after the click, so the test waits for its exit button
		// to exist before reading the fragment manager.
		Host.waitFor(() -> main.findViewById(R.id.tuichu) != null);
		assertTrue(((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof SettingFragment);
	}

	@Test
	public void shareSendsTheChooserWithSubjectAndText() {
		main.findViewById(R.id.tuijian).performClick();
		// The share button starts a chooser; its wrapped EXTRA_INTENT carries the send intent
		// checked below.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("法语角（Le Coin Français）法语词典Android客户端", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the prefix is checked, so the link after the name can change without failing the
		// test.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("法语角（Le Coin Français），http"));
	}

	@Test
	public void feedbackAsksForTextThenIsPostedAndKept() {
		main.findViewById(R.id.fankui).performClick();
		FeedBackActivity feedback = (FeedBackActivity) Host.follow(main);
		// Submitting with both fields empty must only show the prompt toast and post nothing,
		// hence the feedback count of 0.
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.apps.feedbacks.size());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加离线词典");
		((EditText) feedback.findViewById(R.id.feedback_contact)).setText("lecteur@mail.example");
		feedback.findViewById(R.id.feedback_submit).performClick();
		// The activity finishes itself after the post, so the stored fields are read only once it
		// is finishing.
		Host.waitFor(feedback::isFinishing);
		assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加离线词典", backend.apps.feedbacks.get(0).get("content"));
		assertEquals("lecteur@mail.example", backend.apps.feedbacks.get(0).get("contact"));
	}

	@Test
	public void updateCheckSaysLatestWhenServerIsNotNewer() {
		main.findViewById(R.id.genxin).performClick();
		// No newer version is set on the backend here, so the check must end with the not-found
		// toast.
		Host.waitFor(() -> main.getString(R.string.notfindnewversion).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateCheckDownloadsNewerApkAndHandsItToInstaller() throws Exception {
		// Advertises a newer entry for LCF-D, the one the update check compares against.
		backend.apps.versions.put("LCF-D", new String[] { "32", "3.2" });
		main.findViewById(R.id.genxin).performClick();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "软件版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background, so the install intent appears only after it
		// completes.
		Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer must get exactly the bytes the backend serves, so the served file under
		// Backend.DATA and the file the intent points to are compared whole.
		assertArrayEquals(Files.readAllBytes(new File(Backend.DATA, "files/uploads/apps/Jours.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void exitAsksThenFinishesEveryRegisteredActivity() {
		main.findViewById(R.id.tuichu).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		SecurityManager before = System.getSecurityManager();
		// checkExit throws, so the app's System.exit becomes an exception and the test JVM keeps
		// running; checkPermission is left empty so every other permission stays allowed,
		// including the reset in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.findViewById(R.id.dialog_positive).performClick();
			fail("the app should exit");
		} catch (SecurityException e) {
			// The message built in checkExit shows the app exited with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restoring the previous manager keeps later tests free of the exit trap, whether or
			// not the exit came.
			System.setSecurityManager(before);
		}
		// The exception stops the click at System.exit, so these pass only if the app finished and
		// killed its process before calling it.
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
