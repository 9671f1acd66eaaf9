/*
 * Builds a grid from every unlocked avatar, followed by one shop cell that opens
 * ShopDialogFragment. Tapping an avatar stores its id on LocalPlayer, saves it, calls
 * LocalPlayer.updateUser and tells the hosting activity. Cells are square and sized from the
 * display width. The host activity is cast to OnProfileAvatarChangedListener, so it must implement
 * that interface.
 */
package com.torretor.cards.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torretor.cards.R;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.shop.Avatar;
import com.torretor.cards.presentation.fragments.dialogs.ShopDialogFragment;
import com.torretor.cards.presentation.views.ProfileView;

import java.util.ArrayList;

public class ProfileAvatarFragment extends Fragment {

    public interface OnProfileAvatarChangedListener {
        void onProfileAvatarChanged(Avatar avatar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_profile_avatar, container, false);
        GridLayout gridLayout = contentView.findViewById(R.id.fragment_profile_avatar_grid);
        gridLayout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);

        // Fallback width in pixels, used only when the fragment has no activity yet.
        int width = 300;
        if (getActivity() != null) {
            width = getActivity().getResources().getDisplayMetrics().widthPixels;
        }

        Avatar[] avatars = Avatar.getAll();
        ArrayList<Avatar> unlockedAvatars = new ArrayList<>();
        for (Avatar avatar: avatars) {
            if (avatar.isUnlocked()) {
                unlockedAvatars.add(avatar);
            }
        }

        // With exactly six avatars the grid is 3x3: two rows of avatars and a third for the shop
        // cell. Any other count gets 3x8, room for up to 23 avatars plus the shop cell.
        if (unlockedAvatars.size() == 6) {
            gridLayout.setColumnCount(3);
            gridLayout.setRowCount(3);
        } else {
            gridLayout.setColumnCount(3);
            gridLayout.setRowCount(8);
        }

        // k is the row-major cell index. Only cells up to k == unlockedAvatars.size() are filled:
        // with 6 avatars, k 0–5 are avatars, k 6 is the shop, and k 7 and 8 stay empty.
        for (int i = 0; i < gridLayout.getRowCount(); i++) {
            for (int j = 0; j < gridLayout.getColumnCount(); j++) {
                int k = gridLayout.getColumnCount() * i + j;
                if (k <= unlockedAvatars.size()) {
                    ProfileView profileView;
                    if (k == unlockedAvatars.size()) {
                        // This is the trailing shop cell, shown with the chip_colored image.
                        profileView = new ProfileView(getActivity(), R.drawable.chip_colored, "");
                        profileView.setOnClickListener(v -> {
                            if (getActivity() == null) {
                                return;
                            }
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ShopDialogFragment fragment = new ShopDialogFragment();
                            fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyAppTheme_NoActionBar);
                            fragment.show(fragmentManager, "ShopDialogFragment");
                        });
                    } else {
                        Avatar avatar = unlockedAvatars.get(k);
                        profileView = new ProfileView(getActivity(), avatar.getResourceId(), "");
                        profileView.setOnClickListener(v -> {
                            LocalPlayer.get().setAvatarId(avatar.getId());
                            LocalPlayer.save();
                            LocalPlayer.updateUser(getContext());

                            // A non-null activity that does not implement the interface makes this
                            // cast throw. The null check only covers a detached fragment.
                            OnProfileAvatarChangedListener listener = (OnProfileAvatarChangedListener) getActivity();
                            if (listener != null) {
                                listener.onProfileAvatarChanged(avatar);
                            }
                        });
                    }
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // Half the screen width is split across 3 columns. For example, 1080 px gives
                    // 540 / 3 = 180 px square cells.
                    params.height = (width / 2) / gridLayout.getColumnCount();
                    params.width = (width / 2) / gridLayout.getColumnCount();

                    // The margin is width/32, capped at 30 px: 720 px gives 22, and 1080 px gives
                    // 33, which is capped to 30.
                    int margin = Math.min(30, width / 32);
                    params.setMargins(margin, margin, margin, margin);
                    profileView.setLayoutParams(params);

                    // When the shop cell would open a new row, such as k = 3 with 3 avatars, an
                    // invisible placeholder fills column 0 so the shop cell sits in the middle
                    // column.
                    if (k == unlockedAvatars.size() && j == 0) {
                        View placeholderView = new View(getContext());
                        placeholderView.setVisibility(View.INVISIBLE);
                        placeholderView.setLayoutParams(params);

                        gridLayout.addView(placeholderView, k);
                        gridLayout.addView(profileView, k+1);
                    } else {
                        gridLayout.addView(profileView, k);
                    }
                }
            }
        }
        return contentView;
    }
}
