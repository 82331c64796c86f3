/*
 * Runs the app's Retrofit service against the local server, with request bodies built the way the
 * screens build them, and checks paging, ordering, search filters, the comment round trip and
 * categories. setUp starts the server before ApiClient.init and only then takes the service, so
 * each test talks to a running backend. The ok helper runs a call synchronously and unwraps it.
 * The search, param and params helpers build the JSON bodies the procedures expect. Tests call
 * LocalServer.start() again to reach the catalogue and backend whose data the assertions are
 * compared with.
 */
package galmerex.com.mixtapes.network;

import android.app.Application;
import android.util.Base64;

import com.GalmeRex.Mixtapes.R;
import com.google.gson.Gson;

import galmerex.com.mixtapes.model.api.Category;
import galmerex.com.mixtapes.model.api.Comment;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Param;
import galmerex.com.mixtapes.model.api.ParamRoot;
import galmerex.com.mixtapes.model.api.Resource;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The backend calls of the newer screens, made with the arguments and bodies the screens build, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Robolectric's application, used both for ApiClient.init and for reading the "search" asset
     * and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiService api;

    @Before
    public void setUp() {
        // The server must be up before ApiClient.init, and init must come before getService, which
        // hands back the service built from it.
        LocalServer.start();
        ApiClient.init(app); // as BaseActivity.onCreate does
        api = ApiClient.getService();
    }

    /**
     * Executes the call on the test thread, fails with the request URL and HTTP code when the
     * status is not 2xx, and otherwise returns the parsed body.
     */
    private static <T> T ok(Call<T> call) throws Exception {
        Response<T> response = call.execute();
        assertTrue(call.request().url() + " answered " + response.code(), response.isSuccessful());
        return response.body();
    }

    /** The "search" template as MixtapesActivity and TracksActivity fill it: query, type, offset, page size. */
    private RequestBody search(String query, String type, int offset, int limit) {
        // Loads the "search" JSON template and fills its params by position: 0 query, 1 type, 2
        // offset, 3 limit, so the template must list at least four params in that order.
        ParamRoot root = new Gson().fromJson(AppUtils.readJson(app, "search"), ParamRoot.class);
        root.getParams().get(0).setValue(query);
        root.getParams().get(1).setValue(type);
        root.getParams().get(2).setValue(String.valueOf(offset));
        root.getParams().get(3).setValue(String.valueOf(limit));
        // The filled template goes out as JSON text in a text/plain body, as the screens send it.
        return RequestBody.create(MediaType.parse("text/plain"), new Gson().toJson(root));
    }

    /**
     * Every hand-built param is an "IN" param holding a string value.
     */
    private static Param param(String name, String value) {
        Param p = new Param();
        p.setName(name);
        p.setParam_type("IN");
        p.setValue(value);
        return p;
    }

    /**
     * The wrapper is set only when one is given: submitComment sends "resource", and getComments
     * passes null so its body has none.
     */
    private static RequestBody params(String wrapper, Param... params) {
        ParamRoot root = new ParamRoot();
        List<Param> list = new ArrayList<>();
        for (Param p : params) list.add(p);
        root.setParams(list);
        if (wrapper != null) root.setWrapper(wrapper);
        return RequestBody.create(MediaType.parse("text/plain"), new Gson().toJson(root));
    }

    /** Home and browse-all: pages of 40, newest first, the next page from the number already shown. */
    @Test
    public void mixtapesComeInPagesNewestFirst() throws Exception {
        int total = LocalServer.start().getCatalogue().mixtapes.size();
        List<Mixtape> first = ok(api.getMixtapes("YOUR_API_KEY", 40, 0)).getMixtapes();
        // The second page starts at the number already shown, so it begins at 40; with the 45
        // mixtapes the grid shows, it holds 5.
        List<Mixtape> second = ok(api.getMixtapes("YOUR_API_KEY", 40, first.size())).getMixtapes();
        assertEquals(40, first.size());
        assertEquals(total - 40, second.size());
        // The newest upload, id 145, heads the first page.
        assertEquals(145, first.get(0).getId());
        assertEquals("Undertow Vol. 3", first.get(0).getAlbum_title());
        List<Mixtape> all = new ArrayList<>(first);
        all.addAll(second);
        // The set catches any mixtape that appears on both pages.
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < all.size(); i++) {
            assertTrue(ids.add(all.get(i).getId()));
            // Uploaded values are compared as strings, so this checks time order only while they
            // use a fixed-width, year-first format.
            if (i > 0) assertTrue(all.get(i - 1).getUploaded().compareTo(all.get(i).getUploaded()) >= 0);
        }
    }

    /** Search: mixtapes by artist/mixtape/dj (page of 40), tracks (page of 25), the template filled by index. */
    @Test
    public void searchSendsTheFilledTemplate() throws Exception {
        // A DJ search for "lowtide" matches the hosted_by field regardless of case, and the
        // results come newest first (145).
        List<Mixtape> byDj = ok(api.searchMixtapes("YOUR_API_SECRET", search("lowtide", Mixtape.TYPE_DJ, 0, 40)));
        assertEquals(6, byDj.size());
        for (Mixtape m : byDj) assertEquals("DJ Lowtide", m.getHosted_by());
        assertEquals(145, byDj.get(0).getId());
        // Offset 1 skips Vol. 3 (145), the newest match, which leaves two.
        List<Mixtape> byTitle = ok(api.searchMixtapes("YOUR_API_SECRET", search("undertow", Mixtape.TYPE_MIXTAPE, 1, 40)));
        assertEquals(2, byTitle.size()); // Vol. 2 and Vol. 1, after the newest
        assertEquals("Undertow Vol. 2", byTitle.get(0).getAlbum_title());
        // The search type limits which field is matched: no artist is named after the DJ.
        assertTrue(ok(api.searchMixtapes("YOUR_API_SECRET", search("lowtide", Mixtape.TYPE_ARTIST, 0, 40))).isEmpty());

        List<Track> first = ok(api.search("key", search("feat", Track.TYPE_TRACK, 0, 25)));
        assertEquals(25, first.size());
        // 38 matches give a full page of 25 at offset 0 and the remaining 13 at offset 25.
        List<Track> next = ok(api.search("key", search("feat", Track.TYPE_TRACK, 25, 25)));
        assertEquals(13, next.size()); // 38 tracks have a featured artist
        // The pages must not overlap where they meet.
        assertFalse(first.get(24).getId() == next.get(0).getId());
        for (Track t : next) {
            assertTrue(t.getArtist().contains("Feat."));
            // A track id is its album id times 100 plus its number, so 14501 gives 145.
            assertEquals(t.getAlbum_id(), t.getId() / 100);
        }
    }

    /** The mixtape screen and the player: one mixtape with its tracks, through the filter and related strings. */
    @Test
    public void mixtapeComesWithItsTracks() throws Exception {
        // The filter resource is a format string that takes the album id, and the related resource
        // names the track relation to include.
        String filter = String.format(app.getString(R.string.mixtape_tracks_filter), 145);
        List<Mixtape> found = ok(api.getMixtapeTracks("YOUR_API_SECRET", filter,
                app.getString(R.string.mixtape_tracks_related))).getMixtapes();
        assertEquals(1, found.size());
        Mixtape m = found.get(0);
        // For "amazons3" mixtapes the track URLs are bare object keys, as the next lines check.
        assertEquals("amazons3", m.getFileSource());
        List<Track> tracks = m.getTracks();
        assertEquals(LocalServer.start().getCatalogue().mixtape(145).tracks.size(), tracks.size());
        assertEquals(14501, tracks.get(0).getId());
        assertEquals("albums/145/track01_lo.mp3", tracks.get(0).getUrl_lo_qual());
        // A track without a file has status 0.
        assertEquals(0, tracks.get(5).getStatus()); // track 6 has no file
    }

    /** The player's artist info: by the mixtape's info id, else by the artist's name as a prefix. */
    @Test
    public void artistInfoByIdOrByName() throws Exception {
        // A raw filter and relation name give the same kind of lookup as the resources; mixtape
        // 141 has artist info.
        Mixtape m = ok(api.getMixtapeTracks("k", "id=141", "songs_by_album_id")).getMixtapes().get(0);
        assertTrue(m.isHas_info());
        // The resource is looked up by the mixtape's info_id, not by the mixtape id.
        List<Resource> byId = ok(api.getResources("YOUR_API_KEY", "id=" + m.getInfo_id()));
        assertEquals(1, byId.size());
        assertEquals("Juno Blaque", byId.get(0).getAlbum_artist());
        assertEquals("https://twitter.com/junoblaque_ex", byId.get(0).getTwitter());
        // The about text keeps its paragraph breaks.
        assertTrue(byId.get(0).getAbout().contains("\n\n"));

        // The name is used as a LIKE prefix: "Quill%" matches "Quill Banks", and an artist with no
        // resource gives an empty list.
        List<Resource> byName = ok(api.findResources("YOUR_API_KEY", "album_artist like " + "Quill" + '%'));
        assertEquals(1, byName.size());
        assertEquals("Quill Banks", byName.get(0).getAlbum_artist());
        assertTrue(ok(api.findResources("YOUR_API_KEY", "album_artist like " + "Lil Sprocket" + '%')).isEmpty());
    }

    /** Comments: posted as CommentsActivity sends them (Base64 with line breaks), read back newest first in pages of 10. */
    @Test
    public void commentsRoundTrip() throws Exception {
        String album = "131";
        // Comments already stored for album 131, used to size the second page.
        int before = LocalServer.start().getBackend().getComments(131).size();
        List<String> texts = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            // The emoji (a surrogate pair, four UTF-8 bytes) and the em dash check the UTF-8 round
            // trip.
            String text = "Comment " + i + ": this tape is fire \uD83D\uDD25 \u2014 on repeat all week, no skips at all.";
            texts.add(text);
            // Base64.DEFAULT breaks lines every 76 output characters; this text encodes to more
            // than that, so the body really carries line breaks.
            String post = Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT);
            assertTrue(post.contains("\n"));
            ok(api.submitComment("YOUR_API_KEY", params("resource", param("album_id", album),
                    param("user_id", "g-42"), param("post", post))));
        }
        List<Comment> page = ok(api.getComments("YOUR_API_KEY", params(null, param("album_id", album),
                param("moffset", "0"), param("mlimit", "10"))));
        assertEquals(10, page.size());
        // The newest comment comes first, so the page starts with the last one posted, texts[10].
        assertEquals(texts.get(10), new String(Base64.decode(page.get(0).getBody(), Base64.DEFAULT), "UTF-8"));
        List<Comment> more = ok(api.getComments("YOUR_API_KEY", params(null, param("album_id", album),
                param("moffset", "10"), param("mlimit", "10"))));
        // Once the first page has taken ten of the eleven, one new comment plus the older ones
        // remain, capped at 10: 0 before gives 1, and 20 before gives 10.
        assertEquals(Math.min(10, before + 1), more.size());
        // The oldest of the eleven heads the second page.
        assertEquals(texts.get(0), new String(Base64.decode(more.get(0).getBody(), Base64.DEFAULT), "UTF-8"));
        // The backend keeps decoded text oldest first, so index before holds the first comment
        // posted here.
        assertEquals(texts.get(0), LocalServer.start().getBackend().getComments(131).get(before).text());
    }

    /** Categories: one per genre with its mixtapes, the newest genre first. */
    @Test
    public void categoriesHoldTheirMixtapes() throws Exception {
        List<Category> categories = ok(api.getCategories("YOUR_API_KEY"));
        // Five genres, the newest first; a category's id is its name in lower case.
        assertEquals(5, categories.size());
        assertEquals("Trap", categories.get(0).getName());
        assertEquals("trap", categories.get(0).getId());
        int count = 0;
        for (Category c : categories) {
            for (Mixtape m : c.getMixtapes()) assertEquals(c.getName(), m.getGenre());
            count += c.getMixtapes().size();
        }
        // With each mixtape's genre matching its category, an equal total means every mixtape is
        // in exactly one category.
        assertEquals(LocalServer.start().getCatalogue().mixtapes.size(), count);
    }
}
