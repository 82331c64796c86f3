// Stand-in for the newer version's backend, https://backend.example/api/v2/app/ (DreamFactory style): tables under
// _table/<name> (filter, related, order, limit, offset; records wrapped as {"resource":[...]}) and procedures under
// _proc/<name> (body {"params":[{"name","param_type","value"}], "wrapper"}). Records come from the catalogue in the
// shapes the app's models parse; counts, comments, favourites, play logs and users (sign-ins) are kept here, in memory.
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Catalogue.Mixtape;
import server.Catalogue.Resource;
import server.Catalogue.Track;
import server.LocalServer.Request;
import server.LocalServer.Response;

public final class Backend {

	public static final String BASE = "/api/v2/app/";
	/**
	 * Files of "default" mixtapes are at MUSIC_HOST + key, of "amazons3" ones at S3_HOST + key; rows hold full URLs,
	 * except the track URLs of "amazons3" mixtapes, which are the bare keys (the app joins them to the S3 host).
	 */
	public static final String MUSIC_HOST = "http://music-host.example/music/";
	public static final String S3_HOST = "https://mixtapes-media.s3.amazonaws.com/";
	public static final String VARIOUS_ARTISTS = "Various Artists";

	/** A row of the comments the app posted (comment_insert); body is the Base64 text as sent. */
	public static final class Comment {
		public final int id;
		public final String albumId, userId, body, createdAt;

		Comment(int id, String albumId, String userId, String body, String createdAt) {
			this.id = id;
			this.albumId = albumId;
			this.userId = userId;
			this.body = body;
			this.createdAt = createdAt;
		}

		/** The comment's text (body decoded). */
		public String text() {
			return new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8);
		}
	}

	/** A row of users_albums: a user's favourite mixtape. */
	public static final class Favourite {
		public final int id;
		public final String userId, albumId, createdAt;

		Favourite(int id, String userId, String albumId, String createdAt) {
			this.id = id;
			this.userId = userId;
			this.albumId = albumId;
			this.createdAt = createdAt;
		}
	}

	/** The users table's columns: the app's User model keys (postStatus "1" may comment, "0" may not). */
	private static final String[] USER_KEYS = { "userId", "firstName", "lastName", "age", "profilePicture", "provider",
			"postStatus", "signedIn", "email", "gender", "latitude", "longitude" };

	private static final Pattern FILTER = Pattern.compile("\\s*(\\w+)\\s*(=|\\s[Ll][Ii][Kk][Ee]\\s)\\s*(.*?)\\s*");

	private final Catalogue catalogue;
	private final Map<String, Integer> added = new HashMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<Favourite> favourites = new ArrayList<>();
	private final List<String> playLogs = new ArrayList<>();
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final List<String> signIns = new ArrayList<>();
	private int lastComment, lastFavourite;

	Backend(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	// ---- what tests read ----

	/** stats_likes, stats_downloads or stats_streams of a mixtape as the backend now answers it ("likes" etc.). */
	public synchronized int getStat(int albumId, String stat) {
		Mixtape m = catalogue.mixtape(albumId);
		int base = m == null ? 0 : stat.equals("likes") ? m.likes : stat.equals("downloads") ? m.downloads : stat.equals("streams") ? m.streams : 0;
		Integer n = added.get(albumId + "/" + stat);
		return base + (n == null ? 0 : n);
	}

	/** Comments stored for this mixtape, oldest first. */
	public synchronized List<Comment> getComments(int albumId) {
		List<Comment> list = new ArrayList<>();
		for (Comment c : comments) {
			if (c.albumId.equals(String.valueOf(albumId))) list.add(c);
		}
		return list;
	}

	/** users_albums rows of this user, in the order stored. */
	public synchronized List<Favourite> getFavourites(String userId) {
		List<Favourite> list = new ArrayList<>();
		for (Favourite f : favourites) {
			if (f.userId.equals(userId)) list.add(f);
		}
		return list;
	}

	/** Every play_logs record posted, as JSON text, in order. */
	public synchronized List<String> getPlayLogs() {
		return new ArrayList<>(playLogs);
	}

	/** Every user record posted to the users table (each sign-in), as JSON text, in order. */
	public synchronized List<String> getSignIns() {
		return new ArrayList<>(signIns);
	}

	/** The stored users row of this user id, as JSON text, or null. */
	public synchronized String getUser(String userId) {
		JSONObject row = users.get(userId);
		return row == null ? null : row.toString();
	}

	/** Sets a user's postStatus ("1" may comment, "0" comments disabled), making the row if there is none. */
	public synchronized void setPostStatus(String userId, String postStatus) {
		try {
			JSONObject row = users.get(userId);
			if (row == null) users.put(userId, userRow(new JSONObject().put("userId", userId), postStatus));
			else row.put("postStatus", postStatus);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the API ----

	synchronized Response answer(Request r) {
		if (!r.path.startsWith(BASE)) return error(404, "Service not found.");
		String key = r.param("api_key");
		// Any non-empty api_key passes here. DreamFactory looks the key up among its registered
		// apps and refuses an unknown one.
		if (key == null || key.isEmpty()) return error(400, "No session token (JWT) or API Key detected in request.");
		String name = r.path.substring(BASE.length());
		try {
			if (name.startsWith("_table/")) return table(r, name.substring(7));
			if (name.startsWith("_proc/")) return procedure(r, name.substring(6));
			return error(404, "Resource '" + name + "' not found.");
		} catch (JSONException | IllegalArgumentException e) {
			return error(400, e.getMessage() == null ? "Bad request." : e.getMessage());
		}
	}

	private Response table(Request r, String table) throws JSONException {
		if (r.method.equals("GET")) {
			List<JSONObject> rows = new ArrayList<>();
			switch (table) {
			case "mixtapes":
				// Tracks are added only when related names songs_by_album_id. DreamFactory's
				// related=* asks for every relationship, but here it adds no tracks.
				boolean related = r.param("related") != null && r.param("related").contains("songs_by_album_id");
				for (Mixtape m : catalogue.mixtapes) rows.add(mixtapeRow(m, related));
				break;
			case "resources":
				for (Resource res : catalogue.resources) rows.add(resourceRow(res));
				break;
			case "users_albums":
				for (Favourite f : favourites) rows.add(favouriteRow(f));
				break;
			case "play_logs":
				for (int i = 0; i < playLogs.size(); i++) rows.add(new JSONObject(playLogs.get(i)).put("id", i + 1));
				break;
			case "users":
				rows.addAll(users.values());
				break;
			default:
				return error(404, "Table '" + table + "' does not exist in the database.");
			}
			// Query parameters other than related, filter, order, offset and limit, such as
			// fields, are ignored, so every column comes back. DreamFactory returns only the
			// fields asked for.
			return records(select(rows, r.param("filter"), r.param("order"), r.intParam("offset", 0), r.intParam("limit", 0)));
		}
		JSONArray in = body(r).optJSONArray("resource");
		if (in == null) throw new IllegalArgumentException("No record(s) detected in request.");
		List<JSONObject> answer = new ArrayList<>();
		if (table.equals("users_albums") && r.method.equals("POST")) {
			for (int i = 0; i < in.length(); i++) {
				JSONObject o = in.getJSONObject(i);
				Favourite f = new Favourite(++lastFavourite, o.getString("user_id"), o.getString("album_id"), o.optString("created_at", now()));
				favourites.add(f);
				answer.add(new JSONObject().put("id", f.id));
			}
		} else if (table.equals("users_albums") && r.method.equals("DELETE")) {
			// Records are deleted here only by the ids in the body. DreamFactory can also delete
			// by an ids parameter or by a filter.
			for (int i = 0; i < in.length(); i++) {
				int id = in.getJSONObject(i).getInt("id");
				for (int j = favourites.size() - 1; j >= 0; j--) {
					if (favourites.get(j).id == id) {
						favourites.remove(j);
						answer.add(new JSONObject().put("id", id));
					}
				}
			}
		} else if (table.equals("play_logs") && r.method.equals("POST")) {
			for (int i = 0; i < in.length(); i++) {
				playLogs.add(in.getJSONObject(i).toString());
				answer.add(new JSONObject().put("id", playLogs.size()));
			}
		} else if (table.equals("users") && r.method.equals("POST")) {
			// a new user may comment; a known one has its profile updated and keeps its postStatus
			for (int i = 0; i < in.length(); i++) {
				JSONObject o = in.getJSONObject(i);
				signIns.add(o.toString());
				String id = o.getString("userId");
				JSONObject known = users.get(id);
				JSONObject row = userRow(o, known == null ? "1" : known.opt("postStatus"));
				users.put(id, row);
				answer.add(row);
			}
		} else {
			// Only these four table writes exist here. DreamFactory also takes PUT and PATCH, and
			// it writes to any table the role permits.
			return error(405, r.method + " is not allowed on table '" + table + "'.");
		}
		return records(answer);
	}

	private Response procedure(Request r, String name) throws JSONException {
		JSONObject body = r.body == null || r.body.length == 0 ? new JSONObject() : body(r);
		Map<String, String> p = new HashMap<>();
		JSONArray params = body.optJSONArray("params");
		for (int i = 0; params != null && i < params.length(); i++) {
			JSONObject o = params.getJSONObject(i);
			p.put(o.getString("name"), o.isNull("value") ? null : o.getString("value"));
		}
		String wrapper = body.optString("wrapper", "");
		List<JSONObject> rows = new ArrayList<>();
		switch (name) {
		case "search_mixtapes": {
			String query = text(p, "mquery").toLowerCase(Locale.ROOT), type = text(p, "mtype");
			for (Mixtape m : catalogue.mixtapes) {
				String artist = artist(m).toLowerCase(Locale.ROOT), title = m.title.toLowerCase(Locale.ROOT), dj = m.dj.toLowerCase(Locale.ROOT);
				boolean hit = type.equals("artist") ? artist.contains(query) : type.equals("mixtape") ? title.contains(query)
						: type.equals("dj") ? dj.contains(query) : artist.contains(query) || title.contains(query) || dj.contains(query);
				if (hit) rows.add(mixtapeRow(m, false));
			}
			rows = page(rows, p);
			break;
		}
		case "search_tracks": {
			String query = text(p, "mquery").toLowerCase(Locale.ROOT);
			for (Mixtape m : catalogue.mixtapes) {
				for (int i = 0; i < m.tracks.size(); i++) {
					Track t = m.tracks.get(i);
					if (t.song.toLowerCase(Locale.ROOT).contains(query) || t.artist.toLowerCase(Locale.ROOT).contains(query)) {
						rows.add(trackRow(m, i + 1));
					}
				}
			}
			rows = page(rows, p);
			break;
		}
		case "comments_select": {
			String album = text(p, "album_id");
			for (int i = comments.size() - 1; i >= 0; i--) {
				if (comments.get(i).albumId.equals(album)) rows.add(commentRow(comments.get(i)));
			}
			rows = page(rows, p);
			break;
		}
		case "comment_insert": {
			Comment c = new Comment(++lastComment, text(p, "album_id"), text(p, "user_id"), text(p, "post"), now());
			comments.add(c);
			rows.add(commentRow(c));
			break;
		}
		case "categories_select": {
			Map<String, JSONArray> genres = new LinkedHashMap<>();
			for (Mixtape m : catalogue.mixtapes) {
				if (!genres.containsKey(m.genre)) genres.put(m.genre, new JSONArray());
				genres.get(m.genre).put(mixtapeRow(m, false));
			}
			for (Map.Entry<String, JSONArray> e : genres.entrySet()) {
				rows.add(new JSONObject().put("id", LocalServer.slug(e.getKey())).put("name", e.getKey()).put("mixtapes", e.getValue()));
			}
			break;
		}
		case "users_album_select": {
			String user = text(p, "in_userid");
			for (Favourite f : favourites) {
				Mixtape m = f.userId.equals(user) ? mixtape(f.albumId) : null;
				if (m != null) rows.add(mixtapeRow(m, false).put("user_mixtape", f.id));
			}
			break;
		}
		case "album_stat_increment": {
			Mixtape m = mixtape(text(p, "malbum_id"));
			String stat = text(p, "mstat");
			if (m == null) throw new IllegalArgumentException("No mixtape with id '" + text(p, "malbum_id") + "'.");
			if (!stat.equals("likes") && !stat.equals("downloads") && !stat.equals("streams")) {
				throw new IllegalArgumentException("Unknown stat '" + stat + "'.");
			}
			String k = m.id + "/" + stat;
			added.put(k, (added.containsKey(k) ? added.get(k) : 0) + 1);
			rows.add(new JSONObject().put("album_id", m.id).put("stats_" + stat, getStat(m.id, stat)));
			wrapper = "resource";
			break;
		}
		default:
			return error(404, "Procedure '" + name + "' does not exist in the database.");
		}
		JSONArray a = new JSONArray(rows);
		return LocalServer.json(wrapper.isEmpty() ? a.toString() : new JSONObject().put(wrapper, a).toString());
	}

	// ---- rows ----

	private JSONObject mixtapeRow(Mixtape m, boolean withTracks) throws JSONException {
		Resource res = catalogue.resourceOf(m.id);
		JSONObject o = new JSONObject()
				.put("id", m.id)
				.put("album_title", m.title)
				.put("album_artist", artist(m))
				.put("hosted_by", m.dj)
				.put("website", res == null ? JSONObject.NULL : res.website)
				.put("facebook", res == null ? JSONObject.NULL : res.facebook)
				.put("twitter", res == null ? JSONObject.NULL : res.twitter)
				.put("instagram", res == null ? JSONObject.NULL : res.instagram)
				.put("about", res == null ? JSONObject.NULL : about(res))
				.put("uploaded", uploaded(m))
				.put("genre", m.genre)
				.put("image_hi_res", image(m, "cover_hi.jpg"))
				.put("image_lo_res", image(m, "cover_lo.jpg"))
				.put("uploaded_by", m.upload ? m.dj : "admin")
				.put("status", 1)
				.put("stats_likes", getStat(m.id, "likes"))
				.put("stats_downloads", getStat(m.id, "downloads"))
				.put("stats_streams", getStat(m.id, "streams"))
				.put("user_mixtape", 0)
				.put("deleted", false)
				.put("has_info", res != null)
				.put("info_id", res == null ? 0 : res.id)
				.put("file_source", m.fileSource);
		if (withTracks) {
			JSONArray tracks = new JSONArray();
			for (int n = 1; n <= m.tracks.size(); n++) tracks.put(trackRow(m, n));
			o.put("songs_by_album_id", tracks);
		}
		return o;
	}

	private JSONObject trackRow(Mixtape m, int n) throws JSONException {
		Track t = m.tracks.get(n - 1);
		return new JSONObject()
				.put("id", trackId(m.id, n))
				.put("album_id", m.id)
				.put("track_number", n)
				.put("title", t.song)
				.put("artist", t.artist)
				.put("duration", t.duration)
				.put("url_hi_qual", file(m, trackFile(n, "hi")))
				.put("url_lo_qual", file(m, trackFile(n, "lo")))
				.put("image_hi_res", image(m, "cover_hi.jpg"))
				.put("image_lo_res", image(m, "cover_lo.jpg"))
				.put("status", t.ready ? 1 : 0);
	}

	private JSONObject resourceRow(Resource res) throws JSONException {
		return new JSONObject()
				.put("id", res.id)
				.put("user_id", "admin")
				.put("album_id", res.albumId)
				.put("album_artist", res.artist)
				.put("website", res.website)
				.put("facebook", res.facebook)
				.put("twitter", res.twitter)
				.put("instagram", res.instagram)
				.put("about", about(res));
	}

	private static JSONObject userRow(JSONObject o, Object postStatus) throws JSONException {
		JSONObject row = new JSONObject();
		for (String k : USER_KEYS) {
			Object v = k.equals("postStatus") ? postStatus : o.opt(k);
			row.put(k, v == null ? JSONObject.NULL : v);
		}
		return row;
	}

	private static JSONObject favouriteRow(Favourite f) throws JSONException {
		return new JSONObject().put("id", f.id).put("user_id", f.userId).put("album_id", f.albumId).put("created_at", f.createdAt);
	}

	private static JSONObject commentRow(Comment c) throws JSONException {
		return new JSONObject().put("id", c.id).put("album_id", c.albumId).put("user_id", c.userId).put("body", c.body)
				.put("created_at", c.createdAt);
	}

	// ---- helpers ----

	/** Track ids: the mixtape's id times 100 plus the track number. */
	public static int trackId(int albumId, int n) {
		return albumId * 100 + n;
	}

	/** A file's key, e.g. albums/145/track01_hi.mp3 (quality hi or lo). */
	public static String trackFile(int n, String quality) {
		return String.format(Locale.ROOT, "track%02d_%s.mp3", n, quality);
	}

	/** What a track row holds for one of its files: the S3 key, or the full URL on music-host. */
	static String file(Mixtape m, String name) {
		String key = "albums/" + m.id + "/" + name;
		return m.fileSource.equals("amazons3") ? key : MUSIC_HOST + key;
	}

	/** A cover's full URL, on the host of the mixtape's files. */
	static String image(Mixtape m, String name) {
		String key = "albums/" + m.id + "/" + name;
		return (m.fileSource.equals("amazons3") ? S3_HOST : MUSIC_HOST) + key;
	}

	static String artist(Mixtape m) {
		return m.artist.isEmpty() ? VARIOUS_ARTISTS : m.artist;
	}

	/** The upload date at noon plus the id's minutes, so a day's mixtapes keep their order. */
	static String uploaded(Mixtape m) {
		return String.format(Locale.ROOT, "%s 12:%02d:00", m.uploaded, m.id % 60);
	}

	private String about(Resource res) {
		List<String> bio = catalogue.bio(res.artist);
		return bio == null ? "" : String.join("\n\n", bio);
	}

	private Mixtape mixtape(String id) {
		try {
			return catalogue.mixtape(Integer.parseInt(id.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** filter "<field>=<value>" or "<field> like <pattern>" (% any text, _ one character; both ignoring case). */
	private static List<JSONObject> select(List<JSONObject> rows, String filter, String order, int offset, int limit) {
		List<JSONObject> out = new ArrayList<>();
		Pattern like = null;
		String field = null, value = null;
		if (filter != null && !filter.trim().isEmpty()) {
			// Only one condition with = or LIKE is understood here, while DreamFactory filters can
			// join several with AND or OR. Here "a=1 AND b=2" reads as field a with the whole
			// value "1 AND b=2", so it matches no row, and operators such as != or > fail the
			// pattern and give a 400.
			Matcher m = FILTER.matcher(filter);
			if (!m.matches()) throw new IllegalArgumentException("Invalid or unparsable filter '" + filter + "'.");
			field = m.group(1);
			value = m.group(3).replaceAll("^'(.*)'$", "$1");
			if (!m.group(2).equals("=")) {
				StringBuilder re = new StringBuilder();
				for (char c : value.toCharArray()) {
					re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
				}
				like = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			}
		}
		for (JSONObject o : rows) {
			if (field != null) {
				Object v = o.opt(field);
				if (v == null || v == JSONObject.NULL) continue;
				String s = String.valueOf(v);
				if (like != null ? !like.matcher(s).matches() : !s.equalsIgnoreCase(value)) continue;
			}
			out.add(o);
		}
		if (order != null && !order.trim().isEmpty()) {
			// Only the first word is taken as the sort field, while DreamFactory accepts a
			// comma-separated list of sort fields. Here "a, b" sorts by "a,", which no row has, so
			// the sort changes nothing and the rows stay in the order found.
			String[] f = order.trim().split("\\s+");
			final String by = f[0];
			final int sign = f.length > 1 && f[1].equalsIgnoreCase("DESC") ? -1 : 1;
			Collections.sort(out, (a, b) -> {
				Object x = a.opt(by), y = b.opt(by);
				if (x instanceof Number && y instanceof Number) {
					return sign * Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
				}
				return sign * String.valueOf(x).compareTo(String.valueOf(y));
			});
		}
		int from = Math.min(Math.max(offset, 0), out.size());
		int to = limit > 0 ? Math.min(from + limit, out.size()) : out.size();
		return out.subList(from, to);
	}

	private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> p) {
		int offset = number(p, "moffset", 0), limit = number(p, "mlimit", 0);
		int from = Math.min(Math.max(offset, 0), rows.size());
		return rows.subList(from, limit > 0 ? Math.min(from + limit, rows.size()) : rows.size());
	}

	private static String text(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null) throw new IllegalArgumentException("Required parameter '" + name + "' is missing.");
		return v;
	}

	private static int number(Map<String, String> p, String name, int def) {
		try {
			return Integer.parseInt(p.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static JSONObject body(Request r) throws JSONException {
		if (r.body == null || r.body.length == 0) throw new IllegalArgumentException("No data in request body.");
		return new JSONObject(new String(r.body, StandardCharsets.UTF_8));
	}

	private static Response records(List<JSONObject> rows) throws JSONException {
		return LocalServer.json(new JSONObject().put("resource", new JSONArray(rows)).toString());
	}

	private static Response error(int code, String message) {
		try {
			String s = new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
			return new Response(code, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}
}
