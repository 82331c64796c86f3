package galmerex.com.mixtapes.model.api;

/**
 * A comment on a mixtape. body is the text Base64-encoded from UTF-8, as sent and served. A
 * comment with loadMore set is the "load more" row of the list, not a comment.
 */
public class Comment {

    private String album_id;
    private String user_id;
    private String body;
    private boolean loadMore;

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }
}
