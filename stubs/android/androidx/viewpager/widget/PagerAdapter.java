// Stand-in for androidx.viewpager.widget.PagerAdapter (AndroidX viewpager).
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // AndroidX throws here unless overridden; this removes a View item instead.
        if (object instanceof View) container.removeView((View) object);
    }
}
