/*
 * A single profile screen for changing the display name and the avatar. Each onResume rebuilds
 * both: a name field that validates and saves on the keyboard action, and a grid of unlocked
 * avatars followed by a plus tile that opens the shop dialog. Choosing an avatar saves it and
 * rebuilds the grid. Closing the shop dialog also rebuilds the grid, so avatars unlocked there
 * appear.
 */
package com.torretor.cards.presentation.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torretor.cards.R;
import com.torretor.cards.model.config.Settings;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.shop.Avatar;
import com.torretor.cards.presentation.fragments.dialogs.ShopDialogFragment;
import com.torretor.cards.presentation.views.ProfileView;

import java.util.ArrayList;
import java.util.Locale;

public class ProfileActivity2 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile2);

        findViewById(R.id.backButton).setOnClickListener((v) -> {
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so the name and the unlocked avatars reflect changes made
        // elsewhere.
        inflateUser();
        inflateAvatars();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String locale = Settings.getLanguage(newBase);
        if (locale == null) locale = "en";
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(locale)));
    }

    private void inflateUser() {
        EditText editText = findViewById(R.id.profile_name_input);
        editText.setText(LocalPlayer.get().getDisplayName());

        editText.setSelection(editText.getText().length());
        // Same rules as NameActivity: the trimmed name needs at least 3 characters and no single
        // quote, double quote, semicolon or comma. A valid name is saved at once and the screen
        // stays open, and returning false lets the default action run in every case.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            String name = editText.getText().toString().trim();
            if (name.length() < 3) {
                editText.setError(getResources().getString(R.string.message_error_name_short));
                return false;
            }
            if (name.contains("'") || name.contains("\"") || name.contains(";") || name.contains(",")) {
                editText.setError(getResources().getString(R.string.message_error_name_invalid_char));
                return false;
            }
            LocalPlayer.get().setDisplayName(name);
            LocalPlayer.save();
            editText.setError(null);
            return false;
        });
    }

    private void inflateAvatars() {
        GridLayout grid = findViewById(R.id.fragment_profile_avatar_grid);
        grid.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        // Cleared first because this runs on every resume and after each change; otherwise tiles
        // would pile up.
        grid.removeAllViews();
        final int totalWidth = getResources().getDisplayMetrics().widthPixels;
        // The tile whose drawable matches this id is drawn as the selected one.
        int selectedAvatarRId = LocalPlayer.get().getAvatarResourceId();
        Avatar[] avatars = Avatar.getAll();

        ArrayList<Avatar> avatarList = new ArrayList<>();
        for (Avatar avatar : avatars) {
            if (avatar.isUnlocked()) {
                avatarList.add(avatar);
            }
        }

        // Six unlocked avatars and the plus tile fit a 3x3 grid, otherwise use 3x8.
        if (avatarList.size() == 6) {
            grid.setColumnCount(3);
            grid.setRowCount(3);
        } else {
            grid.setColumnCount(3);
            grid.setRowCount(8);
        }

        // Cells are visited row by row with idx = row * 3 + column. Indexes below the avatar count
        // are avatars, the index equal to it is the plus tile, and higher ones are skipped.
        // Example: 4 unlocked avatars in the 3x8 grid give avatars at 0–3 and the plus tile at 4.
        for (int i = 0; i < grid.getRowCount(); i++) {
            for (int j = 0; j < grid.getColumnCount(); j++) {
                int idx = i * grid.getColumnCount() + j;
                if (idx > avatarList.size()) {
                    continue;
                }

                ProfileView profileView;
                if (idx == avatarList.size()) {
                    profileView = new ProfileView(this, R.drawable.plus, "");
                    profileView.setOnClickListener(v -> {
                        FragmentManager fm = getSupportFragmentManager();
                        ShopDialogFragment shopDialogFragment = new ShopDialogFragment();
                        shopDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyAppTheme_NoActionBar);

                        shopDialogFragment.show(fm, "ShopDialogFragment");
                        // Registered on each click. It ignores other fragments and, once this
                        // dialog's view is destroyed, rebuilds the grid and unregisters itself.
                        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                                super.onFragmentViewDestroyed(fm, f);
                                if (f != shopDialogFragment) return;
                                inflateAvatars();
                                fm.unregisterFragmentLifecycleCallbacks(this);
                            }
                        }, false);
                    });
                    profileView.setBorderWidth(5);
                    profileView.setBorderColor(Color.WHITE);
                } else {
                    final Avatar avatar = avatarList.get(idx);
                    profileView = new ProfileView(this, avatar.getResourceId(), "");
                    profileView.setOnClickListener(v -> {
                        // Saves the choice locally, sends it through LocalPlayer.updateUser, and
                        // rebuilds the grid so the selection border moves.
                        LocalPlayer.get().setAvatarId(avatar.getId());
                        LocalPlayer.save();
                        LocalPlayer.updateUser(this);
                        inflateAvatars();
                    });
                    // The selected tile gets a 10 px white border; the others get a black border
                    // and slight transparency.
                    if (selectedAvatarRId == avatar.getResourceId()) {
                        profileView.setBorderWidth(10);
                        profileView.setBorderColor(Color.WHITE);
                    } else {
                        profileView.setBorderColor(Color.BLACK);
                        profileView.setAlpha(0.9f);
                    }
                }

                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Tiles are square, one column's share of half the screen width, with margins
                // capped at 30 px. On a 1080 px wide screen: 540 / 3 = 180 px per side, and
                // min(30, 540 / 16 = 33) gives 30 px margins.
                final int containerSize = totalWidth / 2;
                params.height = containerSize / grid.getColumnCount(); // make the height equal to width :)
                params.width = containerSize / grid.getColumnCount();
                final int margins = Math.min(30, (totalWidth / 2) / 16);
                params.setMargins(margins, margins, margins, margins);

                profileView.setLayoutParams(params);

                // Example: with 3 avatars the plus tile's idx 3 falls in column 0 of row 1, so the
                // spacer takes index 3 and the tile index 4, the middle of that row.
                if(idx == avatarList.size() && j == 0) {
                    // Skip a column, actually create an empty gap.
                    final View spacerView = new View(this);
                    spacerView.setVisibility(View.INVISIBLE);
                    spacerView.setLayoutParams(params);

                    grid.addView(spacerView, idx);
                    idx++;
                }
                grid.addView(profileView, idx);
            }
        }
    }
}
