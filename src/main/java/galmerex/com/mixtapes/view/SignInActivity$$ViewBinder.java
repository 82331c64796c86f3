/*
 * Binds the sign-in screen's eight views into the activity's fields, and later clears them. bind
 * looks up each view by its resource id in the source, which must hold all eight, and casts it to
 * the field's declared type. unbind sets the same eight fields back to null, so the activity stops
 * holding references to the views.
 */
package galmerex.com.mixtapes.view;

import android.view.View;

import com.GalmeRex.Mixtapes.R;

public class SignInActivity$$ViewBinder<T extends SignInActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a layout without one of these ids makes the finder fail, and
    // the quoted field name appears in the failure message.
    view = finder.findRequiredView(source, R.id.iv_thumbnail, "field 'ivThumbnail'");
    target.ivThumbnail = finder.castView(view, R.id.iv_thumbnail, "field 'ivThumbnail'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.btn_facebook_sign_in, "field 'btnFacebookSignIn'");
    target.btnFacebookSignIn = finder.castView(view, R.id.btn_facebook_sign_in, "field 'btnFacebookSignIn'");
    view = finder.findRequiredView(source, R.id.btn_google_plus, "field 'btnGooglePlus'");
    target.btnGooglePlus = finder.castView(view, R.id.btn_google_plus, "field 'btnGooglePlus'");
    view = finder.findRequiredView(source, R.id.btn_twitter, "field 'btnTwitter'");
    target.btnTwitter = finder.castView(view, R.id.btn_twitter, "field 'btnTwitter'");
    view = finder.findRequiredView(source, R.id.btn_sign_out, "field 'btnSignOut'");
    target.btnSignOut = finder.castView(view, R.id.btn_sign_out, "field 'btnSignOut'");
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
  }

  /**
   * Clears exactly the fields that bind sets. A view added to bind needs a matching null
   * assignment here, or the activity keeps holding that view.
   */
  @Override public void unbind(T target) {
    target.ivThumbnail = null;
    target.tvName = null;
    target.toolbar = null;
    target.btnFacebookSignIn = null;
    target.btnGooglePlus = null;
    target.btnTwitter = null;
    target.btnSignOut = null;
    target.ivBackground = null;
  }
}
