/*
 * Runs profile setup as two fragment steps in one container: ProfileNameFragment first, then
 * ProfileAvatarFragment once the name-changed callback fires. The name step is added without a
 * back stack entry and the avatar step replaces it with one, which is what onBackPressed relies on
 * to step back. After an avatar is picked the screen closes, opening HomeActivity first when it is
 * the root of its task. The context is wrapped with the saved language, or English when none is
 * saved.
 */
package com.torretor.cards.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.torretor.cards.R;
import com.torretor.cards.model.config.Settings;
import com.torretor.cards.model.shop.Avatar;
import com.torretor.cards.presentation.fragments.ProfileAvatarFragment;
import com.torretor.cards.presentation.fragments.ProfileNameFragment;

import java.util.Locale;

public class ProfileActivity extends AppCompatActivity implements ProfileNameFragment.OnProfileNameChangedListener, ProfileAvatarFragment.OnProfileAvatarChangedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.profileNameFragmentPlaceholder, new ProfileNameFragment(), "profileName");
        transaction.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String locale = Settings.getLanguage(newBase);
        // With no saved language, English is used.
        if (locale == null) locale = "en";
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(locale)));
    }

    @Override
    public void onProfileNameChanged(String name) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // This entry lets Back pop the avatar fragment and show the name fragment again.
        transaction.addToBackStack(null);
        transaction.replace(R.id.profileNameFragmentPlaceholder, new ProfileAvatarFragment(), "avatar");
        transaction.commit();
    }

    @Override
    public void onProfileAvatarChanged(Avatar avatar) {
        // As the task root, finishing would leave no screen behind, so HomeActivity is opened
        // first.
        if (isTaskRoot()) {
            Intent mainIntent = new Intent(this, HomeActivity.class);
            startActivity(mainIntent);
        }
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // On the avatar step Back only pops the back stack to the name step; on the name step,
        // the one showing the name input, it closes the screen.
        boolean nameStep = findViewById(R.id.profile_name_input) != null;
        super.onBackPressed();
        if (nameStep) {
            finish();
            overridePendingTransition(0, R.anim.fade_out);
        }
    }
}
