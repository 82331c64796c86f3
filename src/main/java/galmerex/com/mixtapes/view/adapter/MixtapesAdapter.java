/*
 * Holds a paged list of mixtapes in which the last entry, when it is marked loadMore, stands for a
 * load-more tile rather than a mixtape. setMixtapes refills the list, addMixtapes drops that
 * marker and appends a page (the page's own marker, if it has one, becomes the new end), and
 * getOffset counts the real mixtapes for the next request. Each real mixtape is bound as a tile
 * whose tap opens MixtapeActivity with it as JSON. The mutators don't notify, so the caller must
 * call a notify method after them.
 */
package galmerex.com.mixtapes.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.view.BaseActivity;
import galmerex.com.mixtapes.view.MixtapeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of mixtape tiles (cover, title, artist). A mixtape marked loadMore is the load-more
 * tile at the end; the screen's scroll listener loads the next page when it shows. A tap on a
 * tile opens MixtapeActivity with the mixtape as JSON.
 */
public class MixtapesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_MIXTAPE = 0;
    private static final int TYPE_LOAD_MORE = 1;

    private final Activity activity;
    /**
     * The caller's list, kept as the same reference; setMixtapes and addMixtapes change this same
     * list.
     */
    private final List<Mixtape> mixtapes;
    private final Gson gson;
    private final BaseActivity.MixtapeMapper mixtapeMapper;
    private final boolean isFavorites;

    public MixtapesAdapter(Activity activity, List<Mixtape> mixtapes, Gson gson,
            BaseActivity.MixtapeMapper mixtapeMapper, boolean isFavorites) {
        this.activity = activity;
        this.mixtapes = mixtapes;
        this.gson = gson;
        this.mixtapeMapper = mixtapeMapper;
        this.isFavorites = isFavorites;
    }

    public void setMixtapes(List<Mixtape> newMixtapes) {
        // Refills in place rather than replacing the reference, so the list passed to the
        // constructor changes too.
        mixtapes.clear();
        mixtapes.addAll(newMixtapes);
    }

    /** Appends a page in place of the load-more tile. */
    public void addMixtapes(List<Mixtape> newMixtapes) {
        // Removing the marker first keeps it from staying mid-list, where it would show as a
        // load-more tile between two pages.
        removeLoadMore();
        mixtapes.addAll(newMixtapes);
    }

    public void addMixtape(Mixtape mixtape) {
        mixtapes.add(mixtape);
    }

    /** The number of mixtapes shown, the load-more tile left out: the offset of the next page. */
    public int getOffset() {
        // For example, 20 mixtapes plus the marker make 21 entries and an offset of 20; with no
        // marker the offset is simply the size.
        return hasMore() ? mixtapes.size() - 1 : mixtapes.size();
    }

    /** True when the list ends with the load-more tile. */
    public boolean hasMore() {
        // Only the last entry is checked; an empty list gives false.
        return !mixtapes.isEmpty() && mixtapes.get(mixtapes.size() - 1).isLoadMore();
    }

    private void removeLoadMore() {
        if (hasMore()) mixtapes.remove(mixtapes.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The marker's view type picks the load-more layout in onCreateViewHolder and makes
        // onBindViewHolder skip that tile.
        return mixtapes.get(position).isLoadMore() ? TYPE_LOAD_MORE : TYPE_MIXTAPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        }
        return new MixtapeViewHolder(inflater.inflate(R.layout.item_mixtape, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Load-more tiles have no data to bind.
        if (!(holder instanceof MixtapeViewHolder)) return;
        MixtapeViewHolder mixtapeHolder = (MixtapeViewHolder) holder;
        final Mixtape mixtape = mixtapes.get(position);
        mixtapeHolder.tvTitle.setText(mixtape.getAlbum_title());
        mixtapeHolder.tvArtist.setText(mixtape.getAlbum_artist());
        // The placeholder shows while the lo-res cover loads.
        Glide.with(activity)
                .load(mixtape.getImage_lo_res())
                .placeholder(R.drawable.placeholder)
                .into(mixtapeHolder.ivCover);
        mixtapeHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MixtapeActivity.class);
                // The mixtape is the one captured at bind time; the tile keeps sending it until it
                // is rebound.
                intent.putExtra(MixtapeActivity.extraMixtape, gson.toJson(mixtape));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mixtapes.size();
    }

    static class MixtapeViewHolder extends RecyclerView.ViewHolder {

        final ImageView ivCover;
        final TextView tvTitle;
        final TextView tvArtist;

        MixtapeViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_artist);
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}
