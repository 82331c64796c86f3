/*
 * Binds the subscription screen's two images and two buttons into the activity's fields by
 * resource id, casting each to its field's type. unbind clears the same four fields. Each view is
 * required, so a layout missing one of these ids makes bind fail with the field's name in the
 * message.
 */
package galmerex.com.mixtapes.view;

import android.view.View;

import com.GalmeRex.Mixtapes.R;

public class SubscriptionsActivity$$ViewBinder<T extends SubscriptionsActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
    view = finder.findRequiredView(source, R.id.iv_promo, "field 'ivPromo'");
    target.ivPromo = finder.castView(view, R.id.iv_promo, "field 'ivPromo'");
    view = finder.findRequiredView(source, R.id.btn_subscribe_basic, "field 'btnSubscribeBasic'");
    target.btnSubscribeBasic = finder.castView(view, R.id.btn_subscribe_basic, "field 'btnSubscribeBasic'");
    view = finder.findRequiredView(source, R.id.btn_subscribe_premium, "field 'btnSubscribePremium'");
    target.btnSubscribePremium = finder.castView(view, R.id.btn_subscribe_premium, "field 'btnSubscribePremium'");
  }

  /**
   * Clears exactly the four fields set in bind; keep the two lists in step.
   */
  @Override public void unbind(T target) {
    target.ivBackground = null;
    target.ivPromo = null;
    target.btnSubscribeBasic = null;
    target.btnSubscribePremium = null;
  }
}
