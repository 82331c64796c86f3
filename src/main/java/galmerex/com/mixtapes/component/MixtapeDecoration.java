package galmerex.com.mixtapes.component;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The theme's list divider between the rows of a vertical list.
 */
public class MixtapeDecoration extends DividerItemDecoration {

    public MixtapeDecoration(Context context) {
        super(context, VERTICAL);
    }
}
