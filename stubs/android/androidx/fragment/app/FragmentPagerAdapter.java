// Stand-in for androidx.fragment.app.FragmentPagerAdapter (AndroidX fragment): each page is a fragment added to the pager.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    public static final int BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT = 1;
    private final FragmentManager fm;

    public FragmentPagerAdapter(FragmentManager fm, int behavior) {
        // The behavior is ignored, so every page reaches the manager's state, even RESUMED.
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = getItem(position);
        f.mContainer = container;
        fm.add(f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fm.remove((Fragment) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
