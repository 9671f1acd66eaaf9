/*
 * Shows the game menu page, which holds its own inner ViewPager of two plain inflated layouts
 * under a TabLayout. The adapter inflates one layout per position, adds it to the container and
 * returns that view as the page key. isViewFromObject then matches pages by identity.
 */
package com.torretor.cards.presentation.v2.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torretor.cards.R;
import com.google.android.material.tabs.TabLayout;

public class MenuGameFragment extends Fragment {
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_page_game, container, false);
        mTabLayout = view.findViewById(R.id.game_tab_layout);
        mViewPager = view.findViewById(R.id.game_view_pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are the page index as text, so the tabs read 0 and 1.
                return position + "";
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Page 0 uses menu_page_game, the same layout as this fragment's root, and page 1
                // uses menu_page_league; the count of 2 keeps position inside this array.
                int[] pages = {R.layout.menu_page_game, R.layout.menu_page_league};
                // Uses the inflater passed to onCreateView, captured by the anonymous adapter.
                ViewGroup v = (ViewGroup) inflater.inflate(pages[position], container, false);
                // PagerAdapter does not add pages itself, so the view is added here and returned
                // for isViewFromObject to match.
                container.addView(v);
                return v;
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        return view;
    }


}
