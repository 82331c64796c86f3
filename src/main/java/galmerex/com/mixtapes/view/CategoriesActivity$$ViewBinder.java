/*
 * Binds CategoriesActivity's four layout views to its fields and clears them again. bind looks up
 * each id with findRequiredView, which throws when the view is absent, then castView casts it to
 * the field's type. unbind nulls the same four fields.
 */
package galmerex.com.mixtapes.view;

import android.view.View;

import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;

public class CategoriesActivity$$ViewBinder<T extends galmerex.com.mixtapes.view.CategoriesActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field name appears in the error message if the id is missing or the cast
        // fails.
        view = finder.findRequiredView(source, R.id.pager_container, "field 'mContainer'");
        target.mContainer = finder.castView(view, R.id.pager_container, "field 'mContainer'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
        target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    }

    @Override
    public void unbind(T target) {
        // Reverses bind for the same four fields, so the activity stops holding these views.
        target.mContainer = null;
        target.mIndicator = null;
        target.mRecyclerView = null;
        target.mProgressBar = null;
    }
}
