/*
 * Builds a three-column grid of the avatars the player has unlocked, followed by one shop button
 * that opens the shop dialog. Tapping an avatar stores its id on the local player, saves the
 * player, starts StartActivity and closes this screen. Cells are visited row by row with index i =
 * 3 * r + c: indices below the number of unlocked avatars n hold avatars, index n holds the shop
 * button, and higher indices are skipped. A spacer shifts the shop button one cell to the right
 * when it would start a new row.
 */
package com.torretor.cards.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torretor.cards.R;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.shop.Avatar;
import com.torretor.cards.presentation.fragments.dialogs.ShopDialogFragment;
import com.torretor.cards.presentation.views.ProfileView;

import java.util.ArrayList;

public class AvatarActivity extends ImmersiveActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_profile_avatar);
        GridLayout layout = findViewById(R.id.fragment_profile_avatar_grid);

        layout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        Avatar[] all = Avatar.getAll();
        ArrayList<Avatar> available = new ArrayList<Avatar>();

        // Only unlocked avatars are offered, and they keep the order returned by Avatar.getAll.
        for (Avatar avatar : all) {
            if (avatar.isUnlocked()) {
                available.add(avatar);
            }
        }

        // With exactly six avatars the grid is 3x3: two rows of avatars and a third for the shop
        // button.
        if (available.size() == 6) { // 3 rows and 3 columns
            layout.setColumnCount(3);
            layout.setRowCount(3);
        } else {
            layout.setColumnCount(3);
            // Eight rows of three give 24 cells. With n = 4, cells 0 to 3 are avatars, 4 is the
            // shop button and 5 to 23 stay empty.
            layout.setRowCount(8);
        }

        for (int r = 0; r < layout.getRowCount(); r++) {
            for (int c = 0; c < layout.getColumnCount(); c++) {
                int i = layout.getColumnCount() * r + c;
                // Allows i to equal available.size() so that one cell beyond the avatars is
                // reserved for the shop button.
                if (i <= available.size()) {

                    ProfileView button;

                    if (i == available.size()) {
                        button = new ProfileView(this, R.drawable.chip_colored, "");
                        button.setOnClickListener(v -> {
                            FragmentManager fm = getSupportFragmentManager();
                            ShopDialogFragment shopDlg = new ShopDialogFragment();
                            // STYLE_NO_FRAME shows the dialog without the standard frame, using
                            // the app's no-action-bar theme.
                            shopDlg.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyAppTheme_NoActionBar);
                            shopDlg.show(fm, "ShopDialogFragment");
                        });
                    } else {
                        // Each iteration declares its own avatar, so each click listener keeps the
                        // avatar of its own cell.
                        Avatar avatar = available.get(i);
                        button = new ProfileView(this, avatar.getResourceId(), "");
                        button.setOnClickListener(v -> {
                            LocalPlayer.get().setAvatarId(avatar.getId());
                            LocalPlayer.save();
                            startActivity(new Intent(this, StartActivity.class));
                            finish();
                        });
                    }

                    // Every cell gets a new params object, so each view's size and margins are
                    // independent.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.height = (int) getResources().getDimension(R.dimen.avatar_large_size);
                    params.width = (int) getResources().getDimension(R.dimen.avatar_large_size);
                    int margin = (int) getResources().getDimension(R.dimen.avatar_grid_margin);
                    params.setMargins(margin, margin, margin, margin);
                    button.setLayoutParams(params);

                    // a shop button starting a new row is shifted one cell right by an invisible spacer
                    if (i == available.size() && c == 0) {
                        // The spacer reuses the button's params, so it takes up one full
                        // avatar-sized cell while staying invisible.
                        View placeholder = new View(this);
                        placeholder.setVisibility(View.INVISIBLE);
                        placeholder.setLayoutParams(params);
                        layout.addView(placeholder, i);
                        // Adding the spacer at i and the button at i + 1 places the shop button in
                        // the middle column. With n = 3, the spacer goes to index 3 and the button
                        // to index 4.
                        i++;
                        layout.addView(button, i);
                    } else {
                        // Cells are added in visiting order, so i is also the next child index in
                        // the grid.
                        layout.addView(button, i);
                    }
                }
            }
        }
    }
}
