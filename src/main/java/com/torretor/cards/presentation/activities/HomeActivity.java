/*
 * Serves as the main menu: each button either opens another screen, shares text through the system
 * chooser, shows a bug-report dialog or opens a Telegram group link. The single-player and
 * multiplayer buttons first route through the tutorial until a stored flag records that it has
 * been shown. The language captured in onCreate is compared on every onResume; a change restarts
 * this activity so its strings are inflated again, otherwise the header is refreshed from the
 * local player and diamond count. Each resume also starts lobby music, closes any open WebSocket
 * connection and hides the loading overlay.
 */
package com.torretor.cards.presentation.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.managers.TutorialManager;
import com.torretor.cards.managers.sound.MusicManager;
import com.torretor.cards.managers.websocket.WebSocketManager;
import com.torretor.cards.model.config.ServerConfig;
import com.torretor.cards.model.config.Settings;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.player.Player;
import com.torretor.cards.model.shop.Diamond;
import com.torretor.cards.presentation.fragments.dialogs.AlertDialogFragment;

import java.util.ArrayList;

public class HomeActivity extends ImmersiveActivity {
    TextView profileName;
    ImageButton profileImage;
    TextView profileChips;

    /**
     * Language in effect when this instance was created; onResume restarts the activity when the
     * stored setting no longer matches it. The restarted instance captures the new value in its
     * own onCreate, so the restart happens once per change rather than looping.
     */
    String lastLanguage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        profileImage = findViewById(R.id.profile_image_button);
        profileName = findViewById(R.id.profile_name);
        profileChips = findViewById(R.id.profile_chip);

        findViewById(R.id.singlePlayerButton).setOnClickListener((view) -> {
            // The first tap on either game button shows the tutorial instead of the game;
            // showTutorial sets the flag, so the next tap opens the game screen.
            if(shouldShowTutorial()) {
                showTutorial();
            } else {
                startActivity(new Intent(this, SinglePlayerListActivity.class));
            }
        });
        findViewById(R.id.multiplayerButton).setOnClickListener((view) -> {
            if(shouldShowTutorial()) {
                showTutorial();
            } else {
                startActivity(new Intent(this, MultiPlayerLoadingActivity.class));
            }
        });

        findViewById(R.id.shareButton).setOnClickListener((view) -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            String text = getString(R.string.share_text);
            String subject = getString(R.string.share_subject);

            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.setType("text/plain");

            startActivity(Intent.createChooser(intent, getResources().getText(R.string.dialog_share_title)));
        });
        findViewById(R.id.guideButton).setOnClickListener((v) -> {
            showTutorial();
        });
        findViewById(R.id.settingsButton).setOnClickListener((v) -> {
            startActivity(new Intent(this, SettingsActivity.class));
        });
        findViewById(R.id.bug_button).setOnClickListener((v) -> {
            FragmentManager fm = getSupportFragmentManager();
            final String text = getString(R.string.message_report_bug_alert);
            new AlertDialogFragment().setIcon(R.drawable.ic_bug).setTitle(text).show(fm, "bugDialog");
        });
        findViewById(R.id.telegramButton).setOnClickListener(v -> {
            // If no installed app handles the tg scheme, startActivity throws and the error is
            // only logged, leaving the user on this screen.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("tg://resolve?domain="+getString(R.string.telegram_group_name))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        lastLanguage = Settings.getLanguage(this);

        fetchConfig();
    }


    private boolean shouldShowTutorial() {
        return !LocalStore.getBoolean("SHOWN_TUTORIAL_KEY", false);
    }

    private void showTutorial() {
        // The flag is written before launching, so a tutorial closed early is still not shown
        // again automatically; the guide button can still open it on demand.
        LocalStore.put("SHOWN_TUTORIAL_KEY", true);
        ArrayList<TutorialActivity.TutorialModel> screens = TutorialManager.createTutorialScreens();
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra(TutorialActivity.SCREENS_KEY, screens);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();

        MusicManager.getInstance().start(getApplicationContext(), MusicManager.Song.Lobby);

        WebSocketManager.get().disconnect();
        if(lastLanguage != null && !lastLanguage.equals(Settings.getLanguage(this))) {
            // Relaunching with the same intent and finishing this instance rebuilds the whole
            // screen under the new language.
            startActivity(getIntent());
            finish();
        } else {
            updateHeader();
        }
        LocalStore.getLong("LAST_MULTI_GID");
        LocalStore.getInteger("LAST_MULTI_SEAT");

        findViewById(R.id.loadingOverlay).setVisibility(View.GONE);
    }


    /**
     * Reads the local player and the diamond total fresh on each resume, so changes made on other
     * screens show once the user comes back. The avatar click listener is replaced on each call
     * rather than stacked.
     */
    private void updateHeader() {
       Player loginPlayer = LocalPlayer.get();

       profileName.setText(loginPlayer.getDisplayName());
       profileImage.setImageResource((loginPlayer.getAvatarResourceId()));

        profileImage.setOnClickListener(view -> {
            startActivity(new Intent(this, ProfileActivity2.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        profileChips.setText(LanguageManager.getNumber(this, Diamond.get()));
    }







    private void fetchConfig() {
        ServerConfig.getInstance().fetchConfig(this);
    }
}
