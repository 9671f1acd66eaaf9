/*
 * Offers a sendMessage entry point whose body is empty, so its context, game and message arguments
 * are ignored.
 */
package com.torretor.cards.managers.message;

import android.content.Context;

import com.torretor.cards.model.game.Game;

public class MessageHandler {
    public void sendMessage(Context context, Game currentGame, String message) {
    }
}
