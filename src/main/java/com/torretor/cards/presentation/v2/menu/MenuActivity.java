/*
 * Runs the main menu: a two-page tabbed ViewPager, with the avatar page first and the game page
 * second, below a header built from the local player. updateHeader reads the player and diamond
 * count and builds a HomeHeaderModel with three click handlers. It then has HomeHeaderPresenter
 * fill the header view already in the layout. The header is rebuilt on every resume, when the
 * avatar page reports a change, and after the shop dialog's view is destroyed.
 */
package com.torretor.cards.presentation.v2.menu;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.player.Player;
import com.torretor.cards.model.shop.Avatar;
import com.torretor.cards.model.shop.Diamond;
import com.torretor.cards.presentation.activities.ImmersiveActivity;
import com.torretor.cards.presentation.activities.LeagueRankingActivity;
import com.torretor.cards.presentation.activities.ProfileActivity;
import com.torretor.cards.presentation.fragments.ProfileAvatarFragment;
import com.torretor.cards.presentation.fragments.dialogs.ShopDialogFragment;
import com.torretor.cards.presentation.model.HomeHeaderModel;
import com.torretor.cards.presentation.presenter.HomeHeaderPresenter;
import com.google.android.material.tabs.TabLayout;

public class MenuActivity extends ImmersiveActivity implements ProfileAvatarFragment.OnProfileAvatarChangedListener {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state; the other stays started.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives the avatar page and any other position the game page, which
                // with a count of 2 means position 1 only.
                if (position == 0)
                    return new ProfileAvatarFragment();
                return new MenuGameFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Links tabs and pager so selecting a tab changes the page and swiping changes the
        // selected tab.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up name, rank or diamond changes made while another
        // screen was on top.
        updateHeader();
    }

    private void updateHeader() {
        Player localPlayer = LocalPlayer.get();
        // Following HomeHeaderModel's order, the right text is the diamond count, the middle the
        // display name and the left the rank, with both numbers formatted by LanguageManager;
        // listeners then go left, middle, right.
        HomeHeaderModel headerModel = new HomeHeaderModel(
                LanguageManager.getNumber(this, Diamond.get()),
                localPlayer.getDisplayName(),
                LanguageManager.getNumber(this, localPlayer.getRank()),
                localPlayer.getAvatarResourceId(),
                view -> {
                    // When the local player's uid is 0, the click does nothing and no ranking
                    // screen opens.
                    if (LocalPlayer.get().getUid() == 0)
                        return;
                    /**
                     * Start the league rank activity
                     */
                    Intent leagueRanksIntent = new Intent(MenuActivity.this, LeagueRankingActivity.class);
                    startActivity(leagueRanksIntent);
                },
                view -> {
                    /**
                     * Open profile activity
                     */
                    Intent profileIntent = new Intent(MenuActivity.this, ProfileActivity.class);
                    startActivity(profileIntent);
                    // Replaces the default activity transition with a fade in and fade out.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                },
                view -> {
                    /**
                     * open shop dialog fragment
                     */
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Each click creates a new dialog instance and registers a new callback for
                    // it.
                    ShopDialogFragment shopDialogFragment = new ShopDialogFragment();
                    shopDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyAppTheme_NoActionBar);
                    shopDialogFragment.show(fragmentManager, "ShopDialogFragment");
                    // Refreshes the header once the shop's view is destroyed, so purchases show at
                    // once, and then unregisters; false means child fragments are not watched.
                    fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                            super.onFragmentViewDestroyed(fm, f);
                            // The callback sees every top-level fragment of this manager, so it
                            // acts only on the instance created for this click.
                            if (f != shopDialogFragment) return;
                            updateHeader();
                            fm.unregisterFragmentLifecycleCallbacks(this);
                        }
                    }, false);

                }
        );
        // The presenter fills the header already in menu_container rather than inflating a new one
        // through getView.
        new HomeHeaderPresenter(this).populate(findViewById(R.id.home_header), headerModel);
    }

    @Override
    public void onProfileAvatarChanged(Avatar avatar) {
        // Refreshing here shows the newly chosen avatar in the header at once.
        updateHeader();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
