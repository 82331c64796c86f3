/*
 * Fills MusicPlayerActivity's thirteen view fields from its layout and clears them again,
 * implementing ButterKnife's ViewBinder contract. bind looks up each id through the Finder, which
 * fails when the view is absent, then casts the view to the field's type. The quoted field name
 * only labels such failures. unbind nulls the same fields, so the activity keeps no view reference
 * after teardown.
 */
package galmerex.com.mixtapes.view;

import android.view.View;

import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;

public class MusicPlayerActivity$$ViewBinder<T extends MusicPlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ad_view, "field 'mAdView'");
    target.mAdView = finder.castView(view, R.id.ad_view, "field 'mAdView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.container, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.container, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.sb_player, "field 'sbPlayer'");
    target.sbPlayer = finder.castView(view, R.id.sb_player, "field 'sbPlayer'");
    view = finder.findRequiredView(source, R.id.fab_progress_circle, "field 'fabProgressCircle'");
    target.fabProgressCircle = finder.castView(view, R.id.fab_progress_circle, "field 'fabProgressCircle'");
    view = finder.findRequiredView(source, R.id.btn_play_pause, "field 'btnPlayPause'");
    target.btnPlayPause = finder.castView(view, R.id.btn_play_pause, "field 'btnPlayPause'");
    view = finder.findRequiredView(source, R.id.tv_elapsed_time, "field 'tvTimeElapsed'");
    target.tvTimeElapsed = finder.castView(view, R.id.tv_elapsed_time, "field 'tvTimeElapsed'");
    view = finder.findRequiredView(source, R.id.tv_duration, "field 'tvDuration'");
    target.tvDuration = finder.castView(view, R.id.tv_duration, "field 'tvDuration'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'");
    target.tvArtist = finder.castView(view, R.id.tv_artist, "field 'tvArtist'");
    view = finder.findRequiredView(source, R.id.btn_like, "field 'btnLike'");
    target.btnLike = finder.castView(view, R.id.btn_like, "field 'btnLike'");
    view = finder.findRequiredView(source, R.id.btn_more, "field 'btnMore'");
    target.btnMore = finder.castView(view, R.id.btn_more, "field 'btnMore'");
  }

  /**
   * Clears exactly the fields bind set. The views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.mAdView = null;
    target.toolbar = null;
    target.mViewPager = null;
    target.tabLayout = null;
    target.sbPlayer = null;
    target.fabProgressCircle = null;
    target.btnPlayPause = null;
    target.tvTimeElapsed = null;
    target.tvDuration = null;
    target.tvTitle = null;
    target.tvArtist = null;
    target.btnLike = null;
    target.btnMore = null;
  }
}
