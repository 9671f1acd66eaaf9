package com.torretor.cards.presentation.activities;

import android.content.Context;
import android.content.Intent;

import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.game.GameHistory;
import com.torretor.cards.model.game.GameType;

/**
 * The table between games: the seats of the next game, shown by GameConnectionActivity. isFinished
 * tells whether the last match of the history has ended.
 */
public class ChatActivity extends GameConnectionActivity {

    /**
     * A public game of this type is found or created by the matchmaking screen.
     */
    public static Intent createIntent(Context context, GameType gameType) {
        return MatchmakingActivity.createIntent(context, gameType);
    }

    public static Intent createIntent(Context context, Game game, GameHistory gameHistory, boolean isFinished) {
        return new Intent(context, ChatActivity.class)
                .putExtra("GAME", game)
                .putExtra("GAME_HISTORY", gameHistory)
                .putExtra("isFinished", isFinished);
    }

    public static Intent createIntent(Context context, long gid, GameHistory gameHistory, boolean isFinished) {
        return new Intent(context, ChatActivity.class)
                .putExtra("GID", gid)
                .putExtra("GAME_HISTORY", gameHistory)
                .putExtra("isFinished", isFinished);
    }
}
