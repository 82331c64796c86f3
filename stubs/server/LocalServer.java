// Stand-in for every host the app names (www.livemixtapes.com, music-host.example, allhiphop.com, en.wikipedia.org,
// and for the newer version backend.example, mixtapes-media.s3.amazonaws.com, stream.radio.co, public.radio.co):
// one local HTTP/1.1 server that the JVM reaches through its proxy settings, so the app's URLs stay as written; https
// hosts through CONNECT, on a certificate made at start that the run trusts (Tls). It serves from catalogue.txt
// (listing and mixtape pages, the uploads' php API, the news feed, artist pages, the newer backend's API in Backend,
// the radio in Radio), makes cover JPEGs and short silent mp3s itself, honours Range, and records stream/download
// counts and registered devices.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLSocket;

import server.Catalogue.Mixtape;
import server.Catalogue.News;
import server.Catalogue.Track;

public final class LocalServer {

	private static LocalServer instance;

	private final Catalogue catalogue;
	private final Map<String, Integer> streams = new HashMap<>();
	private final Map<String, Integer> downloads = new HashMap<>();
	private final Set<String> devices = new LinkedHashSet<>();
	private final Map<String, byte[]> media = new ConcurrentHashMap<>();
	private final Backend backend;
	private final Radio radio;
	private volatile ServerSocket socket;
	private Thread acceptor;

	private LocalServer(Catalogue catalogue) {
		this.catalogue = catalogue;
		this.backend = new Backend(catalogue);
		this.radio = new Radio(catalogue);
	}

	/**
	 * Starts the server once (again after stop()), points the JVM's http and https proxies at it, and makes the run
	 * trust its certificate (before any https client of the run is made, call this first).
	 */
	public static synchronized LocalServer start() {
		try {
			if (instance == null) instance = new LocalServer(Catalogue.load());
			if (instance.socket == null) instance.listen();
			// another sandbox's server may have taken the proxy settings: point them here again
			instance.pointProxies();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return instance;
	}

	/** Closes the listening socket: requests then fail as with an unreachable server. */
	public void stop() {
		synchronized (LocalServer.class) {
			ServerSocket s = socket;
			socket = null;
			if (s != null) {
				try {
					s.close();
					// the JDK releases the port only once the thread blocked in accept() has left it
					acceptor.join(5000);
				} catch (IOException | InterruptedException ignored) {
				}
			}
		}
	}

	public int getPort() {
		ServerSocket s = socket;
		return s == null ? -1 : s.getLocalPort();
	}

	public Catalogue getCatalogue() {
		return catalogue;
	}

	/** The newer version's backend: its counts, comments, favourites, play logs and users. */
	public Backend getBackend() {
		return backend;
	}

	/** The radio station: what is on air, and next() to move on. */
	public Radio getRadio() {
		return radio;
	}

	/** count_streams.php calls recorded for this mixtape id. */
	public synchronized int getStreamCount(String id) {
		Integer n = streams.get(id);
		return n == null ? 0 : n;
	}

	/** count_downloads.php calls recorded for this mixtape id. */
	public synchronized int getDownloadCount(String id) {
		Integer n = downloads.get(id);
		return n == null ? 0 : n;
	}

	/** Device ids sent to register_device.php, in order of first registration. */
	public synchronized List<String> getRegisteredDevices() {
		return new ArrayList<>(devices);
	}

	// ---- HTTP ----

	private void pointProxies() {
		String port = String.valueOf(socket.getLocalPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.clearProperty("http.nonProxyHosts");
	}

	private void listen() throws IOException {
		System.setProperty("java.awt.headless", "true");
		Tls.init();
		final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		socket = ss;
		acceptor = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					final Socket c = ss.accept();
					if (ss.isClosed()) {
						c.close();
						break;
					}
					Thread h = new Thread(() -> serve(c), "LocalServer-connection");
					h.setDaemon(true);
					h.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "LocalServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	static final class Request {
		String method, host, path;
		final Map<String, String> query = new HashMap<>();
		final Map<String, String> headers = new HashMap<>();
		byte[] body;

		String param(String name) {
			return query.get(name);
		}

		int intParam(String name, int def) {
			try {
				return Integer.parseInt(query.get(name).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	static final class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	// One request a connection; a CONNECT is answered and the one request inside its TLS tunnel served.
	private void serve(Socket c) {
		// Each connection carries one request and is closed after the answer, also inside a
		// CONNECT tunnel, unlike a usual HTTP/1.1 server that keeps the connection open for more
		// requests; the Connection: close header written in send tells the client so.
		try (Socket s = c) {
			s.setSoTimeout(30000);
			Request r = read(new BufferedInputStream(s.getInputStream()), "");
			if (r == null) return;
			if (r.method.equals("CONNECT")) {
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				try (SSLSocket t = (SSLSocket) Tls.serverSockets().createSocket(s, r.host, s.getPort(), true)) {
					t.setUseClientMode(false);
					r = read(new BufferedInputStream(t.getInputStream()), r.host);
					if (r != null) answer(t.getOutputStream(), r);
				}
				return;
			}
			answer(s.getOutputStream(), r);
		} catch (IOException ignored) {
			// the client went away (DownloadManager reads only the headers of its first request)
		}
	}

	// The request line, headers and body (Content-Length or chunked); host from an absolute target, the Host header
	// or the tunnel's CONNECT line (defaultHost).
	private static Request read(InputStream in, String defaultHost) throws IOException {
		String line = readLine(in);
		// An empty first line ends the connection with no answer, whereas RFC 9112 says a server
		// should skip at least one empty line before the request line.
		if (line == null || line.isEmpty()) return null;
		// "METHOD target HTTP/1.1"; the target is taken up to the version, so a raw space in it survives
		int sp = line.indexOf(' '), version = line.lastIndexOf(" HTTP/");
		Request r = new Request();
		r.method = sp < 0 ? line : line.substring(0, sp);
		String target = sp < 0 ? "/" : line.substring(sp + 1, version > sp ? version : line.length()).trim();
		String h;
		while ((h = readLine(in)) != null && !h.isEmpty()) {
			int colon = h.indexOf(':');
			if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
		}
		String host = r.headers.containsKey("host") ? r.headers.get("host") : defaultHost;
		if (r.method.equals("CONNECT")) {
			host = target;
			target = "/";
		} else if (target.startsWith("http://")) {
			int slash = target.indexOf('/', 7);
			host = target.substring(7, slash < 0 ? target.length() : slash);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		int q = target.indexOf('?');
		r.path = q < 0 ? target : target.substring(0, q);
		if (q >= 0) {
			for (String kv : target.substring(q + 1).split("&")) {
				if (kv.isEmpty()) continue;
				int eq = kv.indexOf('=');
				r.query.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Chunk extensions after ";" are dropped and trailer fields are read and discarded; a body
		// with neither chunked coding nor Content-Length is taken as empty.
		if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
			int size;
			while ((size = Integer.parseInt(readLine(in).replaceFirst(";.*", "").trim(), 16)) > 0) {
				copy(in, body, size);
				readLine(in);
			}
			while ((h = readLine(in)) != null && !h.isEmpty()) {
				// trailers
			}
		} else if (r.headers.containsKey("content-length")) {
			copy(in, body, Integer.parseInt(r.headers.get("content-length").trim()));
		}
		r.body = body.toByteArray();
		return r;
	}

	private static void copy(InputStream in, OutputStream out, int n) throws IOException {
		byte[] b = new byte[8192];
		while (n > 0) {
			int k = in.read(b, 0, Math.min(n, b.length));
			if (k < 0) throw new IOException("body cut short");
			out.write(b, 0, k);
			n -= k;
		}
	}

	private void answer(OutputStream out, Request r) throws IOException {
		Response res;
		try {
			res = route(r);
		} catch (RuntimeException e) {
			res = text(500, "Internal Server Error");
		}
		send(out, r, res);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) != -1 && ch != '\n') {
			if (ch != '\r') b.write(ch);
		}
		return ch == -1 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// A single "bytes=s-e", "bytes=s-" or "bytes=-n" range of a 200 answer gives 206 (or 416 past the end).
	private static void send(OutputStream out, Request r, Response res) throws IOException {
		int status = res.status;
		byte[] body = res.body;
		String contentRange = null;
		String range = r.headers.get("range");
		if (status == 200 && range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String spec = range.substring(6).trim();
			int dash = spec.indexOf('-');
			long len = body.length;
			try {
				long start, end;
				if (dash == 0) {
					start = Math.max(0, len - Long.parseLong(spec.substring(1)));
					end = len - 1;
				} else {
					start = Long.parseLong(spec.substring(0, dash));
					end = dash == spec.length() - 1 ? len - 1 : Math.min(Long.parseLong(spec.substring(dash + 1)), len - 1);
				}
				if (start >= len || start > end) {
					status = 416;
					body = new byte[0];
					contentRange = "bytes */" + len;
				} else {
					status = 206;
					body = Arrays.copyOfRange(body, (int) start, (int) end + 1);
					contentRange = "bytes " + start + "-" + end + "/" + len;
				}
			} catch (NumberFormatException ignored) {
				// not a range we understand: the whole body
			}
		}
		StringBuilder h = new StringBuilder();
		h.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
		h.append("Content-Type: ").append(res.type).append("\r\n");
		h.append("Content-Length: ").append(body.length).append("\r\n");
		h.append("Accept-Ranges: bytes\r\n");
		if (contentRange != null) h.append("Content-Range: ").append(contentRange).append("\r\n");
		h.append("Connection: close\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (!r.method.equals("HEAD")) out.write(body);
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
		case 200: return "OK";
		case 206: return "Partial Content";
		case 400: return "Bad Request";
		case 404: return "Not Found";
		case 405: return "Method Not Allowed";
		case 416: return "Range Not Satisfiable";
		default: return "Internal Server Error";
		}
	}

	// ---- hosts ----

	private Response route(Request r) {
		if (r.host.equals("backend.example")) return backend.answer(r);
		// HEAD is answered like GET, with the body left out in send; any other method to these
		// hosts gets 405 without the Allow header that RFC 9110 requires on a 405, while
		// backend.example is handed every method.
		if (!r.method.equals("GET") && !r.method.equals("HEAD")) return text(405, "Method Not Allowed");
		switch (r.host) {
		case "www.livemixtapes.com": return livemixtapes(r);
		case "music-host.example": return musicHost(r);
		case "allhiphop.com": return allhiphop(r);
		case "en.wikipedia.org": return wikipedia(r);
		case "mixtapes-media.s3.amazonaws.com": return albumFile(r.path.substring(1), "amazons3");
		case "stream.radio.co": return RADIO_STREAM.matcher(r.path).matches() ? mp3(r.host + "/listen") : notFound();
		case "public.radio.co": return RADIO_STATUS.matcher(r.path).matches() ? json(radio.metadata()) : notFound();
		default: return notFound();
		}
	}

	private static final Pattern ALBUM_FILE = Pattern.compile("albums/(\\d+)/(cover_hi\\.jpg|cover_lo\\.jpg|track(\\d+)_(hi|lo)\\.mp3)");
	private static final Pattern RADIO_STREAM = Pattern.compile("/[^/]+/listen");
	private static final Pattern RADIO_STATUS = Pattern.compile("/stations/[^/]+/status");

	/** The newer backend's files by key (albums/<id>/...), of the mixtapes whose file_source is source. */
	private Response albumFile(String key, String source) {
		Matcher m = ALBUM_FILE.matcher(key);
		if (!m.matches()) return notFound();
		Mixtape t = catalogue.mixtape(Integer.parseInt(m.group(1)));
		if (t == null || !t.fileSource.equals(source)) return notFound();
		if (m.group(3) != null) {
			int n = Integer.parseInt(m.group(3));
			if (n < 1 || n > t.tracks.size() || !t.tracks.get(n - 1).ready || !m.group(2).equals(Backend.trackFile(n, m.group(4)))) {
				return notFound();
			}
			return mp3("albums/" + key);
		}
		int size = m.group(2).contains("_lo") ? 150 : 400;
		return jpeg("albums/" + key, size, size, t.id);
	}

	private static final Pattern LM_PAGE = Pattern.compile("/mixtapes/(\\d+)/[^/]*\\.html");
	private static final Pattern LM_PLAY = Pattern.compile("/play/(\\d+)-(\\d+)");
	private static final Pattern LM_COVER = Pattern.compile("/covers/(tn_)?(\\d+)\\.jpg");

	/** The mixtape site: listing pages (p from 0, l a page), mixtape pages, covers and the tracks' audio. */
	private Response livemixtapes(Request r) {
		Matcher m;
		if (r.path.equals("/main.php")) {
			String artist = r.param("artist"), search = r.param("search");
			List<Mixtape> found = new ArrayList<>();
			for (Mixtape t : catalogue.mixtapes) {
				if (artist != null && !has(t.artist, artist)) continue;
				if (search != null && !(has(t.artist, search) || has(t.title, search) || has(t.dj, search))) continue;
				found.add(t);
			}
			StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Mixtapes</title></head>"
					+ "<body>\n<div id=\"mixtapes\">\n");
			for (Mixtape t : page(found, r.intParam("p", 0), r.intParam("l", 32))) {
				String link = "/mixtapes/" + t.id + "/" + slug(t.fullTitle()) + ".html";
				String mark = !t.isNew ? "" : t.uploaded.equals(catalogue.today) ? " (New Today)" : " (New)";
				b.append("<div class=\"mixtape_container\">\n")
						.append("<div class=\"mixtape_cover\"><a href=\"").append(link).append("\"><img src=\"http://www.livemixtapes.com/covers/tn_")
						.append(t.id).append(".jpg\" alt=\"").append(esc(t.title)).append("\"></a></div>\n")
						.append("<div class=\"mixtape_title\"><a href=\"").append(link).append("\">").append(esc(t.fullTitle() + mark)).append("</a></div>\n")
						.append("<div class=\"mixtape_djs\">").append(esc(t.dj)).append("</div>\n")
						.append("<div class=\"mixtape_date\">").append(t.uploaded).append("</div>\n</div>\n");
			}
			return html(b.append("</div>\n</body></html>\n").toString());
		}
		if ((m = LM_PAGE.matcher(r.path)).matches()) {
			Mixtape t = catalogue.mixtape(Integer.parseInt(m.group(1)));
			if (t == null) return notFound();
			StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
					.append(esc(t.fullTitle())).append("</title></head><body>\n<h1>").append(esc(t.fullTitle())).append("</h1>\n")
					.append("<div class=\"mixtape_djs\">Hosted by ").append(esc(t.dj)).append("</div>\n")
					.append("<img src=\"http://www.livemixtapes.com/covers/").append(t.id).append(".jpg\" alt=\"\">\n<ul class=\"tracks\">\n");
			for (int i = 0; i < t.tracks.size(); i++) {
				Track k = t.tracks.get(i);
				b.append("<li><input type=\"checkbox\" class=\"track-check\" value=\"").append(t.id).append('-').append(i + 1)
						.append("\"><h3>").append(esc(k.artist + " - " + k.song + " (" + k.duration + ")")).append("</h3></li>\n");
			}
			return html(b.append("</ul>\n</body></html>\n").toString());
		}
		if ((m = LM_PLAY.matcher(r.path)).matches()) {
			Mixtape t = catalogue.mixtape(Integer.parseInt(m.group(1)));
			int n = Integer.parseInt(m.group(2));
			if (t == null || n < 1 || n > t.tracks.size()) return notFound();
			return mp3(r.host + r.path);
		}
		if ((m = LM_COVER.matcher(r.path)).matches()) {
			Mixtape t = catalogue.mixtape(Integer.parseInt(m.group(2)));
			if (t == null) return notFound();
			int size = m.group(1) != null ? 100 : 200;
			return jpeg(r.host + r.path, size, size, t.id);
		}
		return notFound();
	}

	private static final Pattern MH_FILE = Pattern.compile("/music/tape(\\d+)/(coverart_sm\\.jpg|coverart_lg\\.jpg|track(\\d+)\\.mp3)");

	/** The user uploads' php API (pages of numtoshow from id 0) and their files under music/tape<id>/. */
	private Response musicHost(Request r) {
		switch (r.path) {
		case "/php/get_mixtapes.php":
		case "/php/search_mixtapes.php": {
			String artist = r.path.contains("search") ? r.param("artist") : null;
			String title = r.path.contains("search") ? r.param("mixtape") : null;
			List<Mixtape> found = new ArrayList<>();
			for (Mixtape t : catalogue.mixtapes) {
				if (!t.upload || artist != null && !has(t.artist, artist) || title != null && !has(t.title, title)) continue;
				found.add(t);
			}
			List<String> rows = new ArrayList<>();
			for (Mixtape t : page(found, r.intParam("id", 0), r.intParam("numtoshow", 16))) {
				rows.add("{\"mixartist\":" + q(t.artist) + ",\"mixtitle\":" + q(t.title) + ",\"mixdj\":" + q(t.dj)
						+ ",\"path\":\"tape" + t.id + "\",\"id\":" + t.id + ",\"status\":" + (t.isNew ? 2 : 1) + "}");
			}
			if (rows.isEmpty()) return failure("No mixtapes found");
			return json("{\"success\":1,\"mixtape\":[" + String.join(",", rows) + "]}");
		}
		case "/php/get_tracks.php": {
			Mixtape t = upload(r.param("id"));
			if (t == null) return failure("No tracks found");
			List<String> rows = new ArrayList<>();
			for (int i = 0; i < t.tracks.size(); i++) {
				Track k = t.tracks.get(i);
				rows.add("{\"artist\":" + q(k.artist) + ",\"title\":" + q(k.song) + ",\"duration\":" + q(k.duration)
						+ ",\"file\":\"" + trackFile(i + 1) + "\"}");
			}
			return json("{\"success\":1,\"path\":\"tape" + t.id + "\",\"tracks\":[" + String.join(",", rows) + "]}");
		}
		case "/php/count_streams.php":
		case "/php/count_downloads.php": {
			Mixtape t = upload(r.param("id"));
			if (t == null) return failure("Mixtape not found");
			synchronized (this) {
				Map<String, Integer> counts = r.path.contains("streams") ? streams : downloads;
				String id = String.valueOf(t.id);
				counts.put(id, (counts.containsKey(id) ? counts.get(id) : 0) + 1);
			}
			return json("{\"success\":1}");
		}
		case "/php/get_artist_info.php": {
			Mixtape t = upload(r.param("id"));
			List<String> bio = t == null ? null : catalogue.bio(t.artist);
			if (bio == null) return failure("No info available");
			StringBuilder b = new StringBuilder();
			for (String p : bio) b.append("<p>").append(esc(p)).append("</p>");
			return json("{\"success\":1,\"bio\":" + q(b.toString()) + "}");
		}
		case "/php/register_device.php": {
			String regId = r.param("regId");
			if (regId == null || regId.isEmpty()) return failure("Required field(s) is missing");
			synchronized (this) {
				devices.add(regId);
			}
			return json("{\"success\":1}");
		}
		default:
			if (r.path.startsWith("/music/albums/")) return albumFile(r.path.substring(7), "default");
			Matcher m = MH_FILE.matcher(r.path);
			if (!m.matches()) return notFound();
			Mixtape t = upload(m.group(1));
			if (t == null) return notFound();
			if (m.group(3) != null) {
				int n = Integer.parseInt(m.group(3));
				if (n < 1 || n > t.tracks.size() || !m.group(2).equals(trackFile(n))) return notFound();
				return mp3(r.host + r.path);
			}
			int size = m.group(2).contains("_sm") ? 100 : 200;
			return jpeg(r.host + r.path, size, size, t.id);
		}
	}

	/** The news site: the RSS feed and its images under wp-content/uploads (any query string ignored). */
	private Response allhiphop(Request r) {
		if (r.path.equals("/feed") || r.path.equals("/feed/")) {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n"
					+ "<channel>\n<title>Hip-Hop News</title>\n<link>http://allhiphop.com</link>\n<description>News, reviews and interviews</description>\n"
					+ "<language>en-US</language>\n");
			for (News n : catalogue.news) {
				b.append("<item>\n<title>").append(esc(n.title)).append("</title>\n")
						.append("<link>http://allhiphop.com/").append(n.slug).append("/</link>\n")
						.append("<pubDate>").append(n.pubDate).append("</pubDate>\n")
						.append("<content:encoded><![CDATA[");
				for (String p : n.paragraphs) b.append("<p>").append(esc(p)).append("</p>");
				b.append("]]></content:encoded>\n<media:thumbnail url=\"http://allhiphop.com/wp-content/uploads/")
						.append(n.slug).append(".jpg?w=170\"/>\n</item>\n");
			}
			b.append("</channel>\n</rss>\n");
			return new Response(200, "application/rss+xml; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (r.path.startsWith("/wp-content/uploads/") && r.path.endsWith(".jpg")) {
			String slug = r.path.substring("/wp-content/uploads/".length(), r.path.length() - 4);
			if (catalogue.news(slug) == null) return notFound();
			return jpeg(r.host + r.path, 400, 225, slug.hashCode());
		}
		return notFound();
	}

	/** Artist pages: /wiki/Some_Artist (underscores for spaces) gives the biography's paragraphs. */
	private Response wikipedia(Request r) {
		if (!r.path.startsWith("/wiki/")) return notFound();
		String name = decode(r.path.substring(6).replace("+", "%2B")).replace('_', ' ').trim().replaceAll(" +", " ");
		List<String> bio = catalogue.bio(name);
		if (bio == null) return notFound();
		for (String known : catalogue.bios.keySet()) {
			if (known.equalsIgnoreCase(name)) name = known;
		}
		StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(name))
				.append(" - Wikipedia</title></head><body>\n<h1 id=\"firstHeading\">").append(esc(name))
				.append("</h1>\n<div id=\"mw-content-text\">\n");
		for (int i = 0; i < bio.size(); i++) {
			b.append("<p>").append(esc(bio.get(i))).append("<sup class=\"reference\"><a href=\"#cite_note-").append(i + 1)
					.append("\">[").append(i + 1).append("]</a></sup></p>\n");
		}
		b.append("<h2>References</h2>\n<ol class=\"references\">\n");
		for (int i = 0; i < bio.size(); i++) {
			b.append("<li id=\"cite_note-").append(i + 1).append("\">Interview, ").append(esc(name)).append(".</li>\n");
		}
		return html(b.append("</ol>\n</div>\n</body></html>\n").toString());
	}

	// ---- helpers ----

	private Mixtape upload(String id) {
		try {
			Mixtape t = catalogue.mixtape(Integer.parseInt(id.trim()));
			return t != null && t.upload ? t : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String trackFile(int n) {
		return String.format(Locale.ROOT, "track%02d.mp3", n);
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		if (size <= 0 || page < 0) return new ArrayList<>();
		int from = (int) Math.min((long) page * size, all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}

	private static boolean has(String text, String part) {
		return text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
	}

	static String slug(String s) {
		return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	private static Response html(String s) {
		return new Response(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Response json(String s) {
		return new Response(200, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Response failure(String message) {
		return json("{\"success\":0,\"message\":" + q(message) + "}");
	}

	private static Response text(int status, String s) {
		return new Response(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Response notFound() {
		return text(404, "Not Found");
	}

	/** A solid-colour JPEG, the colour derived from seed (a mixtape id or a news slug). */
	private Response jpeg(String key, int w, int h, int seed) {
		byte[] b = media.computeIfAbsent(key, k -> {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(Color.HSBtoRGB(Math.floorMod(seed * 37, 360) / 360f, 0.55f, 0.85f)));
			g.fillRect(0, 0, w, h);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "jpg", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
		return new Response(200, "image/jpeg", b);
	}

	/**
	 * About 2 s of silent MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: 417-byte frames of header FF FB 90 64, zero side
	 * info (no main data) and ancillary bytes drawn from key, so each file has its own bytes. The ancillary bytes
	 * stay below 0x40, so they never look like a frame sync, a "Xing"/"Info" header or an ID3v1 "TAG".
	 */
	private Response mp3(String key) {
		byte[] b = media.computeIfAbsent(key, k -> {
			Random rnd = new Random(k.hashCode());
			int frames = 70 + rnd.nextInt(16);
			byte[] f = new byte[frames * 417];
			for (int i = 0; i < frames; i++) {
				int o = i * 417;
				f[o] = (byte) 0xFF;
				f[o + 1] = (byte) 0xFB;
				f[o + 2] = (byte) 0x90;
				f[o + 3] = (byte) 0x64;
				for (int j = o + 36; j < o + 417; j++) f[j] = (byte) rnd.nextInt(0x40);
			}
			return f;
		});
		return new Response(200, "audio/mpeg", b);
	}
}
