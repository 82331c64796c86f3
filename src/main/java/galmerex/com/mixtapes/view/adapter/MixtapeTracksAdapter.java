/*
 * Lists the tracks of one mixtape, showing each track's stored number, title, artist and duration.
 * updateMixtape swaps the mixtape and redraws every row. A tap starts MusicPlayerActivity with the
 * activity's mixtape as JSON and the tapped row's position as the track to start from.
 */
package galmerex.com.mixtapes.view.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;
import com.google.gson.Gson;

import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.view.MixtapeActivity;
import galmerex.com.mixtapes.view.MusicPlayerActivity;

/**
 * The track list of one mixtape (number, title, artist, duration). A tap plays the mixtape from
 * that track in MusicPlayerActivity.
 */
public class MixtapeTracksAdapter extends RecyclerView.Adapter<MixtapeTracksAdapter.ViewHolder> {

    private final MixtapeActivity activity;
    private final Gson gson;
    private Mixtape mixtape;

    public MixtapeTracksAdapter(MixtapeActivity activity, Mixtape mixtape, Gson gson) {
        this.activity = activity;
        this.mixtape = mixtape;
        this.gson = gson;
    }

    /** Shows the tracks of this mixtape instead. */
    public void updateMixtape(Mixtape mixtape) {
        this.mixtape = mixtape;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mixtape_track, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Track track = mixtape.getTracks().get(position);
        // Shows the number stored on the track, not the row index.
        holder.tvNumber.setText(String.valueOf(track.getTrack_number()));
        holder.tvTitle.setText(track.getTitle());
        holder.tvArtist.setText(track.getArtist());
        holder.tvDuration.setText(track.getDuration());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MusicPlayerActivity.class);
                // The extra is serialized from activity.getMixtape(), not from this adapter's
                // mixtape field. The position sent is the row index in this adapter's list, so a
                // tap on the first row sends 0.
                intent.putExtra(MusicPlayerActivity.EXTRA_MIXTAPE, gson.toJson(activity.getMixtape()));
                intent.putExtra(MusicPlayerActivity.EXTRA_SELECTED_TRACK_POSITION, position);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Taken from the current mixtape on each call, so the count follows updateMixtape.
        return mixtape.getTracks().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvNumber;
        final TextView tvTitle;
        final TextView tvArtist;
        final TextView tvDuration;

        ViewHolder(View itemView) {
            super(itemView);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_track_number);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_artist);
            tvDuration = (TextView) itemView.findViewById(R.id.tv_duration);
        }
    }
}
