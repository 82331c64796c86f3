/*
 * Fills the four view fields of TracksActivity from its layout and clears them again: bind looks
 * up each view by id in source and casts it to the field's type, and unbind sets the same fields
 * back to null.
 */
package galmerex.com.mixtapes.view;

import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;

public class TracksActivity$$ViewBinder<T extends TracksActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, final Object source) {

        // findRequiredView fails with the quoted field description if the id is absent, so every
        // one of these ids must exist in the bound layout; castView reports the same description
        // if the view's type does not match the field.
        target.mRecyclerView = finder.castView(
                finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"),
                R.id.recycler_view,
                "field 'mRecyclerView'");

        target.mProgressBar = finder.castView(
                finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'"),
                R.id.progress_bar,
                "field 'mProgressBar'");

        target.ivBackground = finder.castView(
                finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'"),
                R.id.iv_background,
                "field 'ivBackground'");
        target.tvErrorMessage = finder.castView(
                finder.findRequiredView(source, R.id.tv_error_message, "field 'tvErrorMessage'"),
                R.id.tv_error_message,
                "field 'tvErrorMessage'");
    }

    @Override
    public void unbind(final T target) {
        // After unbind the fields stay null until bind runs again, so nothing may touch them in
        // between.
        target.mRecyclerView = null;
        target.mProgressBar = null;
        target.ivBackground = null;
        target.tvErrorMessage = null;
    }
}
