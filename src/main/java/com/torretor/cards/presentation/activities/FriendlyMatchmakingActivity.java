/*
 * Shows a waiting screen for a friendly match: a random avatar changes every second while, one
 * second after creation, a game request built from a new deck of the chosen game type is sent. One
 * main-thread handler carries both the avatar loop and the delayed request, so clearing its
 * callbacks stops both. When a game comes back, the screen shows a check mark, blocks leaving for
 * one second, then opens the chat screen. On failure it shows an error, and the back button closes
 * the screen.
 */
package com.torretor.cards.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretor.cards.R;
import com.torretor.cards.managers.net.game.CreateGameDataTask;
import com.torretor.cards.managers.net.user.GetLeagueDataTask;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.game.GameType;

import java.util.Random;

public class FriendlyMatchmakingActivity extends ImmersiveActivity {

    private TextView descriptionView;
    private Button backButton;
    private ImageView profileImage;
    private Handler handler;
    private Random random;
    /**
     * Set only by showSuccess; once true, back presses are ignored and onStop no longer finishes
     * the screen.
     */
    private boolean isTransitioning;
    private GameType gameType;
    private Runnable profileSwitcher;

    /**
     * The game type travels as its string form under the "GAME_TYPE" key, which onCreate parses
     * back with GameType.fromString.
     */
    public static Intent createIntent(Context context, GameType gameType) {
        Intent intent = new Intent(context, FriendlyMatchmakingActivity.class);
        intent.putExtra("GAME_TYPE", gameType.toString());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchmaking);

        gameType = GameType.fromString(getIntent().getStringExtra("GAME_TYPE"));

        descriptionView = findViewById(R.id.descriptionText);
        descriptionView.setText(R.string.message_matchmaking_friendly_wait);
        profileImage = findViewById(R.id.profile_image);
        backButton = findViewById(R.id.backButton);

        backButton.setOnClickListener(v -> {
            if (isTransitioning) return;

            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        random = new Random();
        // Each run picks one of the 24 avatars at random and reposts itself after 1000 ms, so the
        // image changes about once a second until the handler's callbacks are cleared.
        profileSwitcher = () -> {
            int[] avatars = {
                    R.drawable.avatar1, R.drawable.avatar2, R.drawable.avatar3, R.drawable.avatar4,
                    R.drawable.avatar5, R.drawable.avatar6, R.drawable.avatar7, R.drawable.avatar8,
                    R.drawable.avatar9, R.drawable.avatar10, R.drawable.avatar11, R.drawable.avatar12,
                    R.drawable.avatar13, R.drawable.avatar14, R.drawable.avatar15, R.drawable.avatar16,
                    R.drawable.avatar17, R.drawable.avatar18, R.drawable.avatar19, R.drawable.avatar20,
                    R.drawable.avatar21, R.drawable.avatar22, R.drawable.avatar23, R.drawable.avatar24
            };
            int idx = random.nextInt(avatars.length);
            profileImage.setImageResource(avatars[idx]);
            handler.postDelayed(profileSwitcher, 1000);
        };

        // The handler must be assigned before this first post, because the loop reads the field
        // each time it reposts.
        handler = new Handler(Looper.getMainLooper());
        handler.post(profileSwitcher);
        // The request is posted on the same handler, so clearing its callbacks before this second
        // passes also cancels the request.
        handler.postDelayed(this::createGame, 1000);
    }

    @Override
    public void onBackPressed() {
        // Ignored during the success pause, as the back button is, so the chat screen still opens.
        if (isTransitioning) return;
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen without a pending transition ends it and its avatar loop and pending
        // game request, so a backgrounded wait never resumes; while the switch to the chat screen
        // is under way, finishing is left to the delayed task.
        if (!isTransitioning) {
            finish();
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends the creation request with the cached league id and two values each drawn from 0 to 3;
     * the callback shows success only when a non-null game comes back.
     */
    private void createGame() {
        // A new deck of the chosen game type, turned into a string, is the request payload.
        String data = (new Deck(gameType, true)).toString();
        int playerLeagueId = GetLeagueDataTask.getCachedLeagueId();
        (new CreateGameDataTask(this, (game, status) -> {
            // A screen already left opens no chat screen.
            if (isFinishing()) return;
            if (game != null)
                showSuccess(game);
            else
                showError();
        }, data, (new Random()).nextInt(4), (new Random()).nextInt(4), true, gameType.toString(), playerLeagueId)).execute();
    }

    private void showError() {
        // Stopping the loop keeps the error image from being replaced a second later;
        // isTransitioning stays false, so the relabelled button still closes the screen.
        handler.removeCallbacksAndMessages(null);
        descriptionView.setText(R.string.message_error_server_unavailable);
        backButton.setText(R.string.dialog_btn_ok);
        profileImage.setImageResource(R.drawable.error);
    }

    private void showSuccess(Game game) {
        handler.removeCallbacksAndMessages(null);
        descriptionView.setText(R.string.message_matchmaking_created);
        profileImage.setImageResource(R.drawable.check);

        // The disabled button and the flag together keep the user from leaving during the
        // one-second pause before the chat screen opens.
        backButton.setEnabled(false);
        isTransitioning = true;
        handler.postDelayed(() -> {
            startActivity(ChatActivity.createIntent(this, game, null, false));
            // Passing 0, 0 opens the chat screen with no animation, and finishing removes this
            // screen from the back stack.
            overridePendingTransition(0, 0);
            finish();
        }, 1000);
    }
}
