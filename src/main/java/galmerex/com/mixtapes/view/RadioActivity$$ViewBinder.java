/*
 * Fills the six view fields of RadioActivity from the bound source: the background image, the
 * play/pause button, and title and artist text for the playing and the previous song. Each view is
 * found by id and cast to the field's type, with the field name given as text for the message
 * findRequiredView reports when a view is missing. unbind sets every field back to null.
 */
package galmerex.com.mixtapes.view;

import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;

public class RadioActivity$$ViewBinder<T extends RadioActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.bgMain = finder.castView(finder.findRequiredView(source, R.id.bg_main, "field 'bgMain'"), R.id.bg_main, "field 'bgMain'");
    target.btnPlayPause = finder.castView(finder.findRequiredView(source, R.id.btn_play_pause, "field 'btnPlayPause'"), R.id.btn_play_pause, "field 'btnPlayPause'");
    target.tvPlayingSongTitle = finder.castView(finder.findRequiredView(source, R.id.tv_playing_song_title, "field 'tvPlayingSongTitle'"), R.id.tv_playing_song_title, "field 'tvPlayingSongTitle'");
    target.tvPlayingSongArtist = finder.castView(finder.findRequiredView(source, R.id.tv_playing_song_artist, "field 'tvPlayingSongArtist'"), R.id.tv_playing_song_artist, "field 'tvPlayingSongArtist'");
    target.tvPreviousSongTitle = finder.castView(finder.findRequiredView(source, R.id.tv_previous_song_title, "field 'tvPreviousSongTitle'"), R.id.tv_previous_song_title, "field 'tvPreviousSongTitle'");
    target.tvPreviousSongArtist = finder.castView(finder.findRequiredView(source, R.id.tv_previous_song_artist, "field 'tvPreviousSongArtist'"), R.id.tv_previous_song_artist, "field 'tvPreviousSongArtist'");
  }

  /**
   * Clearing these references lets the views be released once the activity no longer needs them.
   */
  @Override public void unbind(T target) {
    target.bgMain = null;
    target.btnPlayPause = null;
    target.tvPlayingSongTitle = null;
    target.tvPlayingSongArtist = null;
    target.tvPreviousSongTitle = null;
    target.tvPreviousSongArtist = null;
  }
}
