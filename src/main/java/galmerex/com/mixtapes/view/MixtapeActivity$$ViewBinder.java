/*
 * Binds the twelve views of MixtapeActivity's layout to its fields and clears them again. bind
 * looks each id up in the source through the Finder, then casts the view to the field's declared
 * type. The quoted field name is the text the Finder uses in its error when a view is missing or
 * has the wrong type. unbind nulls the same twelve fields, so the activity keeps no views after
 * unbinding.
 */
package galmerex.com.mixtapes.view;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.GalmeRex.Mixtapes.R;

public class MixtapeActivity$$ViewBinder<T extends galmerex.com.mixtapes.view.MixtapeActivity> implements ViewBinder<T> {
  /**
   * Each lookup is a required one, so a layout lacking any of these ids fails here rather than
   * leaving a null field. Every field is assigned before bind returns.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each find result is consumed by the cast on the next
    // line.
    View view;
    view = finder.findRequiredView(source, R.id.main_content, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.main_content, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fab_download, "field 'fabDownload'");
    target.fabDownload = finder.castView(view, R.id.fab_download, "field 'fabDownload'");
    view = finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'");
    target.tvArtist = finder.castView(view, R.id.tv_artist, "field 'tvArtist'");
    view = finder.findRequiredView(source, R.id.backdrop, "field 'ivBackdrop'");
    target.ivBackdrop = finder.castView(view, R.id.backdrop, "field 'ivBackdrop'");
    view = finder.findRequiredView(source, R.id.tv_streams, "field 'tvStreams'");
    target.tvStreams = finder.castView(view, R.id.tv_streams, "field 'tvStreams'");
    view = finder.findRequiredView(source, R.id.tv_downloads, "field 'tvDownloads'");
    target.tvDownloads = finder.castView(view, R.id.tv_downloads, "field 'tvDownloads'");
    view = finder.findRequiredView(source, R.id.tv_likes, "field 'tvLikes'");
    target.tvLikes = finder.castView(view, R.id.tv_likes, "field 'tvLikes'");
    view = finder.findRequiredView(source, R.id.tv_hosted_by, "field 'tvHostedBy'");
    target.tvHostedBy = finder.castView(view, R.id.tv_hosted_by, "field 'tvHostedBy'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'");
    target.collapsingToolbarLayout = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'");
  }

  /**
   * Sets every field that bind assigned back to null, in the same order. After this call any use
   * of a bound view from the activity fails with a null reference.
   */
  @Override public void unbind(T target) {
    target.coordinatorLayout = null;
    target.recyclerView = null;
    target.fabDownload = null;
    target.tvArtist = null;
    target.ivBackdrop = null;
    target.tvStreams = null;
    target.tvDownloads = null;
    target.tvLikes = null;
    target.tvHostedBy = null;
    target.mProgressBar = null;
    target.toolbar = null;
    target.collapsingToolbarLayout = null;
  }
}
