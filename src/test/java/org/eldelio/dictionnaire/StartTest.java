/*
 * Covers the app from launch to its main screen, against the fake backend from HostedTest. It
 * tests the version check, which either opens SlidingMenuActivity on the listening fragment or
 * shows an update dialog, the one-time install report, and the two side menus whose pictures come
 * from the server. Host.start is used when a test needs the main screen, and Host.launch when it
 * must stop at WelcomeActivity.
 */
package org.eldelio.dictionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.fragment.EcouteFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Host;

public class StartTest extends HostedTest {

	@Test
	public void startOpensMainScreenWithListeningWhenNoNewerVersion() {
		Activity main = Host.start();
		assertTrue(main instanceof SlidingMenuActivity);
		assertTrue(((SlidingMenuActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof EcouteFragment);
	}

	@Test
	public void newerVersionShowsUpdateDialogInsteadOfMainScreen() {
		// With a newer version advertised, the welcome screen must stop at the update dialog.
		backend.apps.versions.put("LCF-D", new String[] { "32", "3.2" });
		WelcomeActivity welcome = Host.launch();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog message names the advertised version 3.2.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("3.2"));
		// No started activity means the main screen was never opened.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void mainScreenOpensWhenTheVersionCheckFailsOrItsReplyIsNoVersion() {
		backend.apps.versions.clear(); // apps/version answers 404
		assertTrue(Host.start() instanceof SlidingMenuActivity);
		// A failed check still opens the app, reporting the failure only in a toast.
		assertEquals("网络异常,无法检查更新", ShadowToast.getTextOfLatestToast());
		// A reply that is an empty array carries no version and must also lead to the main screen.
		backend.route("apps/version", p -> "[]");
		assertTrue(Host.start() instanceof SlidingMenuActivity);
	}

	@Test
	public void installIsReportedOnceWithImei() {
		Host.start(); // first run: settings only
		assertEquals(0, backend.apps.installs.size());
		Host.start();
		// The second start reports the install; the test waits for the isupload flag before
		// starting a third time.
		Host.waitFor(() -> WelcomeActivity.spf1.getBoolean("isupload", false));
		Host.start();
		// Three starts give one report: none from the first, one from the second, and the count is
		// still 1 after the third.
		assertEquals(1, backend.apps.installs.size());
		assertEquals("861234567890123", backend.apps.installs.get(0).get("imei"));
		// The reported version is the installed one, 3.1, older than the 3.2 that triggers the
		// update dialog.
		assertEquals("3.1", backend.apps.installs.get(0).get("version"));
	}

	@Test
	public void rightMenuShowsSixSectionsAndGuestLoginWithServerBackground() {
		Activity main = Host.start();
		GridView grid = (GridView) main.findViewById(R.id.gv_right_menu);
		ListAdapter adapter = grid.getAdapter();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each cell is built through the adapter, so the labels are read without the grid
			// being laid out.
			View item = adapter.getView(i, null, grid);
			texts.append(((TextView) item.findViewById(R.id.menu_text)).getText()).append(' ');
		}
		// Each label is followed by a space, so the expected string ends in one.
		assertEquals("词典 生词本 谚语 语法 法语姓名 听力 ", texts.toString());
		// With no account logged in, the right menu shows the login prompt.
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.logintxt)).getText().toString());
		ImageView rightpic = (ImageView) main.findViewById(R.id.rightpic);
		Host.waitFor(() -> width(rightpic.getDrawable()) == 100); // right.jpg from app_back position 3
	}

	@Test
	public void leftMenuOpensWithPicturesFromServerAndSwipeClosesIt() {
		Activity main = Host.start();
		main.findViewById(R.id.iv_content2left).performClick();
		assertTrue(SlidingMenuActivity.menu.isMenuShowing());
		ImageView backpic = (ImageView) main.findViewById(R.id.backpic);
		ImageView leftpic = (ImageView) main.findViewById(R.id.leftpic);
		Host.waitFor(() -> width(backpic.getDrawable()) == 90 // left.jpg from app_back position 2
				&& width(leftpic.getDrawable()) == 64); // static/img/common/weixin.jpg
		View rl = main.findViewById(R.id.rl);
		long t = SystemClock.uptimeMillis();
		// A drag along y 100 from x 400 to x 100 within 40 ms, a leftward swipe of 300 pixels,
		// must close the menu.
		rl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		rl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
		rl.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
		assertTrue(!SlidingMenuActivity.menu.isMenuShowing());
	}

	/**
	 * Gives -1 for anything but a bitmap drawable, so waiting on a width also waits for the bitmap
	 * to load.
	 */
	private static int width(Drawable drawable) {
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}
}
