// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX recyclerview): creates and binds one view holder
// per adapter item, lays them out in a row or column (the LinearLayoutManager's orientation) and scrolls over them by
// its scroll position; no recycling.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private Adapter adapter;
    private LayoutManager layout;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    LinearSnapHelper snapHelper;
    boolean dirty;
    private int extent;
    private float last;
    private boolean dragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        // A null manager throws here, though AndroidX accepts one; a manager still attached
        // elsewhere is taken over, where AndroidX throws IllegalArgumentException.
        layout.recyclerView = this;
        changed();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.recyclerView = null;
        this.adapter = adapter;
        if (adapter != null) adapter.recyclerView = this;
        changed();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * The animator is dropped, so changes are never animated.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public int computeHorizontalScrollOffset() {
        // Returns the view's own scroll X, which this stub moves; AndroidX asks the layout
        // manager, as its own getScrollX stays 0.
        return super.computeHorizontalScrollOffset();
    }

    boolean horizontal() {
        return layout != null && layout.orientation == HORIZONTAL;
    }

    /** Items are recreated on the next layout pass, as the real view reads the adapter only when laying out. */
    void changed() {
        dirty = true;
        requestLayout();
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        dirty = false;
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && layout != null && i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            addViewInLayout(holder.itemView, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (dirty) fill();
        boolean h = horizontal();
        int main = 0, cross = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int mw = lp.leftMargin + lp.rightMargin, mh = lp.topMargin + lp.bottomMargin;
            c.measure(spec(widthSpec, getPaddingLeft() + getPaddingRight() + mw, lp.width, h),
                    spec(heightSpec, getPaddingTop() + getPaddingBottom() + mh, lp.height, !h));
            main += h ? c.getMeasuredWidth() + mw : c.getMeasuredHeight() + mh;
            cross = Math.max(cross, h ? c.getMeasuredHeight() + mh : c.getMeasuredWidth() + mw);
        }
        int ph = getPaddingLeft() + getPaddingRight(), pv = getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize((h ? main : cross) + ph, widthSpec), resolveSize((h ? cross : main) + pv, heightSpec));
    }

    /** In the scrolling direction a wrap_content item takes its own size. */
    private static int spec(int parentSpec, int padding, int size, boolean scrolling) {
        return scrolling && size == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : getChildMeasureSpec(parentSpec, padding, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean h = horizontal();
        int pos = h ? getPaddingLeft() : getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int x = h ? pos + lp.leftMargin : getPaddingLeft() + lp.leftMargin;
            int y = h ? getPaddingTop() + lp.topMargin : pos + lp.topMargin;
            c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
            pos = h ? c.getRight() + lp.rightMargin : c.getBottom() + lp.bottomMargin;
        }
        extent = pos + (h ? getPaddingRight() : getPaddingBottom());
        int p = layout != null ? layout.pendingPosition : -1;
        if (p >= 0 && p < getChildCount()) {
            View c = getChildAt(p);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int start = h ? c.getLeft() - lp.leftMargin - getPaddingLeft() : c.getTop() - lp.topMargin - getPaddingTop();
            scrollTo(h ? start - layout.pendingOffset : 0, h ? 0 : start - layout.pendingOffset);
        } else {
            scrollTo(getScrollX(), getScrollY());
        }
        if (layout != null) layout.pendingPosition = -1;
        dispatchScrolled(0, 0);
    }

    /** Keeps the scroll position inside the items' extent. */
    @Override
    public void scrollTo(int x, int y) {
        // AndroidX ignores scrollTo and only logs a warning; here it really scrolls, clamped
        // between 0 and the computed maximum.
        boolean h = horizontal();
        int max = Math.max(0, extent - (h ? getWidth() : getHeight()));
        super.scrollTo(h ? Math.max(0, Math.min(x, max)) : 0, h ? 0 : Math.max(0, Math.min(y, max)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        dispatchScrolled(l - oldl, t - oldt);
    }

    private void dispatchScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return drag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        drag(e);
        return true;
    }

    /** Scrolls with a drag along the orientation once it passes the touch slop; snaps on release if asked to. */
    private boolean drag(MotionEvent e) {
        boolean h = horizontal();
        float p = h ? e.getX() : e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last = p;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(p - last) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    last = p;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int d = (int) (last - p);
                    last -= d;
                    scrollBy(h ? d : 0, h ? 0 : d);
                }
                break;
            // Release only snaps; unlike AndroidX there is no fling from the drag's velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && snapHelper != null) snapHelper.snap(this);
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // AndroidX converts to RecyclerView.LayoutParams; this gives plain MarginLayoutParams.
        return new MarginLayoutParams(p);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) recyclerView.changed();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        int orientation = VERTICAL;
        int pendingPosition = -1;
        int pendingOffset;

        public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
            // AndroidX leaves this hook empty; here it makes the view recreate all items on its
            // next layout.
            recyclerView.changed();
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemAnimator {
    }
}
