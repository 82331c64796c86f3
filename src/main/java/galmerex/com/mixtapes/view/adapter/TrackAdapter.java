/*
 * Binds a list of Track objects to check-box rows and flips each track's selected flag in place
 * when its row is tapped. onBindViewHolder reads a track's status and selected flag and installs a
 * TrackClickListener holding the adapter and that track. The listener toggles the flag on the
 * shared Track object and asks the adapter to redraw the row at the track's current index. The
 * choices therefore live in the Track objects, and whoever holds the list reads them from there.
 */
package galmerex.com.mixtapes.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.model.api.Track;

import java.util.List;

/**
 * The tracks of a mixtape to download, each with a check box for Track.selected. A tap on a row
 * toggles it; tracks that are not ready (status != 1) are shown dimmed and can't be chosen.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {

    /**
     * Replaced whole by setTracks; the click listener looks tracks up here by indexOf, so it
     * always searches the list that is current at tap time.
     */
    private List<Track> tracks;

    public TrackAdapter(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
        // Redraws every row, since the new list may differ from the old one in length and order.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_track, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Track track = tracks.get(position);
        // Only status 1 counts as ready; any other value disables the row.
        final boolean ready = track.getStatus() == 1;
        holder.tvTitle.setText(track.getTitle());
        holder.tvArtist.setText(track.getArtist());
        holder.cbSelected.setChecked(track.isSelected());
        // Disabling the item view stops it from performing clicks, so the listener never fires for
        // a row that isn't ready; the check box is disabled too, so tapping it directly can't
        // change it either.
        holder.cbSelected.setEnabled(ready);
        holder.itemView.setEnabled(ready);
        holder.itemView.setAlpha(ready ? 1f : 0.5f);
        // A new listener on each bind ties the row to the track it shows now, since recycled
        // holders move between tracks.
        holder.itemView.setOnClickListener(new TrackClickListener(this, track));
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox cbSelected;
        final TextView tvTitle;
        final TextView tvArtist;

        ViewHolder(View itemView) {
            super(itemView);
            cbSelected = (CheckBox) itemView.findViewById(R.id.cb_track_selected);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_track_title);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_track_artist);
        }
    }

    static class TrackClickListener implements View.OnClickListener {
        private final TrackAdapter adapter;
        private final Track track;

        TrackClickListener(TrackAdapter adapter, Track track) {
            this.adapter = adapter;
            this.track = track;
        }

        @Override
        public void onClick(View view) {
            track.setSelected(!track.isSelected());
            // The index is looked up when the tap happens rather than stored, so it stays right
            // after the list is replaced; indexOf returns the first equal element.
            adapter.notifyItemChanged(adapter.tracks.indexOf(track));
        }
    }
}
