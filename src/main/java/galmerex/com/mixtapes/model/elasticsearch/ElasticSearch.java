package galmerex.com.mixtapes.model.elasticsearch;

/**
 * One play-log entry, sent as JSON: the album, whether the whole album is streamed, the date, the
 * song and the user.
 */
public class ElasticSearch {

    private String album;
    private boolean albumStream;
    private String date;
    private String songs;
    private User user;

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumStream(boolean albumStream) {
        this.albumStream = albumStream;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSongs(String songs) {
        this.songs = songs;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
