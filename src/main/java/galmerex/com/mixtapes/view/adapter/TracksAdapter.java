/*
 * Shows track rows and a trailing load-more row over a list the caller owns, and turns a tap into
 * a MusicPlayerActivity launch. The last element of the list doubles as the paging marker: hasMore
 * checks it, getOffset leaves it out, appendTracks drops it before adding a page, and
 * getItemViewType gives it its own layout. setTracks, appendTracks and addTrack change the list
 * without notifying the RecyclerView, so rows redraw only when the caller notifies it. On a tap,
 * play copies every non-marker track into a RealmList, wraps it in a playlist Mixtape and sends it
 * as Gson JSON in the intent.
 */
package galmerex.com.mixtapes.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;

import io.realm.RealmList;

import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.view.MusicPlayerActivity;

import java.util.List;

/**
 * Rows of tracks (cover, title, artist) from a song search or a playlist. A track marked loadMore
 * is the load-more row at the end of a search. A tap plays the listed tracks, from the one
 * tapped, as a playlist mixtape in MusicPlayerActivity.
 */
public class TracksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TRACK = 0;
    private static final int TYPE_LOAD_MORE = 1;

    private final boolean isPlaylist;
    /**
     * The same list object that was passed in: setTracks clears and refills it instead of
     * replacing it, so the caller's reference sees every change.
     */
    private final List<Track> tracks;
    private final Gson gson;
    private final RequestManager imageLoader;

    public TracksAdapter(boolean isPlaylist, List<Track> tracks, Gson gson, RequestManager imageLoader) {
        this.isPlaylist = isPlaylist;
        this.tracks = tracks;
        this.gson = gson;
        this.imageLoader = imageLoader;
    }

    public void setTracks(List<Track> newTracks) {
        tracks.clear();
        tracks.addAll(newTracks);
    }

    /** Appends a page in place of the load-more row. */
    public void appendTracks(List<Track> newTracks) {
        // Only a trailing marker is removed. Given [a, b, more] and a page [c, d, more], the
        // result is [a, b, c, d, more], so the new page's marker takes over.
        if (hasMore()) tracks.remove(tracks.size() - 1);
        tracks.addAll(newTracks);
    }

    public void addTrack(Track track) {
        tracks.add(track);
    }

    /** The number of tracks shown, the load-more row left out: the offset of the next page. */
    public int getOffset() {
        // For example, 32 tracks plus the marker make 33 elements and an offset of 32; 32 tracks
        // without a marker also give 32.
        return hasMore() ? tracks.size() - 1 : tracks.size();
    }

    /** True when the list ends with the load-more row. */
    public boolean hasMore() {
        // The empty check comes first so an empty list never reaches get(-1).
        return !tracks.isEmpty() && tracks.get(tracks.size() - 1).isLoadMore();
    }

    @Override
    public int getItemViewType(int position) {
        return tracks.get(position).isLoadMore() ? TYPE_LOAD_MORE : TYPE_TRACK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than TYPE_LOAD_MORE gets the track layout.
        if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        }
        return new TrackViewHolder(inflater.inflate(R.layout.item_track_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The load-more row has nothing to bind.
        if (!(holder instanceof TrackViewHolder)) return;
        TrackViewHolder trackHolder = (TrackViewHolder) holder;
        Track track = tracks.get(position);
        trackHolder.tvTitle.setText(track.getTitle());
        trackHolder.tvArtist.setText(track.getArtist());
        // The placeholder shows in the thumbnail until the low-resolution cover loads.
        imageLoader.load(track.getImage_lo_res()).placeholder(R.drawable.placeholder).into(trackHolder.ivThumbnail);
        trackHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when the row was bound.
                play(view.getContext(), position);
            }
        });
    }

    /** The listed tracks as one playlist mixtape, named after the tapped track's album. */
    private void play(Context context, int position) {
        Track selected = tracks.get(position);
        RealmList<Track> playable = new RealmList<Track>();
        // Marker rows are left out of the queue. A marker at the end leaves the indices of the
        // tracks before it unchanged, so the tapped position still points at the same track in the
        // playlist.
        for (Track track : tracks) {
            if (!track.isLoadMore()) playable.add(track);
        }
        Mixtape mixtape = new Mixtape();
        // The mixtape's id and header fields come from the tapped track: its album id, title,
        // artist and both cover resolutions.
        mixtape.setId(selected.getAlbum_id());
        mixtape.setAlbum_title(selected.getTitle());
        mixtape.setAlbum_artist(selected.getArtist());
        mixtape.setImage_hi_res(selected.getImage_hi_res());
        mixtape.setImage_lo_res(selected.getImage_lo_res());
        mixtape.setTracks(playable);
        mixtape.setIsPlaylist(true);
        Intent intent = new Intent(context, MusicPlayerActivity.class);
        // The mixtape travels as a JSON string produced by the shared Gson instance.
        intent.putExtra(MusicPlayerActivity.EXTRA_MIXTAPE, gson.toJson(mixtape));
        intent.putExtra(MusicPlayerActivity.EXTRA_SELECTED_TRACK_POSITION, position);
        // The playlist flag is sent twice, once inside the mixtape and once as its own extra.
        intent.putExtra(MusicPlayerActivity.EXTRA_IS_PLAYLIST, true);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {

        final ImageView ivThumbnail;
        final TextView tvTitle;
        final TextView tvArtist;

        TrackViewHolder(View itemView) {
            super(itemView);
            ivThumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_artist);
        }
    }

    /**
     * Holds only the inflated load-more layout; onBindViewHolder skips it.
     */
    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}
