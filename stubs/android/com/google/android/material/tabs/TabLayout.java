// Stand-in for com.google.android.material.tabs.TabLayout (Material): one clickable text tab per pager page.
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TabLayout extends HorizontalScrollView {
    private final LinearLayout tabs;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // Tabs are built once; Material also follows later page and adapter changes.
        tabs.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            int page = i;
            tab.setOnClickListener(v -> select(viewPager, page));
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(viewPager, viewPager.getCurrentItem());
    }

    private void select(ViewPager viewPager, int page) {
        viewPager.setCurrentItem(page);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setSelected(i == page);
            // Unselected tabs fade instead of showing Material's indicator line.
            tab.setAlpha(i == page ? 1f : 0.6f);
        }
    }
}
