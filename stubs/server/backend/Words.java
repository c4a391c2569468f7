// Part of the backend stand-in (see Backend): the dictionary and word books (dict/*).
// The dictionary is words.json ([{id, spell, pronounciation, explaination}]). Each user's word book is kept here,
// with the day each word went in, and is listed by letter (the spelling's first letter, accents dropped), by day
// (newest first) and by week: week 1 is this week (from Monday), week 2 the one before, back to the week of the
// oldest word, at most eight (the weekly screen has eight colours).
package backend;

import java.text.Collator;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Words {

	/** Words in one answer of anwords_alpha / anwords_date ("40 words each time"); "tnum" counts a group's all. */
	static final int PAGE = 40;
	/** Weeks listed by noteweeks at most. */
	static final int WEEKS = 8;

	/** A word of a word book and the day it was added. */
	private static class Entry {
		final JSONObject word;
		final LocalDate added;

		Entry(JSONObject word, LocalDate added) {
			this.word = word;
			this.added = added;
		}

		String spell() {
			return word.optString("spell");
		}

		JSONObject brief() throws Exception {
			return new JSONObject().put("id", word.optString("id")).put("spell", spell());
		}
	}

	private static final Collator FRENCH = Collator.getInstance(Locale.FRENCH);

	private final JSONArray dictionary;
	/** Word books by user id, in the order the words were added. */
	private final Map<String, List<Entry>> books = new HashMap<String, List<Entry>>();
	/** The user whose word book the app listed last: dict/anword_alpha names no user (the app's session did). */
	private String reader;

	Words(Backend backend) {
		try {
			dictionary = new JSONArray(Backend.read("words.json"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		backend.route("dict/asearch", p -> {
			JSONObject word = bySpell(p.get("mot"));
			return word == null ? "0" : word.toString();
		});
		backend.route("dict/acomplete", p -> complete(p.get("spell")));
		backend.route("dict/anword", p -> {
			JSONObject word = bySpell(p.get("spell"));
			return (word == null ? new JSONArray() : new JSONArray().put(word)).toString();
		});
		backend.route("dict/nwexist", p -> exists(p.get("user_id"), word(p)));
		backend.route("dict/nwadd", p -> add(p.get("user_id"), word(p)));
		backend.route("dict/nwdelete", p -> delete(p.get("user_id"), word(p)));
		backend.route("dict/anwords_alpha", p -> groups(p.get("user_id"), true));
		backend.route("dict/anwords_date", p -> groups(p.get("user_id"), false));
		backend.route("dict/anword_alpha", p -> group(p.get("alpha")));
		backend.route("dict/noteweeks", p -> weeks(p.get("user_id")));
		backend.route("dict/noteweek", p -> week(p.get("user_id"), Integer.parseInt(p.get("weekno"))));
	}

	private JSONObject bySpell(String spell) throws Exception {
		for (int i = 0; spell != null && i < dictionary.length(); i++) {
			if (dictionary.getJSONObject(i).getString("spell").equalsIgnoreCase(spell.trim())) {
				return dictionary.getJSONObject(i);
			}
		}
		return null;
	}

	/** The word a request names, by its spelling ("spell") or its id ("mot_id"). */
	private JSONObject word(Map<String, String> p) throws Exception {
		if (p.get("mot_id") != null) {
			for (int i = 0; i < dictionary.length(); i++) {
				if (dictionary.getJSONObject(i).getString("id").equals(p.get("mot_id"))) {
					return dictionary.getJSONObject(i);
				}
			}
			return null;
		}
		return bySpell(p.get("spell"));
	}

	/** The words whose spelling starts with the prefix: [{spell}]. */
	private String complete(String prefix) throws Exception {
		JSONArray answer = new JSONArray();
		String start = prefix == null ? "" : prefix.trim().toLowerCase();
		for (int i = 0; i < dictionary.length(); i++) {
			String spell = dictionary.getJSONObject(i).getString("spell");
			if (spell.toLowerCase().startsWith(start)) {
				answer.put(new JSONObject().put("spell", spell));
			}
		}
		return answer.toString();
	}

	private List<Entry> book(String userId) {
		List<Entry> book = books.get(userId);
		if (book == null) {
			book = new ArrayList<Entry>();
			books.put(userId, book);
		}
		return book;
	}

	private Entry find(String userId, JSONObject word) {
		for (Entry entry : book(userId)) {
			if (entry.word == word) {
				return entry;
			}
		}
		return null;
	}

	/** "1" in the book, "2" not; a word the dictionary lacks gets a message (the app shows it). */
	private synchronized String exists(String userId, JSONObject word) {
		if (word == null) {
			return "词典中没有这个单词";
		}
		return find(userId, word) != null ? "1" : "2";
	}

	/** "1" added, "0" not (already in the book, or no such word). */
	private synchronized String add(String userId, JSONObject word) {
		if (word == null || find(userId, word) != null) {
			return "0";
		}
		book(userId).add(new Entry(word, LocalDate.now()));
		return "1";
	}

	/** "1" removed, "0" it wasn't in the book. */
	private synchronized String delete(String userId, JSONObject word) {
		Entry entry = word == null ? null : find(userId, word);
		if (entry == null) {
			return "0";
		}
		book(userId).remove(entry);
		return "1";
	}

	private static String letter(Entry entry) {
		String first = Normalizer.normalize(entry.spell().substring(0, 1), Normalizer.Form.NFD);
		return first.substring(0, 1).toUpperCase();
	}

	/** The user's words by letter (words in alphabetical order) or by day (newest first, in order added). */
	private Map<String, List<Entry>> grouped(String userId, boolean byLetter) {
		Map<String, List<Entry>> groups = byLetter ? new TreeMap<String, List<Entry>>()
				: new TreeMap<String, List<Entry>>(Collections.reverseOrder());
		for (Entry entry : book(userId)) {
			String key = byLetter ? letter(entry) : entry.added.toString();
			if (!groups.containsKey(key)) {
				groups.put(key, new ArrayList<Entry>());
			}
			groups.get(key).add(entry);
		}
		if (byLetter) {
			for (List<Entry> group : groups.values()) {
				Collections.sort(group, (a, b) -> FRENCH.compare(a.spell(), b.spell()));
			}
		}
		return groups;
	}

	/** "0" for an empty book, else {"content": "[{alpha|date, num, tnum, cont: [{id, spell}]}]"}. */
	private synchronized String groups(String userId, boolean byLetter) throws Exception {
		reader = userId;
		if (book(userId).isEmpty()) {
			return "0";
		}
		JSONArray content = new JSONArray();
		int left = PAGE;
		for (Map.Entry<String, List<Entry>> group : grouped(userId, byLetter).entrySet()) {
			JSONArray cont = new JSONArray();
			for (Entry entry : group.getValue().subList(0, Math.min(left, group.getValue().size()))) {
				cont.put(entry.brief());
			}
			left -= cont.length();
			content.put(new JSONObject().put(byLetter ? "alpha" : "date", group.getKey())
					.put("num", cont.length()).put("tnum", group.getValue().size()).put("cont", cont));
		}
		return new JSONObject().put("content", content.toString()).toString();
	}

	/** All the words of one letter, or of one day (yyyy-MM-dd), of the last listed book: [{id, spell}]. */
	private synchronized String group(String alpha) throws Exception {
		boolean byDay = alpha.matches("\\d{4}-\\d{2}-\\d{2}");
		List<Entry> group = grouped(reader, !byDay).get(byDay ? alpha : alpha.toUpperCase());
		JSONArray answer = new JSONArray();
		for (Entry entry : group == null ? new ArrayList<Entry>() : group) {
			answer.put(entry.brief());
		}
		return answer.toString();
	}

	private static LocalDate monday(LocalDate day) {
		return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
	}

	/** The words added in week n (1 = this week). */
	private List<Entry> inWeek(String userId, int n) {
		LocalDate start = monday(LocalDate.now()).minusWeeks(n - 1);
		List<Entry> words = new ArrayList<Entry>();
		for (Entry entry : book(userId)) {
			if (!entry.added.isBefore(start) && entry.added.isBefore(start.plusWeeks(1))) {
				words.add(entry);
			}
		}
		return words;
	}

	/** {"content": "[{w: words of week 1}, {w: of week 2}, ...]"}, back to the oldest word's week. */
	private synchronized String weeks(String userId) throws Exception {
		JSONArray content = new JSONArray();
		LocalDate oldest = null;
		for (Entry entry : book(userId)) {
			oldest = oldest == null || entry.added.isBefore(oldest) ? entry.added : oldest;
		}
		if (oldest != null) {
			long count = ChronoUnit.WEEKS.between(monday(oldest), monday(LocalDate.now())) + 1;
			for (int n = 1; n <= Math.min(WEEKS, count); n++) {
				content.put(new JSONObject().put("w", inWeek(userId, n).size()));
			}
		}
		return new JSONObject().put("content", content.toString()).toString();
	}

	/** The words of week n, in order added: [{id, spell}]. */
	private synchronized String week(String userId, int n) throws Exception {
		JSONArray answer = new JSONArray();
		for (Entry entry : inWeek(userId, n)) {
			answer.put(entry.brief());
		}
		return answer.toString();
	}
}
