package android.support.v7.widget;

import android.content.Context;

/** Stand-in for the support library's LinearLayoutManager: the ListView below lays rows out in a column. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    /**
     * The context is unused; ListView already stacks rows vertically, like LinearLayoutManager's
     * default.
     */
    public LinearLayoutManager(Context context) {
    }
}
