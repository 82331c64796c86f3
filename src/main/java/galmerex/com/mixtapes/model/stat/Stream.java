package galmerex.com.mixtapes.model.stat;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * The local stream count of one mixtape and when it was last recorded, one row per album id.
 */
public class Stream extends RealmObject {

    @PrimaryKey
    private int albumId;
    private int count;
    private Date date;

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
