/*
 * Adds the same gap on all four sides of every item. The gap is a dimension resource, read once
 * when the decoration is constructed.
 */
package galmerex.com.mixtapes.component;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space, a dimension resource, on every side of every item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacingItemDecoration(Context context, int dimenRes) {
        // Converts the dimension to whole pixels, rounded.
        space = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own offset. With space = 8 px, two rows sit 16 px
        // apart, and the list's edges get 8 px.
        outRect.set(space, space, space, space);
    }
}
