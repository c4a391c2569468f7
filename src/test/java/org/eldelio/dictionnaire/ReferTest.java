package org.eldelio.dictionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Host;

import org.eldelio.dictionnaire.activity.LoginActivity;
import org.eldelio.dictionnaire.fragment.FragmentXm;
import org.eldelio.dictionnaire.fragment.FragmentXmItem;
import org.eldelio.dictionnaire.fragment.FragmentYy;
import org.eldelio.dictionnaire.fragment.FragmentYy2;
import org.eldelio.dictionnaire.fragment.FragmentYy2Item;
import org.eldelio.dictionnaire.fragment.GrammarListFragment;
import org.eldelio.dictionnaire.fragment.GrammarViewFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReferTest extends HostedTest {

	static Fragment shown(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The list's own rows (XListView's header and footer left out). */
	static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? -1 : adapter.getCount();
	}

	/** Waits until the content frame shows the screen with its list holding that many rows. */
	static ListView await(Activity main, Class<?> screen, int listId, int count) {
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
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps XListView's load-more footer. */
	static void loadMore(ListView list) {
		row(list, list.getAdapter().getCount() - 1).performClick();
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
		assertEquals("L", text(row(list, 8), R.id.header));

		row(list, 8).performClick();
		ListView letter = await(main, FragmentYy2Item.class, R.id.list, 1 + 4);
		assertEquals("L", text(row(letter, 0), R.id.header));
		assertEquals("4", text(row(letter, 0), R.id.tv_total));
		assertEquals("L'habit ne fait pas le moine.", text(row(letter, 1), R.id.tv_fy));
		assertEquals("眼不见，心不念。", text(row(letter, 4), R.id.tv_cy));
		assertFalse(row(letter, 0).isClickable());
	}

	@Test
	public void pagedProverbsLoadTheNextPageUntilTheLast() {
		FragmentActivity main = (FragmentActivity) Host.start();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FragmentYy()).commit();
		ListView list = await(main, FragmentYy.class, android.R.id.list, 6);
		assertEquals("共3页", text(shown(main).getView(), R.id.num));

		// pull down: page 2 is added under page 1
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 280; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 280, 0));
		await(main, FragmentYy.class, android.R.id.list, 12);
		assertEquals("Paris ne s'est pas fait en un jour.", text(row(list, 1 + 11), R.id.fy));

		loadMore(list);
		await(main, FragmentYy.class, android.R.id.list, 16);
		assertEquals("Qui vivra verra.", text(row(list, 1 + 15), R.id.fy));
		loadMore(list);
		assertEquals("已经是最后一页啦，亲", ShadowToast.getTextOfLatestToast());
		assertEquals(16, rows(list));
	}

	@Test
	public void grammarListSecondPageAndOneArticle() {
		Activity main = Host.start();
		menu(main, 3);
		ListView list = await(main, GrammarListFragment.class, android.R.id.list, 10);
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
		assertTrue(shadowOf((WebView) article.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data
				.contains("la nation, la liberté"));
	}

	@Test
	public void guestsReadTheFirstSixArticlesUntilTheyLogIn() {
		Activity main = Host.start();
		menu(main, 3);
		ListView list = await(main, GrammarListFragment.class, android.R.id.list, 10);
		list.performItemClick(row(list, 7), 7, 7);
		assertEquals("请登录法语角后可查看更多", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main) instanceof GrammarListFragment);

		shown(main).getView().findViewById(R.id.login_icon).performClick();
		Activity login = Host.follow(main);
		assertTrue(login instanceof LoginActivity);
		AccountsTest.submit(login, "marie@example.fr", "marie2014", false);
		Host.waitFor(() -> login.isFinishing());
		ListView again = await(main, GrammarListFragment.class, android.R.id.list, 10);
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
		assertEquals("女", text(row(list, 1), R.id.genre));
		assertEquals("男", text(row(list, 2), R.id.genre));

		row(list, 8).performClick();
		ListView letter = await(main, FragmentXmItem.class, R.id.list, 1 + 4);
		assertEquals("L", text(row(letter, 0), R.id.header));
		assertEquals("Lucas", text(row(letter, 4), R.id.fname));
		assertEquals("吕卡", text(row(letter, 4), R.id.cname));
		assertEquals("男", text(row(letter, 4), R.id.genre));
	}
}
