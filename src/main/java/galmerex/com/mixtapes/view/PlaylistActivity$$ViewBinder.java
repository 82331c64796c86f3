/*
 * Fills the three view fields of PlaylistActivity from the bound source, finding each by its id
 * and casting it to the field's type. The field name is passed as text for the message
 * findRequiredView reports when a view is missing. unbind sets all three fields back to null.
 */
package galmerex.com.mixtapes.view;

import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;

public class PlaylistActivity$$ViewBinder<T extends PlaylistActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mRecyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
    target.ivBackground = finder.castView(finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'"), R.id.iv_background, "field 'ivBackground'");
    target.tvErrorMessage = finder.castView(finder.findRequiredView(source, R.id.tv_error_message, "field 'tvErrorMessage'"), R.id.tv_error_message, "field 'tvErrorMessage'");
  }

  /**
   * Dropping these references lets the views be released once the activity no longer needs them.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.ivBackground = null;
    target.tvErrorMessage = null;
  }
}
