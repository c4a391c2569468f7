// Part of the backend stand-in (see Backend): proverbs, French names and grammar (refer/*, grammaire/*).
// Proverbs (proverbs.json) and names (prenoms.json) are grouped by the first letter of their French,
// accents dropped; grammar articles come from grammaire.json.
package backend;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Refer {

	/** Entries shown under each letter of refer/aproverbs and refer/aprenoms ("num"; "tnum" counts all). */
	static final int PREVIEW = 3;
	/** Proverbs on a page of refer/aproverbe. */
	static final int PROVERB_PAGE = 6;
	/** Articles on a page of grammaire/alist. */
	static final int GRAMMAR_PAGE = 10;

	Refer(Backend backend) {
		backend.route("refer/aproverbs", p -> letters(Backend.read("proverbs.json")));
		backend.route("refer/aproverb", p -> ofLetter(Backend.read("proverbs.json"), p.get("alpha")));
		backend.route("refer/aproverbe", p -> page(Backend.read("proverbs.json"), p.get("page"),
				PROVERB_PAGE, "id", "french", "chinese"));
		backend.route("refer/aprenoms", p -> letters(Backend.read("prenoms.json")));
		backend.route("refer/aprenom", p -> ofLetter(Backend.read("prenoms.json"), p.get("alpha")));
		backend.route("grammaire/alist", p -> page(Backend.read("grammaire.json"), p.get("page"),
				GRAMMAR_PAGE, "id", "type", "title", "time"));
		backend.route("grammaire/aview", p -> {
			JSONArray all = new JSONArray(Backend.read("grammaire.json"));
			for (int i = 0; i < all.length(); i++) {
				JSONObject article = all.getJSONObject(i);
				if (article.getString("id").equals(p.get("grammaire_id"))) {
					return new JSONObject().put("content", article.getString("content")).toString();
				}
			}
			return null;
		});
	}

	/** The letter an entry is filed under: its French's first letter, accents dropped, upper case. */
	static String letter(JSONObject entry) throws Exception {
		String first = Normalizer.normalize(entry.getString("french").substring(0, 1), Normalizer.Form.NFD);
		return first.substring(0, 1).toUpperCase();
	}

	/** Groups in letter order: [{alpha, num, tnum, cont: [the first PREVIEW entries]}]. */
	static String letters(String data) throws Exception {
		JSONArray all = new JSONArray(data);
		Map<String, List<JSONObject>> groups = new TreeMap<String, List<JSONObject>>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject entry = all.getJSONObject(i);
			String letter = letter(entry);
			if (!groups.containsKey(letter)) {
				groups.put(letter, new ArrayList<JSONObject>());
			}
			groups.get(letter).add(entry);
		}
		JSONArray answer = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> group : groups.entrySet()) {
			List<JSONObject> shown = group.getValue().subList(0, Math.min(PREVIEW, group.getValue().size()));
			answer.put(new JSONObject().put("alpha", group.getKey()).put("num", shown.size())
					.put("tnum", group.getValue().size()).put("cont", new JSONArray(shown)));
		}
		return answer.toString();
	}

	/** Every entry filed under the letter. */
	static String ofLetter(String data, String alpha) throws Exception {
		JSONArray all = new JSONArray(data);
		JSONArray answer = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (letter(all.getJSONObject(i)).equalsIgnoreCase(alpha)) {
				answer.put(all.getJSONObject(i));
			}
		}
		return answer.toString();
	}

	/** One page (from 1) of the entries with only the given fields: {tp: page count, c: [...]}. */
	static String page(String data, String page, int size, String... fields) throws Exception {
		JSONArray all = new JSONArray(data);
		int from = (Integer.parseInt(page) - 1) * size;
		JSONArray c = new JSONArray();
		for (int i = from; i < Math.min(from + size, all.length()); i++) {
			JSONObject row = new JSONObject();
			for (String field : fields) {
				row.put(field, all.getJSONObject(i).get(field));
			}
			c.put(row);
		}
		return new JSONObject().put("tp", (all.length() + size - 1) / size).put("c", c).toString();
	}
}
