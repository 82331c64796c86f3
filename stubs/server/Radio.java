// Stand-in for the radio station the newer version plays (stream.radio.co, its metadata on public.radio.co): a
// station that plays the catalogue's tracks one after another, each for its own duration, round and round.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Catalogue.Mixtape;
import server.Catalogue.Track;

public final class Radio {

	/** Entries in the metadata's history, the current track first. */
	public static final int HISTORY = 10;

	private final List<Track> playlist = new ArrayList<>();
	private int index;
	private long since = System.currentTimeMillis();

	Radio(Catalogue catalogue) {
		List<Mixtape> oldestFirst = new ArrayList<>(catalogue.mixtapes);
		Collections.reverse(oldestFirst);
		for (Mixtape m : oldestFirst) playlist.addAll(m.tracks);
	}

	/** What is on air now. */
	public synchronized Track current() {
		long now = System.currentTimeMillis();
		while (now - since >= millis(playlist.get(index))) {
			since += millis(playlist.get(index));
			index = (index + 1) % playlist.size();
		}
		return playlist.get(index);
	}

	/** Ends the current track now: the next one starts. */
	public synchronized void next() {
		current();
		index = (index + 1) % playlist.size();
		since = System.currentTimeMillis();
	}

	/** The current track and the ones before it, newest first. */
	public synchronized List<Track> history() {
		current();
		List<Track> list = new ArrayList<>();
		for (int i = 0; i < HISTORY; i++) list.add(playlist.get(Math.floorMod(index - i, playlist.size())));
		return list;
	}

	/** {"current_track":{"title","artiste"},"history":[{"title","artiste"},...]}, history[0] being the current track. */
	synchronized String metadata() {
		List<Track> h = history();
		StringBuilder b = new StringBuilder("{\"current_track\":").append(entry(h.get(0))).append(",\"history\":[");
		for (int i = 0; i < h.size(); i++) b.append(i == 0 ? "" : ",").append(entry(h.get(i)));
		return b.append("]}").toString();
	}

	private static String entry(Track t) {
		return "{\"title\":" + LocalServer.q(t.song) + ",\"artiste\":" + LocalServer.q(t.artist) + "}";
	}

	private static long millis(Track t) {
		String[] p = t.duration.split(":");
		return (Integer.parseInt(p[0].trim()) * 60L + Integer.parseInt(p[1].trim())) * 1000L;
	}
}
