/*
 * Lists the tracks of one mixtape inside the player and highlights the one the player is on.
 * withMixtape sets the mixtape and also stores it as JSON in the arguments; onCreate reads it back
 * when the field is empty, as after the system recreates the fragment. At each bind the adapter
 * reads the mixtape from the fragment and the play position from MusicPlayerActivity, so refresh
 * only has to redraw the rows. A tap hands the row's position and track to the activity's
 * playTrack.
 */
package galmerex.com.mixtapes.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;
import com.google.gson.Gson;

import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Track;

/**
 * The player's "list" tab: the mixtape's tracks, the one the player is on highlighted. A tap plays
 * that track. The mixtape is kept in the arguments (as JSON) for a recreated fragment.
 */
public class TrackListFragment extends Fragment {

    private static final String ARG_MIXTAPE = "arg_mixtape";

    private Mixtape mixtape;
    private TrackListAdapter adapter;

    public TrackListFragment withMixtape(Mixtape mixtape, Gson gson) {
        this.mixtape = mixtape;
        Bundle arguments = new Bundle();
        // Serialized with the Gson passed in but parsed in onCreate with a new default Gson, so
        // the mixtape must survive a default Gson round trip.
        arguments.putString(ARG_MIXTAPE, gson.toJson(mixtape));
        setArguments(arguments);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when this instance has no mixtape yet; a fragment set up by withMixtape keeps
        // its object and skips the parse.
        if (mixtape == null && getArguments() != null) {
            mixtape = new Gson().fromJson(getArguments().getString(ARG_MIXTAPE), Mixtape.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TrackListAdapter(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Shows which track the player is on now.
     */
    public void refresh() {
        // The adapter is null until onCreateView, so a call before the view exists does nothing;
        // rows built later read the current position anyway.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private MusicPlayerActivity getPlayerActivity() {
        return (MusicPlayerActivity) getActivity();
    }

    static class TrackListAdapter extends RecyclerView.Adapter<TrackViewHolder> {
        private final TrackListFragment fragment;

        TrackListAdapter(TrackListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_track, parent, false);
            return new TrackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TrackViewHolder holder, int position) {
            // Read through the fragment at bind time, so the rows follow the fragment's current
            // mixtape.
            Track track = fragment.mixtape.getTracks().get(position);
            // Compares the row index with the player's position. With position 2, the third row's
            // title turns the accent colour and every other title is white. Rows must be rebound
            // through refresh for the highlight to move.
            boolean current = fragment.getPlayerActivity().getPlayerPosition() == position;
            // Rows are numbered by list order starting at 1, not by any number stored on the
            // track.
            holder.tvNumber.setText(String.valueOf(position + 1));
            holder.tvTitle.setText(track.getTitle());
            holder.tvArtist.setText(track.getArtist());
            holder.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                    current ? R.color.colorAccent : android.R.color.white));
            // A new listener is made at each bind and keeps the position and track this row was
            // bound with.
            holder.itemView.setOnClickListener(new TrackClickListener(fragment, position, track));
        }

        @Override
        public int getItemCount() {
            return fragment.mixtape.getTracks().size();
        }
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNumber;
        final TextView tvTitle;
        final TextView tvArtist;

        TrackViewHolder(View itemView) {
            super(itemView);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_track_number);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_track_title);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_track_artist);
        }
    }

    static class TrackClickListener implements View.OnClickListener {
        private final TrackListFragment fragment;
        private final int position;
        private final Track track;

        TrackClickListener(TrackListFragment fragment, int position, Track track) {
            this.fragment = fragment;
            this.position = position;
            this.track = track;
        }

        @Override
        public void onClick(View view) {
            // Plays the bound track at its list position in the player activity.
            fragment.getPlayerActivity().playTrack(position, true, track);
        }
    }
}
