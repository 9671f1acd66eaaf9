/*
 * Routes each app launch to the first unfinished setup step. A missing language, an empty display
 * name or an empty avatar id each starts its setup activity and finishes this one, and the early
 * returns make sure only one activity is started. When all three are present,
 * LocalPlayer.updateUser and updateFirebase run before HomeActivity opens.
 */
package com.torretor.cards.presentation.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torretor.cards.model.config.Settings;
import com.torretor.cards.model.player.LocalPlayer;

public class StartActivity extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Forcing English here lets the language check below pass on API 26 and below, so
                // those versions skip the language screen.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O){
                    Settings.setLanguage(this, "en");
                }

                if (Settings.getLanguage(this) == null){
                        Intent languageIntent = new Intent(this, LanguageActivity.class);
                        startActivity(languageIntent);
                        finish();
                        return;
                }

                if (LocalPlayer.get().getDisplayName().length() == 0){
                        Intent nameIntent = new Intent(this, NameActivity.class);
                        startActivity(nameIntent);
                        finish();
                        return;
                }

                if (LocalPlayer.get().getAvatarId().length() == 0){
                        Intent avatarIntent = new Intent(this, AvatarActivity.class);
                        startActivity(avatarIntent);
                        finish();
                        return;
                }

                LocalPlayer.updateUser(getApplicationContext());
                LocalPlayer.updateFirebase(getApplicationContext());
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
        }
}
