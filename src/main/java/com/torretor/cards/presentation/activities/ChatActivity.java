package com.torretor.cards.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torretor.cards.R;
import com.torretor.cards.managers.websocket.WebSocketManager;
import com.torretor.cards.managers.websocket.events.ChatEvent;
import com.torretor.cards.managers.websocket.events.GameErrorEvent;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.game.GameHistory;
import com.torretor.cards.model.game.GameType;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.shop.Theme;

/**
 * The table between games: the seats of the next game, shown by GameConnectionActivity, and the
 * chat of its players. isFinished tells whether the last match of the history has ended; then
 * only the chat is shown.
 */
public class ChatActivity extends GameConnectionActivity implements WebSocketManager.ServerListener {
    private boolean isFinished;
    private TextView messagesView;
    private EditText textView;

    /**
     * A public game of this type is found or created by the matchmaking screen.
     */
    public static Intent createIntent(Context context, GameType gameType) {
        // This overload never opens this screen; it hands the type to matchmaking.
        return MatchmakingActivity.createIntent(context, gameType);
    }

    public static Intent createIntent(Context context, Game game, GameHistory gameHistory, boolean isFinished) {
        return new Intent(context, ChatActivity.class)
                .putExtra("GAME", game)
                .putExtra("GAME_HISTORY", gameHistory)
                .putExtra("isFinished", isFinished);
    }

    /**
     * Like the overload above, but only the gid is passed, not the game.
     */
    public static Intent createIntent(Context context, long gid, GameHistory gameHistory, boolean isFinished) {
        return new Intent(context, ChatActivity.class)
                .putExtra("GID", gid)
                .putExtra("GAME_HISTORY", gameHistory)
                .putExtra("isFinished", isFinished);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read first, since GameConnectionActivity asks isWaiting while it is created.
        isFinished = getIntent().getBooleanExtra("isFinished", false);
        super.onCreate(savedInstanceState);
        // A finished match chats at its last game; a Quick match no longer observes it.
        if (isFinished) game = GameActivity.lastGame;
        findViewById(R.id.chat_view).setVisibility(View.VISIBLE);
        messagesView = findViewById(R.id.chat_messages);
        messagesView.setTextColor(Theme.get().getTextColor());
        textView = findViewById(R.id.chat_text);
        findViewById(R.id.chat_send).setOnClickListener(v -> {
            // This sends to whatever game the field holds now. After a finished match, that is the
            // game last given by onGameUpdate.
            WebSocketManager.get().sendChat(game, textView.getText().toString(), null);
            textView.setText("");
        });
    }

    @Override
    protected boolean isWaiting() {
        // While the match goes on, the table waits for the next game. Once it has ended, there is
        // nothing to wait for.
        return !isFinished;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebSocketManager.get().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Listening ends when the screen stops, so chat that arrives while it is hidden is never
        // appended.
        WebSocketManager.get().removeListener(this);
    }

    @Override
    public void onGameUpdate(Game game) {
        // After a finished match the table follows its last game while that is still observed; a
        // waiting table polls its own game.
        if (isFinished) {
            this.game = game;
        }
    }

    @Override
    public void onReceivedChat(ChatEvent chat) {
        // Only chat for this game's gid is shown, and nothing is shown until a game is known.
        if (game == null || chat.gid != game.getGid()) {
            return;
        }
        messagesView.append(getSenderName(chat.senderUid) + ": " + chat.message + "\n");
    }

    /**
     * The local player is matched first, then seats 0 to 3. An unknown uid gives an empty name, so
     * its line starts with ": ".
     */
    private String getSenderName(long uid) {
        if (uid == LocalPlayer.get().getUid()) {
            return LocalPlayer.get().getDisplayName();
        }
        for (int i = 0; i < 4; ++i) {
            if (game.getPlayer(i).getUid() == uid) {
                return game.getPlayer(i).getDisplayName();
            }
        }
        return "";
    }

    @Override
    public void onGameError(GameErrorEvent error) {
    }

    @Override
    public void onStatusChange(WebSocketManager.ConnectionStatus status) {
    }
}
