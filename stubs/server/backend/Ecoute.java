// Part of the backend stand-in (see Backend): listening (ecoute/*, radio/list).
// Books and their lessons come from ecoute/books.json ({id, category, title, introduction, picture, time, vip,
// lessons: [{id, title, name, picture, duration, audio, lyric}]}); a lesson's audio and lyric files are under
// files/ at the paths it names, and their sizes are those of the files. Stations come from radio/list.json.
package backend;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ecoute {

	private final JSONArray books;
	private final JSONArray radios;

	Ecoute(Backend backend) {
		try {
			books = new JSONArray(Backend.read("ecoute/books.json"));
			radios = new JSONArray(Backend.read("radio/list.json"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		backend.route("radio/list", p -> radios.toString());
		backend.route("ecoute/aebooks", p -> books(p.get("category")));
		backend.route("ecoute/aebook", p -> lessons(p.get("ebook_id")));
	}

	/** {"book": "[{id, title, introduction, picture, time, sum, vip}]"}: the books of the category. */
	private String books(String category) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			if (book.getString("category").equals(category)) {
				list.put(new JSONObject().put("id", book.getString("id")).put("title", book.getString("title"))
						.put("introduction", book.getString("introduction"))
						.put("picture", book.getString("picture")).put("time", book.getString("time"))
						.put("sum", String.valueOf(book.getJSONArray("lessons").length()))
						.put("vip", book.getString("vip")));
			}
		}
		return new JSONObject().put("book", list.toString()).toString();
	}

	/** {"menu": "[{id, title, picture, duration, name, audio, audioSize, lyric, lyricSize}]"}: the book's lessons. */
	private String lessons(String bookId) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			if (book.getString("id").equals(bookId)) {
				JSONArray lessons = book.getJSONArray("lessons");
				for (int j = 0; j < lessons.length(); j++) {
					JSONObject lesson = lessons.getJSONObject(j);
					list.put(new JSONObject().put("id", lesson.getString("id"))
							.put("title", lesson.getString("title")).put("picture", lesson.getString("picture"))
							.put("duration", lesson.getString("duration")).put("name", lesson.getString("name"))
							.put("audio", lesson.getString("audio"))
							.put("audioSize", String.valueOf(size(lesson.getString("audio"))))
							.put("lyric", lesson.getString("lyric"))
							.put("lyricSize", String.valueOf(size(lesson.getString("lyric")))));
				}
			}
		}
		return new JSONObject().put("menu", list.toString()).toString();
	}

	private static long size(String path) {
		return new File(new File(Backend.DATA, "files"), path).length();
	}
}
