package galmerex.com.mixtapes.model.stat;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The local like count of one mixtape, one row per album id.
 */
public class Like extends RealmObject {

    @PrimaryKey
    private int albumId;
    private int count;

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
