/*
 * Stand-in for the app's REST server, which can't be had here: a small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) serving every call the app makes under /v1/. Its data comes
 * from a JSON seed file (stubs/seed.json) and is then kept in memory. It checks sign-ins, issues
 * device keys and requires them as Basic auth, answers compare calls with what differs, records
 * shots and free throws, lists team members and tells its UTC time. Photo URLs of the seed are
 * served from stubs/images. In the seed, ${host} is this server's address, ${day:N} the date N
 * days from today (yyyy-MM-dd), ${time:N} the UTC time N hours from now (yyyy-MM-ddTHH:mm:ssZ) and
 * ${daynumber} today's weekday number in the year (the recipe of the day).
 */
package com.selvovia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	public static final String SEED = "stubs/seed.json";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private static final Map<String, String> SINGULAR = new HashMap<String, String>();
	private static final Map<String, Integer> SHOT_WORTH = new LinkedHashMap<String, Integer>();
	static {
		SINGULAR.put("tips", "tip");
		SINGULAR.put("recipes", "recipe");
		SINGULAR.put("entries", "entry");
		SINGULAR.put("teams", "team");
		SINGULAR.put("games", "game");
		for (String shot : new String[] {"produce", "new_activity", "exercise", "core_exercise", "strength_training", "screen_time"}) {
			SHOT_WORTH.put(shot, 3);
		}
		SHOT_WORTH.put("breakfast", 2);
		SHOT_WORTH.put("timeout", 2);
		SHOT_WORTH.put("team_meal", 1);
		SHOT_WORTH.put("stretching", 1);
	}

	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, Integer> deviceKeys = new HashMap<String, Integer>();

	private StubServer(HttpServer server, JSONObject data) {
		this.server = server;
		this.data = data;
	}

	/** Starts on the given port (0: a free one) with the seed file's data **/
	public static StubServer start(int port, String seedPath) throws IOException, JSONException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String host = "http://127.0.0.1:" + http.getAddress().getPort();
		String seed = new String(Files.readAllBytes(new File(seedPath).toPath()), StandardCharsets.UTF_8);
		final StubServer stub = new StubServer(http, new JSONObject(resolve(seed.replace("${host}", host))));
		http.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} catch (Exception e) {
				stub.reply(exchange, 500, e.toString());
			}
		});
		http.start();
		return stub;
	}

	public String baseURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
	}

	public JSONObject data() {
		return data;
	}

	public void stop() {
		server.stop(0);
	}

	/** Fills in the seed's relative dates **/
	private static String resolve(String seed) {
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		int dayNumber = 1;
		for (LocalDate d = today.withDayOfYear(2); !d.isAfter(today); d = d.plusDays(1)) {
			if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
				dayNumber++;
			}
		}
		seed = seed.replace("${daynumber}", String.valueOf(dayNumber));
		Matcher m = Pattern.compile("\\$\\{(day|time):(-?\\d+)\\}").matcher(seed);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			int n = Integer.parseInt(m.group(2));
			m.appendReplacement(out, m.group(1).equals("day") ? today.plusDays(n).toString()
					: ZonedDateTime.now(ZoneOffset.UTC).plusHours(n).format(TIME));
		}
		m.appendTail(out);
		return out.toString();
	}

	private synchronized void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		String method = exchange.getRequestMethod();
		String body = read(exchange.getRequestBody());
		if (path.startsWith("/images/")) {
			File image = new File("stubs" + path);
			if (!image.isFile()) {
				reply(exchange, 404, "");
				return;
			}
			byte[] bytes = Files.readAllBytes(image.toPath());
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
			return;
		}
		if (!path.startsWith("/v1/")) {
			reply(exchange, 404, "");
			return;
		}
		String[] parts = path.substring(4).split("/");
		if (path.equals("/v1/devices/get_time")) {
			reply(exchange, 200, "\"" + ZonedDateTime.now(ZoneOffset.UTC).format(TIME) + "\"");
			return;
		}
		if (path.equals("/v1/devices/authenticate") && method.equals("POST")) {
			authenticate(exchange, form(body));
			return;
		}
		if (path.equals("/v1/devices") && method.equals("POST")) {
			Map<String, String> form = form(body);
			JSONObject user = find("users", form.get("user_id"));
			if (user == null || !form.get("password").equals(user.optString("mobile_password"))) {
				reply(exchange, 401, "");
				return;
			}
			String key = UUID.randomUUID().toString();
			deviceKeys.put(key, user.getInt("id"));
			reply(exchange, 200, new JSONObject().put("device", new JSONObject().put("key", key)).toString());
			return;
		}
		Integer caller = caller(exchange);
		if (caller == null) {
			reply(exchange, 401, "");
			return;
		}
		if (parts[0].equals("users") && parts.length == 2) {
			JSONObject user = find("users", parts[1]);
			reply(exchange, user == null ? 404 : 200, user == null ? "" : wrap("user", publicUser(user)).toString());
		} else if (parts.length == 2 && parts[1].equals("compare") && SINGULAR.containsKey(parts[0])) {
			compare(exchange, parts[0], caller, body);
		} else if (path.equals("/v1/sidebartips/index")) {
			// Rows carry user_id as compare's do: the app's store reads it on a later fetch.
			JSONArray out = new JSONArray();
			JSONArray tips = data.getJSONArray("sidebar_tips");
			for (int i = 0; i < tips.length(); i++) {
				out.put(wrap("sidebar_tip", copy(tips.getJSONObject(i)).put("user_id", caller)));
			}
			reply(exchange, 200, out.toString());
		} else if (parts[0].equals("teams") && parts.length == 2 && method.equals("GET")) {
			team(exchange, parts[1]);
		} else if (parts[0].equals("entries") && parts.length >= 2 && method.equals("PUT")) {
			JSONObject entry = find("entries", parts[1]);
			if (entry == null || entry.getInt("user_id") != caller) {
				reply(exchange, 404, "");
			} else if (parts.length == 2) {
				shot(exchange, entry, new JSONObject(body));
			} else if (parts[2].equals("shoot_free_throw")) {
				freeThrow(exchange, entry, new JSONObject(body));
			} else {
				reply(exchange, 404, "");
			}
		} else {
			reply(exchange, 404, "");
		}
	}

	private void authenticate(HttpExchange exchange, Map<String, String> form) throws Exception {
		JSONObject user = null;
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("email").equalsIgnoreCase(form.get("email"))) {
				user = users.getJSONObject(i);
			}
		}
		if (user == null) {
			reply(exchange, 401, "");
		} else if (user.isNull("mobile_password")) {
			reply(exchange, 409, "");
		} else if (!user.getString("mobile_password").equals(form.get("password"))) {
			reply(exchange, 401, "");
		} else if (!user.optBoolean("organization_allows_mobile", true)) {
			reply(exchange, 403, "");
		} else {
			reply(exchange, 200, String.valueOf(user.getInt("id")));
		}
	}

	/** The caller's user id from "Authorization: Basic base64(user_id:key)", or null **/
	private Integer caller(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return null;
		}
		String[] idAndKey = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		Integer owner = idAndKey.length == 2 ? deviceKeys.get(idAndKey[1]) : null;
		return owner != null && String.valueOf(owner).equals(idAndKey[0]) ? owner : null;
	}

	/** With no body every row the caller may see; with the caller's rows only what differs **/
	private void compare(HttpExchange exchange, String plural, int caller, String body) throws Exception {
		String singular = SINGULAR.get(plural);
		Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
		JSONArray all = data.getJSONArray(plural);
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			if (!plural.equals("entries") || row.getInt("user_id") == caller) {
				rows.put(row.getString("id"), row);
			}
		}
		JSONArray out = new JSONArray();
		if (body.trim().isEmpty()) {
			for (JSONObject row : rows.values()) {
				out.put(wrap(singular, copy(row).put("user_id", caller)));
			}
		} else {
			JSONArray known = new JSONObject(body).getJSONArray(plural);
			Map<String, String> held = new HashMap<String, String>();
			for (int i = 0; i < known.length(); i++) {
				held.put(known.getJSONObject(i).getString("id"), known.getJSONObject(i).optString("updated_at"));
			}
			for (JSONObject row : rows.values()) {
				String id = row.getString("id");
				String status = !held.containsKey(id) ? "N" : held.get(id).equals(row.optString("updated_at")) ? null : "U";
				if (status != null) {
					out.put(wrap(singular, copy(row).put("user_id", caller).put("status", status)));
				}
			}
			for (String id : held.keySet()) {
				if (!rows.containsKey(id)) {
					out.put(wrap(singular, new JSONObject().put("id", id).put("user_id", caller).put("status", "D")));
				}
			}
		}
		reply(exchange, 200, out.toString());
	}

	private void team(HttpExchange exchange, String id) throws Exception {
		JSONObject team = find("teams", id);
		if (team == null) {
			reply(exchange, 404, "");
			return;
		}
		JSONArray members = new JSONArray();
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (id.equals(user.optString("team_id"))) {
				members.put(wrap("user", publicUser(user)));
			}
		}
		reply(exchange, 200, wrap("team", copy(team).put("members", members)).toString());
	}

	private void shot(HttpExchange exchange, JSONObject entry, JSONObject request) throws Exception {
		String shot = request.optString("shot");
		if (!SHOT_WORTH.containsKey(shot)) {
			reply(exchange, 400, "");
		} else if (entry.optBoolean("locked")) {
			reply(exchange, 423, "");
		} else {
			entry.put(shot + "_points", request.optBoolean("remove") ? 0 : SHOT_WORTH.get(shot));
			replyEntry(exchange, entry);
		}
	}

	private void freeThrow(HttpExchange exchange, JSONObject entry, JSONObject request) throws Exception {
		if (!entry.isNull("free_throw_points")) {
			reply(exchange, 400, "");
			return;
		}
		if (entry.optBoolean("locked")) {
			reply(exchange, 423, "");
			return;
		}
		String correct = null;
		JSONArray tips = data.getJSONArray("tips");
		for (int i = 0; i < tips.length(); i++) {
			if (tips.getJSONObject(i).getString("date").equals(entry.getString("logged_on"))) {
				correct = tips.getJSONObject(i).getJSONObject("question").getString("correct_answer_sequence");
			}
		}
		entry.put("free_throw_points", request.optString("choice").equals(correct) ? 1 : 0);
		replyEntry(exchange, entry);
	}

	/** Recomputes points and updated_at, then answers {"entry":{...,"status":"U"}} **/
	private void replyEntry(HttpExchange exchange, JSONObject entry) throws Exception {
		int points = entry.optInt("free_throw_points");
		for (String shot : SHOT_WORTH.keySet()) {
			points += entry.optInt(shot + "_points");
		}
		entry.put("points", points);
		entry.put("updated_at", ZonedDateTime.now(ZoneOffset.UTC).format(TIME));
		reply(exchange, 200, wrap("entry", copy(entry).put("status", "U")).toString());
	}

	private JSONObject publicUser(JSONObject user) throws JSONException {
		JSONObject out = copy(user);
		out.remove("mobile_password");
		out.remove("organization_allows_mobile");
		return out;
	}

	private JSONObject find(String plural, String id) throws JSONException {
		JSONArray rows = data.getJSONArray(plural);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("id").equals(id)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject copy(JSONObject row) throws JSONException {
		return new JSONObject(row.toString());
	}

	private static JSONObject wrap(String name, JSONObject row) throws JSONException {
		return new JSONObject().put(name, row);
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return form;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
