/*
 * Binds CommentsActivity's four layout views to its fields and clears them again. bind finds each
 * id with findRequiredView, which throws if the view is absent, and castView casts it to the
 * field's type. unbind sets the same four fields back to null.
 */
package galmerex.com.mixtapes.view;

import android.view.View;

import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;

public class CommentsActivity$$ViewBinder<T extends galmerex.com.mixtapes.view.CommentsActivity>
        implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field name is used in the error message when the id is missing or has the
        // wrong type.
        view = finder.findRequiredView(source, R.id.et_comment, "field 'edtComment'");
        target.edtComment = finder.castView(view, R.id.et_comment, "field 'edtComment'");
        view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend'");
        target.btnSend = finder.castView(view, R.id.btn_send, "field 'btnSend'");
        view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
        target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
        view = finder.findRequiredView(source, R.id.iv_no_comments_found, "field 'ivNoCommentsFound'");
        target.ivNoCommentsFound = finder.castView(view, R.id.iv_no_comments_found, "field 'ivNoCommentsFound'");
    }

    @Override
    public void unbind(T target) {
        // Undoes bind for exactly the fields it set.
        target.edtComment = null;
        target.btnSend = null;
        target.ivBackground = null;
        target.ivNoCommentsFound = null;
    }
}
