// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX recyclerview): holds the orientation and
// the position that the RecyclerView scrolls to on its next layout.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * The reverseLayout argument is ignored; the library lays out from the end.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (recyclerView != null) recyclerView.requestLayout();
    }

    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    /** Puts the item's start at offset pixels from the list's start (after padding). */
    public void scrollToPositionWithOffset(int position, int offset) {
        pendingPosition = position;
        pendingOffset = offset;
        if (recyclerView != null) recyclerView.requestLayout();
    }
}
