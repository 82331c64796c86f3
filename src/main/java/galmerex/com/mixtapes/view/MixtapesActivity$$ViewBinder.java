/*
 * Binds MixtapesActivity's grid, progress bar, background image and error text to its fields, and
 * nulls all four in unbind. Each view is a required lookup, cast to the field's type, with the
 * field name used in the Finder's error text.
 */
package galmerex.com.mixtapes.view;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.GalmeRex.Mixtapes.R;

public class MixtapesActivity$$ViewBinder<T extends galmerex.com.mixtapes.view.MixtapesActivity> implements ViewBinder<T> {
  /**
   * A missing id or a view of the wrong type fails during bind, so no field is left half-set
   * without an error.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
    view = finder.findRequiredView(source, R.id.tv_error_message, "field 'tvErrorMessage'");
    target.tvErrorMessage = finder.castView(view, R.id.tv_error_message, "field 'tvErrorMessage'");
  }

  /**
   * Clears exactly the fields bind set; using them afterwards from the activity fails with a null
   * reference.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.ivBackground = null;
    target.tvErrorMessage = null;
  }
}
