package galmerex.com.mixtapes.network;

import galmerex.com.mixtapes.model.api.Category;
import galmerex.com.mixtapes.model.api.Comment;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Resource;
import galmerex.com.mixtapes.model.api.RootData;
import galmerex.com.mixtapes.model.api.Track;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The DreamFactory-style backend, relative to the string resource api_base_url. Tables answer
 * {"resource":[...]}; a procedure answers a bare array, or {"resource":[...]} when its body names
 * the "resource" wrapper. Lists are read from either (ApiClient).
 */
public interface ApiService {

    /** Newest first. */
    @GET("_table/mixtapes?order=uploaded%20DESC")
    Call<RootData> getMixtapes(@Query("api_key") String key, @Query("limit") int limit,
            @Query("offset") int offset);

    /** Body: the search template, params mquery, mtype, moffset, mlimit. */
    @POST("_proc/search_mixtapes")
    Call<List<Mixtape>> searchMixtapes(@Query("api_key") String key, @Body RequestBody body);

    /** Body: the search template, params mquery, mtype, moffset, mlimit. */
    @POST("_proc/search_tracks")
    Call<List<Track>> search(@Query("api_key") String key, @Body RequestBody body);

    /** filter "id=<id>", related "songs_by_album_id": the mixtape with its tracks. */
    @GET("_table/mixtapes")
    Call<RootData> getMixtapeTracks(@Query("api_key") String key, @Query("filter") String filter,
            @Query("related") String related);

    /** The same request as getMixtapeTracks. */
    @GET("_table/mixtapes")
    Call<RootData> getRelatedTracks(@Query("api_key") String key, @Query("filter") String filter,
            @Query("related") String related);

    /** filter "id=<info_id>". */
    @GET("_table/resources")
    Call<List<Resource>> getResources(@Query("api_key") String key, @Query("filter") String filter);

    /** filter "album_artist like <artist>%". */
    @GET("_table/resources")
    Call<List<Resource>> findResources(@Query("api_key") String key, @Query("filter") String filter);

    /** Body: params album_id, moffset, mlimit. */
    @POST("_proc/comments_select")
    Call<List<Comment>> getComments(@Query("api_key") String key, @Body RequestBody body);

    /** Body: params album_id, user_id, post (the Base64 text), wrapper "resource". */
    @POST("_proc/comment_insert")
    Call<ResponseBody> submitComment(@Query("api_key") String key, @Body RequestBody body);

    /** Each category with its mixtapes. */
    @GET("_proc/categories_select")
    Call<List<Category>> getCategories(@Query("api_key") String key);
}
