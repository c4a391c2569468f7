// Part of the backend stand-in (see Backend): apps/version, apps/install, app_back, the feedback post.
// The released version of each app type and the menu backgrounds by position come from apps.json; install
// reports and feedback are kept as they arrive. The images and the update package are files under files/.
package backend;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Apps {

	/** The released version of each app type ("LCF-D"...): {code, name}; a release puts a newer one. */
	public final Map<String, String[]> versions = new ConcurrentHashMap<String, String[]>();
	/** Install reports as received: type, version, imei. */
	public final List<Map<String, String>> installs = new CopyOnWriteArrayList<Map<String, String>>();
	/** Feedback as received: type, content, contact, user_id. */
	public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<Map<String, String>>();
	private final JSONObject backgrounds;

	Apps(Backend backend) {
		try {
			JSONObject data = new JSONObject(Backend.read("apps.json"));
			JSONObject version = data.getJSONObject("version");
			for (Iterator<String> types = version.keys(); types.hasNext();) {
				String type = types.next();
				JSONObject v = version.getJSONObject(type);
				versions.put(type, new String[] { v.getString("code"), v.getString("name") });
			}
			backgrounds = data.getJSONObject("app_back");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		backend.route("apps/version", p -> {
			String[] v = versions.get(p.get("type"));
			return v == null ? null
					: new JSONArray().put(new JSONObject().put("code", v[0]).put("name", v[1])).toString();
		});
		backend.route("apps/install", p -> {
			installs.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(p)));
			return "1";
		});
		backend.route("app_back", p -> {
			JSONArray pictures = backgrounds.optJSONArray(String.valueOf(p.get("position")));
			return pictures == null ? "[]" : pictures.toString();
		});
		backend.route("apps/feedback", p -> {
			if (p.get("content") == null || p.get("content").trim().isEmpty()) {
				return "0";
			}
			feedbacks.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(p)));
			return "1";
		});
	}
}
