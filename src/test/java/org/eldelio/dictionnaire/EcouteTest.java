/*
 * Exercises the listening section. It covers the radio drawer with PlayerService, the category →
 * book → lesson lists shown in the main screen's content frame, lesson download and the lyric
 * player. Every MediaPlayer the app creates is recorded, in creation order, through Robolectric's
 * create listener into players, so tests read data source and state from players.get(0). Lists are
 * reached through row and openBook, which wait until the adapter holds the expected count. settle
 * and leaveWhileLoading let requests go out and replies land after a screen has gone, to show that
 * late callbacks do no harm. Several tests reroute or stop backend to make loads fail.
 */
package org.eldelio.dictionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Host;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eldelio.dictionnaire.activity.Jiaocai_AudioActivity2;
import org.eldelio.dictionnaire.fragment.EcouteFragment;
import org.eldelio.dictionnaire.fragment.JiaocaiFragment;
import org.eldelio.dictionnaire.fragment.JiaocaiitemFragment;
import org.eldelio.dictionnaire.service.PlayerService;
import org.eldelio.dictionnaire.utils.ManageActivity;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class EcouteTest extends HostedTest {

	/**
	 * JUnit makes a new instance for each test, so this list starts empty every time and index 0
	 * is always the first player of that test.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void listenToPlayers() {
		// The listener is set before each test so that even the first player created during
		// Host.start is seen.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/**
	 * Returns whatever fragment fills the content frame, or null. It fails with a
	 * ClassCastException if main is not a FragmentActivity.
	 */
	private static Object content(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits for the list to hold n rows and returns row i as the adapter makes it. */
	private static View row(Activity main, int n, int i) {
		// The null checks cover the moment a fragment swap has not yet created the list or set its
		// adapter.
		Host.waitFor(() -> {
			ListView list = (ListView) main.findViewById(R.id.jiaocailist);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == n;
		});
		ListView list = (ListView) main.findViewById(R.id.jiaocailist);
		// Passing a null convertView makes the adapter build a fresh row. Its texts, tags and
		// listeners reflect the data at this moment, not the on-screen row.
		return list.getAdapter().getView(i, null, list);
	}

	/** From the listening home: category → book → its lessons (list of n). */
	private static ListView openBook(Activity main, int category, int book, int n) {
		((ListView) main.findViewById(R.id.ecoutelist)).performItemClick(null, category, category);
		// Books and lessons both use the jiaocailist id. Every category reached here is assumed to
		// hold exactly two books.
		row(main, 2, 0);
		((ListView) main.findViewById(R.id.jiaocailist)).performItemClick(null, book, book);
		// Waits for the lesson fragment first so the count awaited next belongs to the lessons and
		// not to the book list still shown.
		Host.waitFor(() -> content(main) instanceof JiaocaiitemFragment);
		row(main, n, 0);
		return (ListView) main.findViewById(R.id.jiaocailist);
	}

	/** Lets the screen just opened send its request, then leaves it at once (dialog cancelled, as by back). */
	private static void leaveWhileLoading(Activity main) {
		FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
		// Running the pending transaction creates the new fragment, which sends its request and
		// shows its loading dialog.
		fragments.executePendingTransactions();
		// Cancelling the latest dialog and tapping the fragment's back arrow leaves the screen
		// while its request is still out.
		ShadowDialog.getLatestDialog().cancel();
		((Fragment) content(main)).getView().findViewById(R.id.iv_content2left).performClick();
		// Runs the back transaction so the previous screen is in place before the caller
		// continues.
		fragments.executePendingTransactions();
	}

	/** Lets the answers to the requests sent so far arrive and their callbacks run. */
	private static void settle() throws InterruptedException {
		// A real one-second sleep lets replies made off the main thread arrive. Idling the main
		// looper then runs the callbacks they posted. A reply slower than that would be missed.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service the way the system would, with the intent the app sent (after MyService's). */
	private static ServiceController<PlayerService> serve(Application app) {
		Intent intent;
		// Skips other started services until the music action turns up. If none was started,
		// getNextStartedService returns null and the getAction call throws.
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (!"org.example.mydictionary.service.MUSIC_SERVICE".equals(intent.getAction()));
		// Checks that the manifest resolves the action to PlayerService before building it.
		assertEquals(PlayerService.class.getName(),
				app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		// Builds the service with that intent and runs onCreate, then onStartCommand with startId
		// 1.
		return Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void radioListFillsDrawerAndPlayerServiceReportsBack() {
		Activity main = Host.start();
		assertTrue(content(main) instanceof EcouteFragment);
		TextView intro8 = (TextView) main.findViewById(R.id.intro8);
		// intro8 fills only once the station list has come back. intro1 is filled by then and is
		// asserted without waiting.
		Host.waitFor(() -> "法国流行音乐电台".equals(intro8.getText().toString()));
		assertEquals("法国国际广播电台，全天新闻与节目", text(main.getWindow().getDecorView(), R.id.intro1));

		View handle = main.findViewById(R.id.handle);
		// Opening the drawer with the handle switches its background to the working signal.
		handle.performClick();
		assertEquals(R.drawable.signal_working, shadowOf(handle.getBackground()).getCreatedFromResId());
		View pb = main.findViewById(R.id.pb);
		// Play shows the progress bar at once and asks for the service, which serve then runs.
		main.findViewById(R.id.play).performClick();
		assertEquals(View.VISIBLE, pb.getVisibility());
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<PlayerService> service = serve(app);
		ShadowMediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource("http://radio.example/radio/streams/rfi.mp3"), player.getDataSource());
		// PlayerService.current holds the index of the station being played, 0 for the first.
		assertEquals(0, PlayerService.current);

		// the service's "com.wwj.action.MUSIC_CURRENT" broadcast (currentTime > 0, isplay) ends the loading
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.waitFor(() -> pb.getVisibility() == View.GONE);
		assertEquals(State.STARTED, player.getState());
		// the fragment's 200 ms timer sees isplay and marks the station as playing
		Host.waitFor(() -> ReflectionHelpers.<Boolean>getField(content(main), "isPlaying"));
		// The second tap sends another start intent. Delivered with startId 2, it pauses the same
		// player.
		main.findViewById(R.id.play).performClick();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals(State.PAUSED, player.getState());

		// Closing the drawer stops the service by the same action. Destroying it then resets
		// current to -1.
		handle.performClick();
		assertEquals("org.example.mydictionary.service.MUSIC_SERVICE",
				shadowOf(app).getNextStoppedService().getAction());
		service.destroy();
		assertEquals(-1, PlayerService.current);
	}

	@Test
	public void categoryListsItsBooksWithVipMark() {
		Activity main = Host.start();
		((ListView) main.findViewById(R.id.ecoutelist)).performItemClick(null, 1, 1);
		Host.waitFor(() -> content(main) instanceof JiaocaiFragment);
		assertEquals("法语听力 - 新闻时事", text(main.getWindow().getDecorView(), R.id.typetitle));
		// The first book is free, so its VIP flag is gone. The second shows the flag. The date
		// field of a book holds its lesson count.
		View free = row(main, 2, 0);
		assertEquals("简易法语新闻", text(free, R.id.jiaocaititle));
		assertEquals("共2篇", text(free, R.id.jiaocaidate));
		assertEquals(View.GONE, free.findViewById(R.id.vip_flag).getVisibility());
		View vip = row(main, 2, 1);
		assertEquals("世界新闻", text(vip, R.id.jiaocaititle));
		assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_flag).getVisibility());
	}

	@Test
	public void vipLessonRefusedForNonVipUser() {
		Activity main = Host.start();
		AccountsTest.logIn(main, "marie@example.fr", "marie2014", "Marie", false);
		ListView lessons = openBook(main, 0, 1, 2);
		// The lesson belongs to the VIP book and the logged-in account is not VIP. The refusal
		// toast comes, no activity is started and the backend's record for user id 1 confirms the
		// status.
		lessons.performItemClick(null, 0, 0);
		Host.waitFor(() -> "请升级法语角 VIP 后查看相关内容".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(backend.accounts.isVip("1"));
	}

	@Test
	public void lessonDownloadLandsOnCardAndPlaysFromIt() {
		Activity main = Host.start();
		ListView lessons = openBook(main, 0, 0, 2);
		View first = row(main, 2, 0);
		assertEquals("Leçon 1 Bonjour", text(first, R.id.jiaocaititle));
		// For a lesson, the date field holds its length instead of a count.
		assertEquals("00:07", text(first, R.id.jiaocaidate));
		// The download button is the row's third child. Its tag is false until the file is on the
		// card.
		View download = ((ViewGroup) first).getChildAt(2);
		assertEquals(false, download.getTag());

		download.performClick();
		// The tag turns true when the download ends.
		Host.waitFor(() -> Boolean.TRUE.equals(download.getTag()));
		File card = new File(Environment.getExternalStorageDirectory(), "examplevendor/lcfe/audio/fj1-01.mp3");
		// Comparing lengths shows the whole backend file was copied to the card path. One
		// notification is posted and the button shows the downloaded drawable.
		assertEquals(new File(Backend.DATA, "files/uploads/ecoute/audio/fj1-01.mp3").length(), card.length());
		NotificationManager notifications = (NotificationManager) main
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(R.drawable.downloaded, shadowOf(download.getBackground()).getCreatedFromResId());

		// Tapping the downloaded lesson opens the player, which reads from the card path and not
		// from the network.
		lessons.performItemClick(null, 0, 0);
		Host.follow(main);
		assertEquals(DataSource.toDataSource(card.getPath()), players.get(0).getDataSource());
	}

	@Test
	public void playerShowsLyricLineOfCurrentTimeAndMovesOn() {
		Activity main = Host.start();
		openBook(main, 0, 0, 2).performItemClick(null, 0, 0);
		Activity player = Host.follow(main);
		assertTrue(player instanceof Jiaocai_AudioActivity2);
		assertEquals("法语听力 - 法语教材", text(player.getWindow().getDecorView(), R.id.audio_cname));
		// The player's lyric list is filled by a later reply. This lesson has three lines.
		ListView lyrics = (ListView) player.findViewById(R.id.audio_lyric);
		Host.waitFor(() -> lyrics.getAdapter().getCount() == 3);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000)); // line 2 starts at 2.33 s
		// lrcIndex is the static index of the highlighted line. After 3 s it has moved to 1, and
		// only that row is drawn selected.
		assertEquals(1, Jiaocai_AudioActivity2.lrcIndex);
		View line = lyrics.getAdapter().getView(1, null, lyrics);
		assertEquals("Je suis étudiante à Paris.", text(line, R.id.tv_audio));
		assertTrue(line.findViewById(R.id.tv_audio).isSelected());
		assertFalse(lyrics.getAdapter().getView(0, null, lyrics).findViewById(R.id.tv_audio).isSelected());

		// Next loads lesson 2 of the same book. lrcIndex resets to 0 and the lyrics are fetched
		// again.
		player.findViewById(R.id.audio_next).performClick();
		assertEquals("Leçon 2 Au café", text(player.getWindow().getDecorView(), R.id.audio_title));
		assertEquals(0, Jiaocai_AudioActivity2.lrcIndex);
		Host.waitFor(() -> lyrics.getAdapter().getCount() == 3
				&& "Un café, s'il vous plaît.".equals(text(lyrics.getAdapter().getView(0, null, lyrics), R.id.tv_audio)));
		// On the book's last lesson, next only shows a toast.
		player.findViewById(R.id.audio_next).performClick();
		assertEquals("没有下一课了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortStationListStillPlaysAfterNextAndPrevious() throws Exception {
		// radioList is static and outlives earlier tests in the same process, so it is emptied to
		// force a fresh fetch.
		EcouteFragment.radioList.clear(); // as in a fresh process
		JSONArray all = new JSONArray(Backend.read("radio/list.json"));
		// Keeps only the first three stations to test wrapping on a short list.
		JSONArray three = new JSONArray().put(all.get(0)).put(all.get(1)).put(all.get(2));
		backend.route("radio/list", p -> three.toString());
		Activity main = Host.start();
		// With this three-station list the error toast is still expected.
		Host.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));

		main.findViewById(R.id.handle).performClick();
		// Next then previous wrap around the short list without failing, and the progress bar
		// shows even though nothing loads yet.
		main.findViewById(R.id.next).performClick();
		main.findViewById(R.id.prev).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.pb).getVisibility()); // though nothing loads
		Object listening = content(main);
		main.findViewById(R.id.play).performClick();
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<PlayerService> service = serve(app);
		assertEquals(DataSource.toDataSource("http://radio.example/radio/streams/rfi.mp3"),
				players.get(0).getDataSource());

		// leaving before the station plays: the countdown (shortened here) ends after the page is gone
		((ListView) main.findViewById(R.id.ecoutelist)).performItemClick(null, 0, 0);
		((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
		// Sets the fragment's time_count field by reflection to shorten its countdown. settle then
		// lets it run out while the books page is shown, which must stay on screen.
		ReflectionHelpers.setField(listening, "time_count", 400);
		settle();
		assertTrue(content(main) instanceof JiaocaiFragment);
		service.destroy();
	}

	@Test
	public void listeningCopesWithFailedLoads() throws Exception {
		EcouteFragment.radioList.clear(); // as in a fresh process
		// A null answer to the radio list request makes the list load fail.
		backend.route("radio/list", p -> null);
		Activity main = Host.start();
		Host.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// Resets toasts so the next assertion proves that play itself shows a new one.
		ShadowToast.reset();
		main.findViewById(R.id.handle).performClick();
		// With no stations, play shows the error again and keeps the progress bar hidden.
		main.findViewById(R.id.play).performClick();
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.pb).getVisibility());

		// network down: leave each list while it loads
		((ListView) main.findViewById(R.id.ecoutelist)).performItemClick(null, 0, 0);
		row(main, 2, 0);
		// The book list is loaded first. The backend is then stopped so every later request is
		// refused.
		backend.stop();
		((ListView) main.findViewById(R.id.jiaocailist)).performItemClick(null, 0, 0);
		// Each call leaves one level while its request fails: the first leaves lessons for books,
		// the second leaves books for the listening home.
		leaveWhileLoading(main); // lessons → books
		leaveWhileLoading(main); // books → listening
		((ListView) main.findViewById(R.id.ecoutelist)).performItemClick(null, 1, 1);
		((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
		// Category 1 is opened with the backend down. After settle, its book list must still be
		// shown with no loading dialog left open.
		settle();
		assertTrue(content(main) instanceof JiaocaiFragment);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void leavingListsWhileTheyLoadAndRetryingFailedDownload() throws Exception {
		Activity main = Host.start();
		AccountsTest.logIn(main, "marie@example.fr", "marie2014", "Marie", false);
		((ListView) main.findViewById(R.id.ecoutelist)).performItemClick(null, 0, 0);
		// Leaves the book list before its reply. settle lets that reply arrive with the fragment
		// gone.
		leaveWhileLoading(main);
		settle();
		((ListView) main.findViewById(R.id.ecoutelist)).performItemClick(null, 0, 0);
		row(main, 2, 0);
		((ListView) main.findViewById(R.id.jiaocailist)).performItemClick(null, 1, 1);
		// Leaves the lesson list the same way before its reply.
		leaveWhileLoading(main);
		settle();
		((ListView) main.findViewById(R.id.jiaocailist)).performItemClick(null, 1, 1);
		Host.waitFor(() -> content(main) instanceof JiaocaiitemFragment);
		row(main, 2, 0);
		((ListView) main.findViewById(R.id.jiaocailist)).performItemClick(null, 0, 0); // VIP check sent
		((Fragment) content(main)).getView().findViewById(R.id.iv_content2left).performClick();
		((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
		// Lets the VIP reply for the lesson tapped above arrive after its list has been left.
		settle();

		// Back on the book list, the free book is opened for the download check.
		row(main, 2, 0);
		((ListView) main.findViewById(R.id.jiaocailist)).performItemClick(null, 0, 0);
		Host.waitFor(() -> content(main) instanceof JiaocaiitemFragment);
		View download = ((ViewGroup) row(main, 2, 0)).getChildAt(2);
		assertEquals(false, download.getTag());
		backend.stop();
		// With the backend down, the download fails with the error toast. The button stays enabled
		// with its tag false, so it can be tried again.
		download.performClick();
		Host.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(download.isEnabled());
		assertEquals(false, download.getTag());
	}

	@Test
	public void booksAndLessonsSurviveRecreation() {
		Activity main = Host.start();
		((ListView) main.findViewById(R.id.ecoutelist)).performItemClick(null, 1, 1);
		row(main, 2, 0);
		// Recreate builds a new main activity. ManageActivity hands back the new instance, which
		// shows the listening home again.
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		Activity again = ManageActivity.getActivity("SlidingMenuActivity");
		assertTrue(again != main);
		assertTrue(content(again) instanceof EcouteFragment);

		openBook(again, 0, 0, 2);
		List<String> asked = new ArrayList<String>();
		// Records each ebook_id the lesson list asks for and answers null, so no content replaces
		// the restored list.
		backend.route("ecoute/aebook", p -> {
			asked.add(p.get("ebook_id"));
			return null;
		});
		again.recreate();
		// the restored lesson list asks for its book again before the first content replaces it
		Host.waitFor(() -> !asked.isEmpty());
		// The first request is for the id of the book that openBook opened.
		assertEquals("11", asked.get(0));
	}
}
