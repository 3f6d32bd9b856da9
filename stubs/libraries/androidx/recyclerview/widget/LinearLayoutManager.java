// Stand-in for androidx.recyclerview's LinearLayoutManager (no registry here serves
// androidx.recyclerview): it only carries the orientation that RecyclerView lays its rows out in;
// reverseLayout is not supported.
package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final int mOrientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }
}
