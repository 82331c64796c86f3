// Stand-in data for the local server that replaces the hosts the app names: reads stubs/server/catalogue.txt
// (mixtapes with their tracks, artist biographies, news items, and for the newer version's backend the file sources,
// counts and artist resources). All names in it are invented.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Catalogue {

	public static final String FILE = "stubs/server/catalogue.txt";

	public static final class Track {
		public final String artist, song, duration;
		/** False for a track the backend lists as not ready (status 0). */
		public final boolean ready;

		Track(String artist, String song, String duration, boolean ready) {
			this.artist = artist;
			this.song = song;
			this.duration = duration;
			this.ready = ready;
		}
	}

	public static final class Mixtape {
		public final int id;
		public final String artist, title, dj, uploaded, genre;
		public final boolean isNew, upload;
		public final List<Track> tracks;
		/** The backend's file_source ("default" or "amazons3") and its starting counts. */
		public final String fileSource;
		public final int likes, downloads, streams;

		Mixtape(int id, String artist, String title, String dj, String uploaded, String genre, boolean isNew,
				boolean upload, List<Track> tracks, String fileSource, int likes, int downloads, int streams) {
			this.id = id;
			this.artist = artist;
			this.title = title;
			this.dj = dj;
			this.uploaded = uploaded;
			this.genre = genre;
			this.isNew = isNew;
			this.upload = upload;
			this.tracks = tracks;
			this.fileSource = fileSource;
			this.likes = likes;
			this.downloads = downloads;
			this.streams = streams;
		}

		/** "Artist - Title", or the title alone when there is no artist. */
		public String fullTitle() {
			return artist.isEmpty() ? title : artist + " - " + title;
		}
	}

	public static final class News {
		public final String slug, pubDate, title;
		public final List<String> paragraphs;

		News(String slug, String pubDate, String title, List<String> paragraphs) {
			this.slug = slug;
			this.pubDate = pubDate;
			this.title = title;
			this.paragraphs = paragraphs;
		}
	}

	/** An artist's links, tied to one mixtape (the backend's resources table); the about text is the biography. */
	public static final class Resource {
		public final int id, albumId;
		public final String artist, website, facebook, twitter, instagram;

		Resource(int id, int albumId, String artist, String website, String facebook, String twitter, String instagram) {
			this.id = id;
			this.albumId = albumId;
			this.artist = artist;
			this.website = website;
			this.facebook = facebook;
			this.twitter = twitter;
			this.instagram = instagram;
		}
	}

	/** Newest first (upload date, then id). */
	public final List<Mixtape> mixtapes;
	/** Artist name → biography paragraphs. */
	public final Map<String, List<String>> bios;
	/** In feed order. */
	public final List<News> news;
	/** In id order. */
	public final List<Resource> resources;
	/** The newest upload date: mixtapes marked new on it are "(New Today)". */
	public final String today;

	private Catalogue(List<Mixtape> mixtapes, Map<String, List<String>> bios, List<News> news, List<Resource> resources) {
		Collections.sort(mixtapes, (a, b) -> {
			int c = b.uploaded.compareTo(a.uploaded);
			return c != 0 ? c : b.id - a.id;
		});
		this.mixtapes = Collections.unmodifiableList(mixtapes);
		this.bios = Collections.unmodifiableMap(bios);
		this.news = Collections.unmodifiableList(news);
		this.resources = Collections.unmodifiableList(resources);
		this.today = mixtapes.isEmpty() ? "" : mixtapes.get(0).uploaded;
	}

	public Mixtape mixtape(int id) {
		for (Mixtape m : mixtapes) {
			if (m.id == id) return m;
		}
		return null;
	}

	/** The biography of the artist named so, ignoring case, or null. */
	public List<String> bio(String artist) {
		for (Map.Entry<String, List<String>> e : bios.entrySet()) {
			if (e.getKey().equalsIgnoreCase(artist)) return e.getValue();
		}
		return null;
	}

	public News news(String slug) {
		for (News n : news) {
			if (n.slug.equals(slug)) return n;
		}
		return null;
	}

	/** The resource tied to this mixtape, or null. */
	public Resource resourceOf(int albumId) {
		for (Resource r : resources) {
			if (r.albumId == albumId) return r;
		}
		return null;
	}

	static Catalogue load() throws IOException {
		List<String[]> mixtapeLines = new ArrayList<>();
		Map<String, String[]> backend = new HashMap<>();
		Map<String, List<String>> bios = new LinkedHashMap<>();
		List<News> news = new ArrayList<>();
		List<Resource> resources = new ArrayList<>();
		String section = "";
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(locate()), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) continue;
				if (line.startsWith("[")) {
					section = line.trim();
					continue;
				}
				String[] f = line.split("\\|", -1);
				for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
				if (section.equals("[mixtapes]")) {
					mixtapeLines.add(f);
				} else if (section.equals("[backend]")) {
					backend.put(f[0], f);
				} else if (section.equals("[resources]")) {
					resources.add(new Resource(Integer.parseInt(f[0]), Integer.parseInt(f[1]), f[2], f[3], f[4], f[5], f[6]));
				} else if (section.equals("[artists]")) {
					bios.put(f[0], Collections.unmodifiableList(Arrays.asList(Arrays.copyOfRange(f, 1, f.length))));
				} else if (section.equals("[news]")) {
					news.add(new News(f[0], f[1], f[2],
							Collections.unmodifiableList(Arrays.asList(Arrays.copyOfRange(f, 3, f.length)))));
				}
			}
		}
		List<Mixtape> mixtapes = new ArrayList<>();
		for (String[] f : mixtapeLines) {
			String[] b = backend.containsKey(f[0]) ? backend.get(f[0]) : new String[] { f[0], "default", "0", "0", "0", "-" };
			List<String> notReady = Arrays.asList(b[5].split("\\s+"));
			List<Track> tracks = new ArrayList<>();
			for (String t : f[8].split(";")) {
				String[] p = t.split("~");
				tracks.add(new Track(p[0].trim(), p[1].trim(), p[2].trim(), !notReady.contains(String.valueOf(tracks.size() + 1))));
			}
			mixtapes.add(new Mixtape(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4], f[5], f[6].equals("new"),
					f[7].equals("upload"), Collections.unmodifiableList(tracks), b[1], Integer.parseInt(b[2]),
					Integer.parseInt(b[3]), Integer.parseInt(b[4])));
		}
		return new Catalogue(mixtapes, bios, news, resources);
	}

	// The working directory (the project root in tests and the start example), else upwards from where this class
	// was loaded from (target/classes).
	private static File locate() throws IOException {
		File f = new File(FILE);
		if (f.isFile()) return f;
		CodeSource src = Catalogue.class.getProtectionDomain().getCodeSource();
		if (src != null) {
			try {
				for (File d = new File(src.getLocation().toURI()); d != null; d = d.getParentFile()) {
					if (new File(d, FILE).isFile()) return new File(d, FILE);
				}
			} catch (Exception ignored) {
			}
		}
		throw new IOException("catalogue not found: " + FILE + " (working directory " + new File("").getAbsolutePath() + ")");
	}
}
