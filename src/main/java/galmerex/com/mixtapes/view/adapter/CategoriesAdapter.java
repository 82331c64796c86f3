/*
 * Binds categories one row each, showing the name and the lo-res cover of the category's first
 * mixtape, loaded through the RequestManager passed in. A tap calls the activity's openMixtapes
 * with the category name and null. The list passed in is kept as the same reference, so the
 * caller's changes show after the caller calls a notify method.
 */
package galmerex.com.mixtapes.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.RequestManager;

import galmerex.com.mixtapes.model.api.Category;
import galmerex.com.mixtapes.view.CategoriesActivity;

import java.util.List;

/**
 * One row per category: its name and the cover of its first mixtape. A tap opens the category.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    private final CategoriesActivity activity;
    private final List<Category> categories;
    private final RequestManager imageLoader;

    public CategoriesAdapter(CategoriesActivity activity, List<Category> categories, RequestManager imageLoader) {
        this.activity = activity;
        this.categories = categories;
        this.imageLoader = imageLoader;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener created below can use it.
        final Category category = categories.get(position);
        holder.tvName.setText(category.getName());
        // A category whose mixtape list is null or empty gets no cover request.
        if (category.getMixtapes() != null && !category.getMixtapes().isEmpty()) {
            imageLoader.load(category.getMixtapes().get(0).getImage_lo_res()).into(holder.ivCover);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is the only value passed to open the category.
                activity.openMixtapes(category.getName(), null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView ivCover;
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_category_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_category_name);
        }
    }
}
