/*
 * Tests the dictionary and the word book against the fake backend, using the ReferTest helpers for
 * menus, list rows and the loading spinner. openDictionary logs in and makes the account VIP so
 * the dictionary opens. search and addWord drive lookups and the add button, put posts words
 * straight to the backend's add endpoint, and detail and remove act on an open word's detail. The
 * tests walk the book by date, by letter and by week, and back through the fragment back stack,
 * including answers that arrive after their screen is left, a stopped network and a recreated
 * activity.
 */
package org.eldelio.dictionnaire;

import static org.eldelio.dictionnaire.ReferTest.await;
import static org.eldelio.dictionnaire.ReferTest.idleFor;
import static org.eldelio.dictionnaire.ReferTest.loading;
import static org.eldelio.dictionnaire.ReferTest.menu;
import static org.eldelio.dictionnaire.ReferTest.recreate;
import static org.eldelio.dictionnaire.ReferTest.row;
import static org.eldelio.dictionnaire.ReferTest.shown;
import static org.eldelio.dictionnaire.ReferTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Host;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;

import org.eldelio.dictionnaire.activity.VipResultActivity;
import org.eldelio.dictionnaire.fragment.DictionaryFragment;
import org.eldelio.dictionnaire.fragment.FragmentList;
import org.eldelio.dictionnaire.fragment.FragmentListDetail;
import org.eldelio.dictionnaire.fragment.FragmentSc;
import org.eldelio.dictionnaire.fragment.FragmentSc2;
import org.eldelio.dictionnaire.fragment.FragmentSc2Detail;
import org.eldelio.dictionnaire.fragment.FragmentSc2Item;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WordsTest extends HostedTest {

	/** Logs Marie in, makes her VIP through the screen a paid month order ends on, opens the dictionary. */
	static View openDictionary(Activity main) {
		AccountsTest.logIn(main, "marie@example.fr", "marie2014", "Marie", false);
		// Pay 30, num 1 and type "1" make a paid month order like the one VipTest pays 30 for;
		// building the result activity directly skips the billing screen.
		Intent order = new Intent(main, VipResultActivity.class).putExtra("id", "1")
				.putExtra("pay", 30).putExtra("num", 1).putExtra("type", "1");
		Activity result = Robolectric.buildActivity(VipResultActivity.class, order).setup().get();
		// The VIP flag must be stored before the menu is used, or the dictionary stays locked.
		Host.waitFor(() -> result.isFinishing());
		menu(main, 0);
		// the dictionary opens on "bonjour"; its add button is set once the word book answers
		Host.waitFor(() -> shown(main) instanceof DictionaryFragment && shown(main).getView() != null
				&& shadowOf((View) shown(main).getView().findViewById(R.id.dict_sc)).getOnClickListener() != null);
		return shown(main).getView();
	}

	/** Types the word, taps 查询 and waits for the word and its add button. */
	static void search(View dict, String word) {
		// The add button gets a new listener when the new word's word-book answer comes, so the
		// old one is kept to tell fresh from stale; checking the word text alone could return
		// before the button is bound to the new word.
		View.OnClickListener before = shadowOf((View) dict.findViewById(R.id.dict_sc)).getOnClickListener();
		((TextView) dict.findViewById(R.id.main_wordInput)).setText(word);
		dict.findViewById(R.id.main_searchBtn).performClick();
		Host.waitFor(() -> word.equals(text(dict, R.id.dict_word))
				&& shadowOf((View) dict.findViewById(R.id.dict_sc)).getOnClickListener() != before);
	}

	/** Searches the word in the dictionary and adds it to the word book. */
	static void addWord(Activity main, String word) {
		// This repeats the login and VIP setup, so each test shown calls addWord only once, at its
		// start.
		View dict = openDictionary(main);
		search(dict, word);
		dict.findViewById(R.id.dict_sc).performClick();
		Host.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchedWordAddedShowsByDateAndByLetterAndOpensItsDetail() {
		Activity main = Host.start();
		View dict = openDictionary(main);
		search(dict, "chat");
		assertEquals("[ʃa]", text(dict, R.id.dict_pro));
		assertTrue(shadowOf((WebView) dict.findViewById(R.id.dict_wv)).getLastLoadDataWithBaseURL().data
				.contains("猫"));
		// The word is not yet in the book, so its add button starts unselected.
		assertFalse(dict.findViewById(R.id.dict_sc).isSelected());
		dict.findViewById(R.id.dict_sc).performClick();
		Host.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dict.findViewById(R.id.dict_sc).isSelected());

		// the word book opens by date: today's header, then the word
		menu(main, 1);
		// Each count passed to await is header rows plus word rows: one day header and one word
		// here.
		ListView byDate = await(main, FragmentSc2.class, R.id.list2, 1 + 1);
		assertEquals(LocalDate.now().toString(), text(row(byDate, 0), R.id.header));
		// tv_total holds the number of words under that header.
		assertEquals("1", text(row(byDate, 0), R.id.tv_total));
		assertEquals("chat", text(row(byDate, 1), R.id.tv_word));

		shown(main).getView().findViewById(R.id.tv_sc_letter).performClick();
		ListView byLetter = await(main, FragmentSc2.class, R.id.list1, 1 + 1);
		// By letter, the header is the word's first letter in capitals.
		assertEquals("C", text(row(byLetter, 0), R.id.header));
		assertEquals("chat", text(row(byLetter, 1), R.id.tv_word));

		byLetter.performItemClick(row(byLetter, 1), 1, 1);
		Host.waitFor(() -> shown(main) instanceof FragmentSc2Detail && shown(main).getView() != null
				&& "chat".equals(text(shown(main).getView(), R.id.dict_word))
				&& shown(main).getView().findViewById(R.id.dict_sc).isSelected());
		assertEquals("[ʃa]", text(shown(main).getView(), R.id.dict_pro));
	}

	@Test
	public void removingTheWordFromItsSectionEmptiesTheBook() {
		Activity main = Host.start();
		addWord(main, "être");
		menu(main, 1);
		await(main, FragmentSc2.class, R.id.list2, 1 + 1);
		shown(main).getView().findViewById(R.id.tv_sc_letter).performClick();
		ListView byLetter = await(main, FragmentSc2.class, R.id.list1, 1 + 1);
		// The header for être is E, without the accent.
		assertEquals("E", text(row(byLetter, 0), R.id.header));

		// the section header opens all of the letter's words, a word its detail
		row(byLetter, 0).performClick();
		// The letter's page also starts with its header, so the word is at row 1.
		ListView letter = await(main, FragmentSc2Item.class, R.id.list, 1 + 1);
		assertEquals("être", text(row(letter, 1), R.id.tv_word));
		letter.performItemClick(row(letter, 1), 1, 1);
		Host.waitFor(() -> shown(main) instanceof FragmentSc2Detail && shown(main).getView() != null
				&& "être".equals(text(shown(main).getView(), R.id.dict_word))
				&& shown(main).getView().findViewById(R.id.dict_sc).isSelected());
		View sc = shown(main).getView().findViewById(R.id.dict_sc);
		// The button is selected because the word is in the book, so this click removes it.
		sc.performClick();
		Host.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sc.isSelected());

		menu(main, 1);
		// Waits for the latest dialog to close, so the empty adapter is read only after the book's
		// answer.
		Host.waitFor(() -> shown(main) instanceof FragmentSc2 && shown(main).getView() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		ListView byDate = (ListView) shown(main).getView().findViewById(R.id.list2);
		// An empty book shows no rows at all, not even a header.
		assertEquals(0, byDate.getAdapter().getCount());
	}

	@Test
	public void completionsForAPrefixAndAnUnknownWord() {
		Activity main = Host.start();
		View dict = openDictionary(main);
		((TextView) dict.findViewById(R.id.main_wordInput)).setText("bon");
		ListView lv = (ListView) dict.findViewById(R.id.lv);
		// Typing alone, without the search button, fills the completion list: four words starting
		// with bon here.
		Host.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals("bonheur", text(row(lv, 1), R.id.tv));
		// Tapping a completion looks the word up and hides the list.
		lv.performItemClick(row(lv, 3), 3, 3);
		Host.waitFor(() -> "bonsoir".equals(text(dict, R.id.dict_word)));
		assertEquals(View.GONE, lv.getVisibility());

		// no such word: no completions, and the search leaves no add or listen button
		((TextView) dict.findViewById(R.id.main_wordInput)).setText("bonx");
		Host.waitFor(() -> lv.getAdapter().getCount() == 0);
		dict.findViewById(R.id.main_searchBtn).performClick();
		Host.waitFor(() -> dict.findViewById(R.id.dict_sc).getVisibility() == View.GONE);
		assertEquals(View.GONE, dict.findViewById(R.id.dict_icon).getVisibility());
		// The failed search keeps the previous word on screen.
		assertEquals("bonsoir", text(dict, R.id.dict_word));
	}

	@Test
	public void weeklyBookListsTheWeeksWords() {
		FragmentActivity main = (FragmentActivity) Host.start();
		addWord(main, "pomme");
		// The weekly book is put into content_frame by a fragment transaction, not through the
		// menu.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FragmentSc()).commit();
		Host.waitFor(() -> shown(main) instanceof FragmentSc && shown(main).getView() != null
				&& ((GridView) shown(main).getView().findViewById(R.id.grid_sc)).getAdapter() != null);
		GridView weeks = (GridView) shown(main).getView().findViewById(R.id.grid_sc);
		assertEquals(1, weeks.getAdapter().getCount());
		// One week with one word: the label gives the week name and the word count on two lines.
		assertEquals("-Semaine1\n生词：1", text(weeks.getAdapter().getView(0, null, weeks), R.id.scNum));

		weeks.performItemClick(null, 0, 0);
		// The week's list has no header row, so one word is a count of 1.
		ListView week = await(main, FragmentList.class, R.id.lv, 1);
		assertEquals("pomme", text(row(week, 0), R.id.tv));

		// the detail asks the word book by the word's id, and removes it the same way
		week.performItemClick(row(week, 0), 0, 0);
		Host.waitFor(() -> shown(main) instanceof FragmentListDetail && shown(main).getView() != null
				&& "pomme".equals(text(shown(main).getView(), R.id.dict_word))
				&& shown(main).getView().findViewById(R.id.dict_sc).isSelected());
		shown(main).getView().findViewById(R.id.dict_sc).performClick();
		Host.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void scrolledBookKeepsItsHeaderPinnedAndATapOnItOpensTheSection() throws Exception {
		Activity main = Host.start();
		AccountsTest.logIn(main, "marie@example.fr", "marie2014", "Marie", false);
		String[] words = { "ami", "amour", "arbre", "avoir", "bon", "bonheur", "bonjour", "bonsoir", "chat",
				"chien", "livre", "maison", "merci", "pomme" };
		for (String word : words) {
			// as the app's add button posts it
			HttpURLConnection add = (HttpURLConnection) new URL("http://dict-service.example/dict/nwadd")
					.openConnection();
			add.setDoOutput(true);
			// The form body names account 1, the one logged in, and the word as spell.
			add.getOutputStream().write(("user_id=1&spell=" + word).getBytes("UTF-8"));
			assertEquals(200, add.getResponseCode());
		}
		menu(main, 1);
		// One header for today plus the 14 words.
		ListView byDate = await(main, FragmentSc2.class, R.id.list2, 1 + words.length);
		// Selecting row 10 scrolls the day header at row 0 off screen; a first visible position
		// past 1 confirms it.
		byDate.setSelection(10);
		Host.waitFor(() -> byDate.getFirstVisiblePosition() > 1);

		// the day's header has scrolled away; its copy stays pinned at the top, over a word
		long t = SystemClock.uptimeMillis();
		// A tap at y 5, the list's top edge, lands on the pinned header copy over a word row; the
		// day's page opening shows the tap reached the header.
		byDate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
		byDate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 5, 0));
		ListView day = await(main, FragmentSc2Item.class, R.id.list, 1 + words.length);
		assertEquals(LocalDate.now().toString(), text(row(day, 0), R.id.header));
		// The day's total is the number of words posted, 14.
		assertEquals(String.valueOf(words.length), text(row(day, 0), R.id.tv_total));
	}

	@Test
	public void wordBookAsksGuestsToLogIn() {
		Activity main = Host.start();
		menu(main, 1);
		assertEquals("请登录法语角后查看生词本", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(main) instanceof FragmentSc2);
	}

	/** Puts the words in Marie's word book, as the app's add button posts them. */
	static void put(String... words) throws Exception {
		for (String word : words) {
			HttpURLConnection add = (HttpURLConnection) new URL("http://dict-service.example/dict/nwadd")
					.openConnection();
			add.setDoOutput(true);
			add.getOutputStream().write(("user_id=1&spell=" + word).getBytes("UTF-8"));
			// Each post must answer 200, so a word that fails to add stops the test at once.
			assertEquals(200, add.getResponseCode());
		}
	}

	/** Waits for the word book's detail to show its word and its word-book button, and returns the word. */
	static String detail(Activity main) {
		// A null listener means the word-book answer has not come, so the word text alone is not
		// enough to return on.
		Host.waitFor(() -> shown(main) instanceof FragmentSc2Detail && shown(main).getView() != null && !loading()
				&& !text(shown(main).getView(), R.id.dict_word).isEmpty()
				&& shadowOf((View) shown(main).getView().findViewById(R.id.dict_sc)).getOnClickListener() != null);
		return text(shown(main).getView(), R.id.dict_word);
	}

	/** Removes the shown detail's word from the word book. */
	static void remove(Activity main) {
		View sc = shown(main).getView().findViewById(R.id.dict_sc);
		// Only a selected button removes the word; an unselected one adds it.
		assertTrue(sc.isSelected());
		sc.performClick();
		// Waiting for the spinner to clear too keeps the next step out of the remove request.
		Host.waitFor(() -> !sc.isSelected() && !loading());
	}

	@Test
	public void dictionaryLookupWithTheNetworkDownLeavesNoSpinner() {
		Activity main = Host.start();
		View dict = openDictionary(main);
		// From here every request to the backend fails.
		backend.stop();
		((TextView) dict.findViewById(R.id.main_wordInput)).setText("chat");
		dict.findViewById(R.id.main_searchBtn).performClick();
		// The spinner shows as soon as the search starts, before any answer.
		assertTrue(loading());
		Host.waitFor(() -> !loading());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		// The failed lookup keeps bonjour, the word the dictionary opens on.
		assertEquals("bonjour", text(dict, R.id.dict_word));
	}

	@Test
	public void weeklyBookLeftBeforeItsAnswersOrWithTheNetworkDown() {
		FragmentActivity main = (FragmentActivity) Host.start();
		addWord(main, "pomme");
		FragmentManager fm = main.getSupportFragmentManager();

		// the week's list, then a word's detail, each left before its answer comes
		for (int leave = 0; leave < 2; leave++) {
			fm.beginTransaction().replace(R.id.content_frame, new FragmentSc()).commit();
			Host.waitFor(() -> shown(main) instanceof FragmentSc && shown(main).getView() != null
					&& ((GridView) shown(main).getView().findViewById(R.id.grid_sc)).getAdapter() != null);
			((GridView) shown(main).getView().findViewById(R.id.grid_sc)).performItemClick(null, 0, 0);
			// In the second round a word is tapped, so the screen left early is the word's detail.
			if (leave == 1) {
				ListView week = await(main, FragmentList.class, R.id.lv, 1);
				week.performItemClick(row(week, 0), 0, 0);
			}
			// Running the pending transaction lets the tapped screen start and send its request
			// before it is replaced.
			fm.executePendingTransactions();
			fm.beginTransaction().replace(R.id.content_frame, new FragmentSc()).commit();
			fm.executePendingTransactions();
			// Gives the late answers time to arrive while another FragmentSc is shown.
			idleFor(1000);
		}

		// the network goes down in the week's list: the detail, then the list again, fail without a spinner
		((GridView) shown(main).getView().findViewById(R.id.grid_sc)).performItemClick(null, 0, 0);
		ListView week = await(main, FragmentList.class, R.id.lv, 1);
		// The week's list loaded before the stop, so only the detail and the way back must fail.
		backend.stop();
		week.performItemClick(row(week, 0), 0, 0);
		Host.waitFor(() -> shown(main) instanceof FragmentListDetail && shown(main).getView() != null && !loading());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		// The home-page button returns to the week's list, which asks again and fails too.
		shown(main).getView().findViewById(R.id.main_homePageBtn).performClick();
		Host.waitFor(() -> shown(main) instanceof FragmentList && shown(main).getView() != null && !loading());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void returningFromAWordKeepsTheBookRight() throws Exception {
		Activity main = Host.start();
		AccountsTest.logIn(main, "marie@example.fr", "marie2014", "Marie", false);
		put("ami", "chat", "chien");
		menu(main, 1);
		ListView byDate = await(main, FragmentSc2.class, R.id.list2, 1 + 3);
		FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();

		// a word's detail closed before its answer comes
		byDate.performItemClick(row(byDate, 1), 1, 1);
		fm.executePendingTransactions();
		// Popping at once closes the detail before its answer; idleFor then lets that answer
		// arrive with the detail gone.
		fm.popBackStackImmediate();
		idleFor(1000);

		// a word removed in its detail: back in the list, its row opens the next word
		byDate = await(main, FragmentSc2.class, R.id.list2, 1 + 3);
		byDate.performItemClick(row(byDate, 1), 1, 1);
		// Row 1 is the first word posted, ami.
		assertEquals("ami", detail(main));
		remove(main);
		main.onBackPressed();
		// The removed word is gone, so row 1 now holds chat; a stale list would reopen ami.
		byDate = await(main, FragmentSc2.class, R.id.list2, 1 + 2);
		byDate.performItemClick(row(byDate, 1), 1, 1);
		assertEquals("chat", detail(main));

		// the same by letter
		main.onBackPressed();
		await(main, FragmentSc2.class, R.id.list2, 1 + 2);
		shown(main).getView().findViewById(R.id.tv_sc_letter).performClick();
		ListView byLetter = await(main, FragmentSc2.class, R.id.list1, 1 + 2);
		byLetter.performItemClick(row(byLetter, 1), 1, 1);
		assertEquals("chat", detail(main));
		remove(main);
		main.onBackPressed();
		// With ami and chat removed, only chien is left under C.
		byLetter = await(main, FragmentSc2.class, R.id.list1, 1 + 1);
		byLetter.performItemClick(row(byLetter, 1), 1, 1);
		assertEquals("chien", detail(main));

		// the letter's page, back from a word: one header, then its word
		main.onBackPressed();
		byLetter = await(main, FragmentSc2.class, R.id.list1, 1 + 1);
		row(byLetter, 0).performClick();
		ListView letter = await(main, FragmentSc2Item.class, R.id.list, 1 + 1);
		letter.performItemClick(row(letter, 1), 1, 1);
		assertEquals("chien", detail(main));
		main.onBackPressed();
		Host.waitFor(() -> shown(main) instanceof FragmentSc2Item && shown(main).getView() != null && !loading());
		letter = (ListView) shown(main).getView().findViewById(R.id.list);
		// Exactly one header and one word: coming back from the word must not add a second header.
		assertEquals(1 + 1, letter.getAdapter().getCount());
		assertEquals("C", text(row(letter, 0), R.id.header));
		assertEquals("chien", text(row(letter, 1), R.id.tv_word));
	}

	@Test
	public void wordBookComesBackWhenTheScreenIsRecreated() throws Exception {
		Activity main = Host.start();
		AccountsTest.logIn(main, "marie@example.fr", "marie2014", "Marie", false);
		put("chat");
		menu(main, 1);
		ListView byDate = await(main, FragmentSc2.class, R.id.list2, 1 + 1);
		row(byDate, 0).performClick();
		ListView day = await(main, FragmentSc2Item.class, R.id.list, 1 + 1);
		day.performItemClick(row(day, 1), 1, 1);
		assertEquals("chat", detail(main));

		// recreate returns the new activity rebuilt from the saved state; the rest of the test
		// uses only that one.
		Activity again = recreate(main);
		idleFor(1000);

		// back through the kept screens: the day's words, then the book by date
		again.onBackPressed();
		day = await(again, FragmentSc2Item.class, R.id.list, 1 + 1);
		assertEquals(LocalDate.now().toString(), text(row(day, 0), R.id.header));
		assertEquals("chat", text(row(day, 1), R.id.tv_word));
		again.onBackPressed();
		byDate = await(again, FragmentSc2.class, R.id.list2, 1 + 1);
		// The book by date must be visible again, not merely kept in the back stack.
		assertEquals(View.VISIBLE, byDate.getVisibility());
		assertEquals("chat", text(row(byDate, 1), R.id.tv_word));
	}
}
