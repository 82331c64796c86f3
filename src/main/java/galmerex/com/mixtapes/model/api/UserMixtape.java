/*
 * A plain value holder, not a Realm object, that pairs a user id with an album id and a creation
 * value, all as strings, read and written directly with no realmGet$/realmSet$ layer.
 */
package galmerex.com.mixtapes.model.api;

public class UserMixtape {

    /**
     * Each constant equals the name of the field it matches.
     */
    public static final String USER_ID = "user_id";
    public static final String ALBUM_ID = "album_id";
    public static final String CREATED_AT = "created_at";

    private String user_id;
    private String album_id;
    private String created_at;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }
}
