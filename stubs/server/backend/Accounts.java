// Part of the backend stand-in (see Backend): site/alogin, site/aregister, user/vip, vip/verify, vip/fee, vip/ajoin.
// Users come from users.txt (id|email|username|password|avatar) plus those registered since the start; plan prices
// from vip_fee.txt (isvip|type|price: isvip 0 or 1, type 1 = a month, 2 = a year, 3 = forever). Nobody holds VIP
// until vip/ajoin takes a valid order.
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Accounts {

	private static final LocalDate FOREVER = LocalDate.of(9999, 12, 31);

	/** Users by email (lower case): {id, email, username, password, avatar}. */
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	/** VIP periods by user id: {start, end}. */
	private final Map<String, LocalDate[]> vips = new HashMap<String, LocalDate[]>();
	/** Prices by "isvip|type". */
	private final Map<String, Integer> fees = new HashMap<String, Integer>();
	private int lastId;

	Accounts(Backend backend) {
		try {
			for (String line : Backend.read("users.txt").split("\n")) {
				if (!line.trim().isEmpty()) {
					String[] user = line.trim().split("\\|");
					users.put(user[1].toLowerCase(), user);
					lastId = Math.max(lastId, Integer.parseInt(user[0]));
				}
			}
			for (String line : Backend.read("vip_fee.txt").split("\n")) {
				if (!line.trim().isEmpty()) {
					String[] fee = line.trim().split("\\|");
					fees.put(fee[0] + "|" + fee[1], Integer.valueOf(fee[2]));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		backend.secureRoute("site/alogin", p -> login(p.get("email"), p.get("password")));
		backend.secureRoute("site/aregister", p -> register(p.get("email"), p.get("username"), p.get("password")));
		backend.route("user/vip", p -> vipInfo(p.get("user_id")));
		backend.route("vip/verify", p -> isVip(p.get("user_id")) ? "1" : "0");
		backend.route("vip/fee", p -> {
			Integer price = fees.get(p.get("isvip") + "|" + p.get("type"));
			return price == null ? "0" : price.toString();
		});
		backend.route("vip/ajoin", p -> join(p.get("param")));
	}

	/** True while the user holds VIP (other areas' gates call this). */
	public synchronized boolean isVip(String userId) {
		LocalDate[] period = vips.get(userId);
		return period != null && !period[1].isBefore(LocalDate.now());
	}

	private synchronized String login(String email, String password) throws JSONException {
		String[] user = email == null ? null : users.get(email.toLowerCase());
		if (user == null || !user[3].equals(password)) {
			return "0";
		}
		return new JSONObject().put("username", user[2]).put("avatar", user[4]).put("id", user[0]).toString();
	}

	private synchronized String register(String email, String username, String password) {
		if (email == null || email.isEmpty() || username == null || username.isEmpty()
				|| password == null || password.isEmpty()) {
			return "0";
		}
		if (users.containsKey(email.toLowerCase())) {
			return "2";
		}
		lastId++;
		users.put(email.toLowerCase(), new String[] { String.valueOf(lastId), email, username, password,
				"default.png" });
		return "1";
	}

	private synchronized String vipInfo(String userId) throws JSONException {
		if (!isVip(userId)) {
			return "0";
		}
		LocalDate[] period = vips.get(userId);
		return new JSONObject().put("start_date", period[0].toString()).put("end_date", period[1].toString())
				.put("left", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), period[1]))).toString();
	}

	/** param = id*pay*num*type: num plans of the type, paid pay yuan; granted only at the plan's price. */
	private synchronized String join(String param) {
		String[] order = param == null ? new String[0] : param.split("\\*");
		if (order.length != 4 || !knownId(order[0])) {
			return "0";
		}
		Integer price = fees.get((isVip(order[0]) ? "1" : "0") + "|" + order[3]);
		int num;
		BigDecimal pay;
		try {
			num = Integer.parseInt(order[2]);
			pay = new BigDecimal(order[1]);
		} catch (NumberFormatException e) {
			return "0";
		}
		if (price == null || num < 1 || pay.compareTo(BigDecimal.valueOf((long) price * num)) != 0) {
			return "0";
		}
		LocalDate today = LocalDate.now();
		LocalDate[] period = isVip(order[0]) ? vips.get(order[0]) : new LocalDate[] { today, today };
		if (order[3].equals("1")) {
			period[1] = period[1].plusMonths(num);
		} else if (order[3].equals("2")) {
			period[1] = period[1].plusYears(num);
		} else {
			period[1] = FOREVER;
		}
		vips.put(order[0], period);
		return "1";
	}

	private boolean knownId(String id) {
		for (String[] user : users.values()) {
			if (user[0].equals(id)) {
				return true;
			}
		}
		return false;
	}
}
