/*
 * Looks up the recycler_view view in the source through the finder and assigns it to the target's
 * mRecyclerView field. It is a required lookup, so a layout without that id fails binding. unbind
 * sets the field back to null.
 */
package galmerex.com.mixtapes.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.GalmeRex.Mixtapes.R;

public class DownloadMixtapeActivity$$ViewBinder<T extends DownloadMixtapeActivity> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
