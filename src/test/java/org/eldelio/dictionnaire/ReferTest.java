/*
 * Tests the reference screens reached from the right menu's grid. These are paged proverbs
 * (FragmentYy), proverbs and names grouped by letter (FragmentYy2, FragmentXm and their item
 * screens), and the grammar list with its articles. All are shown in the main activity's content
 * frame. await waits until the shown fragment has the wanted class and its list holds the wanted
 * number of rows. pullDown and loadMore drive XListView's header and footer. Many tests stop the
 * backend and start a new one to check that failed pages are asked for again. Others leave
 * screens, or re-create the activity, before replies return and check that nothing breaks.
 */
package org.eldelio.dictionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Host;

import org.eldelio.dictionnaire.activity.LoginActivity;
import org.eldelio.dictionnaire.fragment.FragmentXm;
import org.eldelio.dictionnaire.fragment.FragmentXmItem;
import org.eldelio.dictionnaire.fragment.FragmentYy;
import org.eldelio.dictionnaire.fragment.FragmentYy2;
import org.eldelio.dictionnaire.fragment.FragmentYy2Item;
import org.eldelio.dictionnaire.fragment.GrammarListFragment;
import org.eldelio.dictionnaire.fragment.GrammarViewFragment;
import org.eldelio.dictionnaire.utils.ManageActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReferTest extends HostedTest {

	static Fragment shown(Activity main) {
		// Returns the fragment now in the content frame, or null when the frame is empty.
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The list's own rows (XListView's header and footer left out). */
	static int rows(ListView list) {
		// A ListView with a header or footer wraps its adapter in HeaderViewListAdapter.
		// Unwrapping counts only data rows.
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Gives -1 without an adapter. That never equals a wanted count, so await keeps waiting.
		return adapter == null ? -1 : adapter.getCount();
	}

	/** Waits until the content frame shows the screen with its list holding that many rows. */
	static ListView await(Activity main, Class<?> screen, int listId, int count) {
		// The class check comes first and getView is checked for null because a fragment has no
		// view before onCreateView. That lets the wait run through fragment swaps.
		Host.waitFor(() -> screen.isInstance(shown(main)) && shown(main).getView() != null
				&& rows((ListView) shown(main).getView().findViewById(listId)) == count);
		return (ListView) shown(main).getView().findViewById(listId);
	}

	/** Taps the right menu's grid item. */
	static void menu(Activity main, int item) {
		((GridView) main.findViewById(R.id.gv_right_menu)).performItemClick(null, item, item);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		// Uses the list's own, possibly wrapped adapter. On an XListView, position 0 is the pull
		// header and the last position is the load-more footer, so data rows start at 1.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps XListView's load-more footer. */
	static void loadMore(ListView list) {
		// The footer is the last adapter position, and clicking its freshly built view fires its
		// load-more listener.
		row(list, list.getAdapter().getCount() - 1).performClick();
	}

	/** Pulls XListView's header down past its height and lets go. */
	static void pullDown(ListView list) {
		// All events share one timestamp. The drag goes from y 10 down to 280 in 40 px steps, 270
		// px in all, before the finger lifts at 280.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 280; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 280, 0));
	}

	/** XListView's header hint and footer text: both read as at rest once a pull has ended. */
	static String pullState(ListView list) {
		// Joins the header's first child text and the footer text with "|". After a failed pull
		// and load-more, the failure tests expect the at-rest pair.
		return ((TextView) ((ViewGroup) row(list, 0)).getChildAt(0)).getText() + "|"
				+ ((TextView) row(list, list.getAdapter().getCount() - 1)).getText();
	}

	static boolean loading() {
		// Treats the latest dialog as the loading dialog. It is false when no dialog was ever made
		// or the latest one is closed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	/** Runs the main looper for that long, so that replies already on their way are handled. */
	static void idleFor(long millis) {
		// The end is set on the wall clock, and waitFor only returns once it has passed.
		long end = System.currentTimeMillis() + millis;
		Host.waitFor(() -> System.currentTimeMillis() > end);
	}

	static void awaitToast(String text) {
		Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting after a match means a later awaitToast for the same text waits for a new toast
		// instead of matching this one.
		ShadowToast.reset();
	}

	@Test
	public void proverbPagesWithTheNetworkDown() {
		FragmentActivity main = (FragmentActivity) Host.start();
		// The backend is stopped before the screen is added, so even the first page and its page
		// count fail.
		backend.stop();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FragmentYy()).commit();
		awaitToast("网络异常");
		// After the failure no loading dialog is left open.
		assertFalse(loading());
		// no page count came: pulls and page numbers answer without a crash
		ListView list = (ListView) shown(main).getView().findViewById(android.R.id.list);
		pullDown(list);
		((FragmentYy) shown(main)).onLoadMore();
		((EditText) shown(main).getView().findViewById(R.id.main_wordInput)).setText("2");
		shown(main).getView().findViewById(R.id.main_searchBtn).performClick();
		assertEquals("查询数据超出范围", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void proverbPagesFailingMidwayAreAskedAgain() throws Exception {
		FragmentActivity main = (FragmentActivity) Host.start();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FragmentYy()).commit();
		// Page 1 holds 6 proverbs. The page count shows 3 pages, of 6, 6 and 4 rows, 16 in all.
		ListView list = await(main, FragmentYy.class, android.R.id.list, 6);
		EditText box = (EditText) shown(main).getView().findViewById(R.id.main_wordInput);
		// An 11-digit page number is refused locally. The toast is asserted right after the click
		// with no wait.
		box.setText("12345678901");
		shown(main).getView().findViewById(R.id.main_searchBtn).performClick();
		assertEquals("查询数据超出范围", ShadowToast.getTextOfLatestToast());

		backend.stop();
		box.setText("3");
		// Page 3, the pull and the load-more each fail with the backend down. Each failure is
		// awaited and reset in turn.
		shown(main).getView().findViewById(R.id.main_searchBtn).performClick();
		awaitToast("网络异常");
		assertFalse(loading());
		pullDown(list);
		awaitToast("网络异常");
		loadMore(list);
		awaitToast("网络异常");
		assertEquals("下拉刷新|查看更多", pullState(list));

		// back on line, the pages that failed come next: 2, then 3
		backend = Backend.start();
		pullDown(list);
		await(main, FragmentYy.class, android.R.id.list, 12);
		// Header at 0, so position 1 + 11 is the 12th proverb, the last of page 2.
		assertEquals("Paris ne s'est pas fait en un jour.", text(row(list, 1 + 11), R.id.fy));
		loadMore(list);
		await(main, FragmentYy.class, android.R.id.list, 16);
		// Page 3 adds 4 rows: 12 + 4 = 16, and position 1 + 15 is the last proverb.
		assertEquals("Qui vivra verra.", text(row(list, 1 + 15), R.id.fy));

		// a page jumped to is where the next pull goes on from
		box.setText("2");
		shown(main).getView().findViewById(R.id.main_searchBtn).performClick();
		// Jumping to page 2 replaces the list with its 6 rows. The next pull then adds page 3's 4
		// rows, for 10.
		await(main, FragmentYy.class, android.R.id.list, 6);
		pullDown(list);
		await(main, FragmentYy.class, android.R.id.list, 10);
		assertEquals("Qui vivra verra.", text(row(list, 1 + 9), R.id.fy));
	}

	@Test
	public void grammarListWithTheNetworkDownThenBack() throws Exception {
		Activity main = Host.start();
		// With the backend down before the grammar screen opens, its first page fails. Pull and
		// onLoadMore, called directly, must cope with nothing loaded.
		backend.stop();
		menu(main, 3);
		awaitToast("网络异常");
		assertFalse(loading());
		GrammarListFragment grammar = (GrammarListFragment) shown(main);
		pullDown((ListView) grammar.getView().findViewById(android.R.id.list));
		grammar.onLoadMore();

		backend = Backend.start();
		menu(main, 3);
		// Back on line, reopening the menu item loads the first page of 10.
		ListView list = await(main, GrammarListFragment.class, android.R.id.list, 10);
		backend.stop();
		// A failed load-more and a failed pull each bring their toast and leave header and footer
		// at rest.
		loadMore(list);
		awaitToast("网络异常");
		pullDown(list);
		awaitToast("网络异常");
		assertEquals("下拉刷新|查看更多", pullState(list));
		backend = Backend.start();
		loadMore(list);
		await(main, GrammarListFragment.class, android.R.id.list, 14);
		// The second page adds 4 for 14 rows. With the header at 0, position 14 is the last
		// article.
		assertEquals("虚拟式现在时", text(row(list, 14), R.id.title));

		backend.stop();
		// Opening an article with the backend down still shows GrammarViewFragment, with the error
		// toast and no dialog left open.
		list.performItemClick(row(list, 2), 2, 2);
		awaitToast("网络异常");
		assertTrue(shown(main) instanceof GrammarViewFragment);
		assertFalse(loading());
	}

	/** Adds the screen on the back stack, so that its request goes out, and leaves it at once. */
	static void openAndLeave(FragmentActivity main, Runnable open) {
		FragmentManager fm = main.getSupportFragmentManager();
		open.run();
		// Running the transaction creates the fragment and sends its request. Popping at once
		// leaves it before any reply.
		fm.executePendingTransactions();
		fm.popBackStackImmediate();
	}

	/** Each screen is left before its reply (an answer or a refused connection) comes back. */
	@Test
	public void leavingScreensBeforeTheirReplies() throws Exception {
		FragmentActivity main = (FragmentActivity) Host.start();
		FragmentManager fm = main.getSupportFragmentManager();
		Runnable proverbPages = () -> fm.beginTransaction().replace(R.id.content_frame, new FragmentYy())
				.addToBackStack(null).commit();
		// Round 0 leaves screens with the backend up, round 1 with it stopped. Late replies are
		// therefore first real answers, then refused connections.
		for (int down = 0; down < 2; down++) {
			menu(main, 3);
			ListView grammar = await(main, GrammarListFragment.class, android.R.id.list, 10);
			if (down == 1) {
				backend.stop();
			}
			// the article, then the list that it goes back to, are left before their replies
			openAndLeave(main, () -> grammar.performItemClick(row(grammar, 2), 2, 2));
			// Leaves the grammar list too, whose reply may still be on its way.
			fm.popBackStackImmediate();
			openAndLeave(main, proverbPages);
			// Gives the late replies a second to come back with their screens gone.
			idleFor(1000);
		}

		backend = Backend.start();
		menu(main, 2);
		// The letter list holds 5 headers and 14 proverbs. Row 8 is the L header, and tapping it
		// opens that letter before leaving it.
		ListView proverbs = await(main, FragmentYy2.class, R.id.list, 5 + 14);
		backend.stop();
		openAndLeave(main, () -> row(proverbs, 8).performClick());
		idleFor(1000);

		backend = Backend.start();
		menu(main, 4);
		// The names list holds 4 headers and 12 names. Row 8 is again the L header.
		ListView names = await(main, FragmentXm.class, R.id.listxm, 4 + 12);
		backend.stop();
		openAndLeave(main, () -> row(names, 8).performClick());
		// Switching menus after leaving adds one more screen change before the late reply lands.
		menu(main, 2);
		fm.executePendingTransactions();
		idleFor(1000);
	}

	/** Re-creates the main screen (as a rotation does) and returns the new one. */
	static Activity recreate(Activity main) {
		main.recreate();
		// The new instance registers itself under the same key, so the wait ends when the map
		// holds a different activity.
		Host.waitFor(() -> ManageActivity.allActiviy.get("SlidingMenuActivity") != main);
		return ManageActivity.allActiviy.get("SlidingMenuActivity");
	}

	/** A letter or an article left for the grammar list comes back by the back key after a rotation. */
	@Test
	public void lettersAndArticlesOnTheBackStackOutliveARotation() {
		Activity main = Host.start();
		menu(main, 2);
		// Opens letter L and then the grammar list, so the letter screen sits on the back stack
		// when the activity is re-created.
		row(await(main, FragmentYy2.class, R.id.list, 5 + 14), 8).performClick();
		await(main, FragmentYy2Item.class, R.id.list, 1 + 4);
		menu(main, 3);
		await(main, GrammarListFragment.class, android.R.id.list, 10);
		Activity second = recreate(main);
		second.onBackPressed();
		// The restored letter screen still shows its header and its 4 proverbs after back.
		ListView letter = await(second, FragmentYy2Item.class, R.id.list, 1 + 4);
		assertEquals("L", text(row(letter, 0), R.id.header));
		assertEquals("4", text(row(letter, 0), R.id.tv_total));
		assertEquals("L'habit ne fait pas le moine.", text(row(letter, 1), R.id.tv_fy));

		menu(second, 4);
		row(await(second, FragmentXm.class, R.id.listxm, 4 + 12), 8).performClick();
		// The same check for names: letter L with its 4 names, then the grammar list on top.
		await(second, FragmentXmItem.class, R.id.list, 1 + 4);
		menu(second, 3);
		await(second, GrammarListFragment.class, android.R.id.list, 10);
		Activity third = recreate(second);
		third.onBackPressed();
		ListView names = await(third, FragmentXmItem.class, R.id.list, 1 + 4);
		assertEquals("L", text(row(names, 0), R.id.header));
		assertEquals("4", text(row(names, 0), R.id.tv_total));
		assertEquals("Lucas", text(row(names, 4), R.id.fname));

		menu(third, 3);
		ListView grammar = await(third, GrammarListFragment.class, android.R.id.list, 10);
		grammar.performItemClick(row(grammar, 2), 2, 2);
		// Waits for the article and for its loading dialog to close before leaving it for the
		// list.
		Host.waitFor(() -> shown(third) instanceof GrammarViewFragment && !loading());
		menu(third, 3);
		await(third, GrammarListFragment.class, android.R.id.list, 10);
		Activity again = recreate(third);
		again.onBackPressed();
		// The article is back after the rotation once its WebView has loaded its data again. Its
		// title and level are the ones first shown.
		Host.waitFor(() -> shown(again) instanceof GrammarViewFragment && shown(again).getView() != null
				&& shadowOf((WebView) shown(again).getView().findViewById(R.id.web)).getLastLoadDataWithBaseURL() != null);
		assertEquals("名词的阴阳性", text(shown(again).getView(), R.id.ctitle));
		assertEquals("初", text(shown(again).getView(), R.id.level));
	}

	@Test
	public void proverbsByLetterThenOneLetter() {
		Activity main = Host.start();
		menu(main, 2);
		// A, C, L, P, Q: each header with its total, then up to three proverbs
		ListView list = await(main, FragmentYy2.class, R.id.list, 5 + 14);
		assertEquals("A", text(row(list, 0), R.id.header));
		assertEquals("4", text(row(list, 0), R.id.tv_total));
		assertEquals("À bon chat, bon rat.", text(row(list, 1), R.id.tv_fy));
		assertEquals("棋逢对手，将遇良才。", text(row(list, 1), R.id.tv_cy));
		// A shows 3 of its 4 proverbs at 1–3 and C takes 4–7, so the L header falls at 8.
		assertEquals("L", text(row(list, 8), R.id.header));

		row(list, 8).performClick();
		ListView letter = await(main, FragmentYy2Item.class, R.id.list, 1 + 4);
		assertEquals("L", text(row(letter, 0), R.id.header));
		assertEquals("4", text(row(letter, 0), R.id.tv_total));
		assertEquals("L'habit ne fait pas le moine.", text(row(letter, 1), R.id.tv_fy));
		assertEquals("眼不见，心不念。", text(row(letter, 4), R.id.tv_cy));
		// Tapping the L header opened that letter: a header with its total and all 4 proverbs. The
		// header row itself does not take clicks.
		assertFalse(row(letter, 0).isClickable());
	}

	@Test
	public void pagedProverbsLoadTheNextPageUntilTheLast() {
		FragmentActivity main = (FragmentActivity) Host.start();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FragmentYy()).commit();
		ListView list = await(main, FragmentYy.class, android.R.id.list, 6);
		// The num label shows the page count given with the first page.
		assertEquals("共3页", text(shown(main).getView(), R.id.num));

		// pull down: page 2 is added under page 1
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 280; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 280, 0));
		// Page 2 adds 6 rows under page 1, 6 + 6 = 12.
		await(main, FragmentYy.class, android.R.id.list, 12);
		assertEquals("Paris ne s'est pas fait en un jour.", text(row(list, 1 + 11), R.id.fy));

		loadMore(list);
		await(main, FragmentYy.class, android.R.id.list, 16);
		assertEquals("Qui vivra verra.", text(row(list, 1 + 15), R.id.fy));
		// On the last page, load-more only shows a toast right away, and the list stays at 16
		// rows.
		loadMore(list);
		assertEquals("已经是最后一页啦，亲", ShadowToast.getTextOfLatestToast());
		assertEquals(16, rows(list));
	}

	@Test
	public void grammarListSecondPageAndOneArticle() {
		Activity main = Host.start();
		menu(main, 3);
		ListView list = await(main, GrammarListFragment.class, android.R.id.list, 10);
		// Position 0 is the XListView header, so row 1 is the first article, with its title and
		// level.
		assertEquals("定冠词与不定冠词", text(row(list, 1), R.id.title));
		assertEquals("初", text(row(list, 1), R.id.level));

		loadMore(list);
		await(main, GrammarListFragment.class, android.R.id.list, 14);
		assertEquals("虚拟式现在时", text(row(list, 14), R.id.title));

		// the list's header is position 0, so position 2 is the second article
		list.performItemClick(row(list, 2), 2, 2);
		Host.waitFor(() -> shown(main) instanceof GrammarViewFragment && shown(main).getView() != null
				&& shadowOf((WebView) shown(main).getView().findViewById(R.id.web)).getLastLoadDataWithBaseURL() != null);
		View article = shown(main).getView();
		assertEquals("名词的阴阳性", text(article, R.id.ctitle));
		assertEquals("初", text(article, R.id.level));
		// The article's body reaches the WebView through loadDataWithBaseURL, and the check looks
		// for a phrase in that data.
		assertTrue(shadowOf((WebView) article.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data
				.contains("la nation, la liberté"));
	}

	@Test
	public void guestsReadTheFirstSixArticlesUntilTheyLogIn() {
		Activity main = Host.start();
		menu(main, 3);
		ListView list = await(main, GrammarListFragment.class, android.R.id.list, 10);
		// Position 7 is the seventh article. A guest is refused with a toast and the list stays.
		list.performItemClick(row(list, 7), 7, 7);
		assertEquals("请登录法语角后可查看更多", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main) instanceof GrammarListFragment);

		// The list's login icon opens LoginActivity directly. After a login, the list reloads with
		// 10 rows.
		shown(main).getView().findViewById(R.id.login_icon).performClick();
		Activity login = Host.follow(main);
		assertTrue(login instanceof LoginActivity);
		AccountsTest.submit(login, "marie@example.fr", "marie2014", false);
		Host.waitFor(() -> login.isFinishing());
		ListView again = await(main, GrammarListFragment.class, android.R.id.list, 10);
		// Logged in, the seventh article now opens, and its title is checked.
		again.performItemClick(row(again, 7), 7, 7);
		Host.waitFor(() -> shown(main) instanceof GrammarViewFragment && shown(main).getView() != null);
		assertEquals("复合过去时", text(shown(main).getView(), R.id.ctitle));
	}

	@Test
	public void namesByLetterThenOneLetter() {
		Activity main = Host.start();
		menu(main, 4);
		// A, C, L, M: each header with its total, then up to three names
		ListView list = await(main, FragmentXm.class, R.id.listxm, 4 + 12);
		assertEquals("A", text(row(list, 0), R.id.header));
		assertEquals("4", text(row(list, 0), R.id.tv_total));
		assertEquals("Adèle", text(row(list, 1), R.id.fname));
		assertEquals("阿黛尔", text(row(list, 1), R.id.cname));
		// The genre field shows each name's gender, which differs between the first two names.
		assertEquals("女", text(row(list, 1), R.id.genre));
		assertEquals("男", text(row(list, 2), R.id.genre));

		row(list, 8).performClick();
		ListView letter = await(main, FragmentXmItem.class, R.id.list, 1 + 4);
		assertEquals("L", text(row(letter, 0), R.id.header));
		// Position 4 is the last of L's 4 names, after its header at 0.
		assertEquals("Lucas", text(row(letter, 4), R.id.fname));
		assertEquals("吕卡", text(row(letter, 4), R.id.cname));
		assertEquals("男", text(row(letter, 4), R.id.genre));
	}
}
