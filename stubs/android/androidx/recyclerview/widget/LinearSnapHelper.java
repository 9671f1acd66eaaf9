// Stand-in for androidx.recyclerview.widget.LinearSnapHelper (AndroidX recyclerview): on release of a drag, scrolls
// the item nearest the list's centre to the centre.
package androidx.recyclerview.widget;

import android.view.View;

public class LinearSnapHelper {
    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.snapHelper = this;
    }

    /**
     * Jumps at once; the library scrolls smoothly and also snaps after flings.
     */
    void snap(RecyclerView rv) {
        boolean h = rv.horizontal();
        int center = h ? rv.getScrollX() + (rv.getPaddingLeft() + rv.getWidth() - rv.getPaddingRight()) / 2
                : rv.getScrollY() + (rv.getPaddingTop() + rv.getHeight() - rv.getPaddingBottom()) / 2;
        Integer best = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            int d = (h ? c.getLeft() + c.getRight() : c.getTop() + c.getBottom()) / 2 - center;
            if (c.getVisibility() != View.GONE && (best == null || Math.abs(d) < Math.abs(best))) best = d;
        }
        if (best != null) rv.scrollBy(h ? best : 0, h ? 0 : best);
    }
}
