/*
 * Wires the views of a HomeActivity layout into its fields and releases them again. bind looks up
 * each of six ids in the source through the Finder, casts the view to the field's type and stores
 * it on the target. unbind sets the same six fields back to null, so the activity may read them
 * only between the two calls.
 */
package galmerex.com.mixtapes.view;

import android.view.View;

import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // source, so a layout missing one of these views stops binding instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.tv_no_mixtapes_found, "field 'tvNoMixtapesFound'");
    target.tvNoMixtapesFound = finder.castView(view, R.id.tv_no_mixtapes_found, "field 'tvNoMixtapesFound'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
    view = finder.findRequiredView(source, R.id.tv_error_message, "field 'tvErrorMessage'");
    target.tvErrorMessage = finder.castView(view, R.id.tv_error_message, "field 'tvErrorMessage'");
  }

  /**
   * Each field set in bind is cleared here, so the target keeps no reference to the old views.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.tvNoMixtapesFound = null;
    target.swipeRefreshLayout = null;
    target.ivBackground = null;
    target.tvErrorMessage = null;
  }
}
