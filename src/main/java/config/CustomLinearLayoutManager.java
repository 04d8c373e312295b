package config;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A list laid out in full inside a scrolling page: it leaves vertical scrolling to the page.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
