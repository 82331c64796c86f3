/*
 * Pages through the featured mixtapes, building each page's view when the ViewPager asks for it
 * and removing it when the pager destroys it. The page view is also the page's key, so
 * isViewFromObject only compares the two references. Each page shows the title and the hi-res
 * cover through the RequestManager passed in, and a tap opens MixtapeActivity with the mixtape as
 * JSON.
 */
package galmerex.com.mixtapes.view.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;

import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.view.CategoriesActivity;
import galmerex.com.mixtapes.view.MixtapeActivity;

import java.util.List;

/**
 * The featured mixtapes, one cover per page. A tap opens the mixtape.
 */
public class MixtapesPagerAdapter extends PagerAdapter {

    private final CategoriesActivity activity;
    private final List<Mixtape> mixtapes;
    private final RequestManager imageLoader;

    public MixtapesPagerAdapter(CategoriesActivity activity, List<Mixtape> mixtapes, RequestManager imageLoader) {
        this.activity = activity;
        this.mixtapes = mixtapes;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return mixtapes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so a page matches only its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Mixtape mixtape = mixtapes.get(position);
        View page = LayoutInflater.from(activity).inflate(R.layout.item_mixtape_page, container, false);
        ((TextView) page.findViewById(R.id.tv_page_title)).setText(mixtape.getAlbum_title());
        imageLoader.load(mixtape.getImage_hi_res()).into((ImageView) page.findViewById(R.id.iv_page_cover));
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MixtapeActivity.class);
                intent.putExtra(MixtapeActivity.extraMixtape, new Gson().toJson(mixtape));
                activity.startActivity(intent);
            }
        });
        // The layout was inflated with attach set to false, so the page is added to the pager
        // here.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view itself, so it can be cast and removed directly.
        container.removeView((View) object);
    }
}
