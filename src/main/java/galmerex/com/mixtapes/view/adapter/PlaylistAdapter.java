/*
 * Lists playlists with their name and a plural-aware track count, and routes each row's actions:
 * opening and renaming go to the AdapterCallback, and deleting is done here. A delete removes the
 * entry from the held list inside a Realm transaction, animates the row out and then tells the
 * callback. setPlaylists swaps the list without notifying, so the caller must notify afterwards.
 */
package galmerex.com.mixtapes.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;

import io.realm.Realm;
import io.realm.RealmList;

import galmerex.com.mixtapes.model.api.Playlist;

import java.util.List;

/**
 * The user's playlists (name, track count). A tap opens one; its buttons rename it (through the
 * screen) or delete it from Realm.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    /** What the screen does for a row. */
    public interface AdapterCallback {
        void onOpenPlaylist(int position);

        void onRenamePlaylist(Playlist playlist);

        void onPlaylistDeleted();
    }

    /**
     * Not final so setPlaylists can replace it; binds and getItemCount read whichever list is
     * current.
     */
    private List<Playlist> playlists;
    private final AdapterCallback callback;
    private final Realm realm;

    public PlaylistAdapter(List<Playlist> playlists, AdapterCallback callback, Realm realm) {
        this.playlists = playlists;
        this.callback = callback;
        this.realm = realm;
    }

    public void setPlaylists(RealmList<Playlist> playlists) {
        this.playlists = playlists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Playlist playlist = playlists.get(position);
        holder.tvName.setText(playlist.getName());
        // A null track list counts as 0. The count both picks the plural form and fills it in, so
        // 1 gives the singular string.
        int count = playlist.getTracks() == null ? 0 : playlist.getTracks().size();
        holder.tvCount.setText(holder.itemView.getResources().getQuantityString(R.plurals.playlist_track_count, count, count));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at tap time rather than the bound position, so it
                // stays correct after earlier rows are removed.
                callback.onOpenPlaylist(holder.getAdapterPosition());
            }
        });
        holder.btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the bound playlist; the screen carries out the rename.
                callback.onRenamePlaylist(playlist);
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(holder.getAdapterPosition());
            }
        });
    }

    private void delete(int position) {
        // A holder whose row is being removed or is not laid out reports NO_POSITION, and the tap
        // is ignored.
        if (position == RecyclerView.NO_POSITION) return;
        // Changes to Realm-managed data must happen in a write transaction; removing the entry
        // from the list is that write.
        realm.beginTransaction();
        playlists.remove(position);
        realm.commitTransaction();
        // Notified after the commit so the row animates out of the updated list; the callback runs
        // last.
        notifyItemRemoved(position);
        callback.onPlaylistDeleted();
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvName;
        final TextView tvCount;
        final View btnRename;
        final View btnDelete;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            btnRename = itemView.findViewById(R.id.btn_rename);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
