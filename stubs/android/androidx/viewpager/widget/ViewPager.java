// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX viewpager): pages side by side, the current one on screen; no swiping.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * All pages are instantiated at once, while AndroidX keeps only those within the offscreen limit.
 */
public class ViewPager extends ViewGroup {
    private PagerAdapter adapter;
    private Object[] items = new Object[0];
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        for (int i = 0; i < items.length; i++) this.adapter.destroyItem(this, i, items[i]);
        this.adapter = adapter;
        current = 0;
        items = new Object[adapter == null ? 0 : adapter.getCount()];
        for (int i = 0; i < items.length; i++) items[i] = adapter.instantiateItem(this, i);
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        // Stored unclamped and without scrolling; AndroidX clamps it to the adapter's range.
        current = item;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec), h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    // Page i sits at (i - current) widths from the left, so only the current page is on screen.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int c = 0; c < getChildCount(); c++) {
            View child = getChildAt(c);
            int page = -1;
            for (int i = 0; i < items.length; i++) if (adapter.isViewFromObject(child, items[i])) page = i;
            int x = (page - current) * (r - l);
            child.layout(x, 0, x + r - l, b - t);
        }
    }
}
