/*
 * Asks the server to place the local player in an open game within a league range and game type,
 * then parses the reply into a Game. Along with the player's uid, name and avatar id, it sends the
 * seat stored locally under LAST_MULTI_SEAT, which defaults to 0 when nothing is stored. That
 * stored seat is read when execute() builds the URL.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.player.LocalPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a random game from the server
 */

public class JoinRandomGameDataTask extends AbstractDataTask<Game> {

    private int minLeague;
    private int maxLeague;

    private String gameType;

    public JoinRandomGameDataTask(Context context, OnDownloadListener<Game> listener, int minLeague, int maxLeague, String gameType) {
        super(context, listener);
        this.minLeague = minLeague;
        this.maxLeague = maxLeague;
        this.gameType = gameType;
    }

    @Override
    protected Game process(String string) {
        if (string == null) return null; //=== RETURN ===//
        try {
            // Unparseable text gives null without printing anything, and the listener sees it with
            // status 200.
            JSONObject jsonObject = new JSONObject(string);
            return new Game(jsonObject);

        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected String getURLString() {
        Uri.Builder uriBuilder = this.getBuilder();
        // minLeague and maxLeague are sent as given; nothing here orders or bounds them.
        uriBuilder.appendPath("g")
                .appendPath("jr")
                .appendQueryParameter("u", LocalPlayer.get().getUid() + "")
                .appendQueryParameter("n", LocalPlayer.get().getDisplayName() + "")
                .appendQueryParameter("a", LocalPlayer.get().getAvatarId() + "")
                .appendQueryParameter("minL", "" + minLeague)
                .appendQueryParameter("maxL", "" + maxLeague)
                .appendQueryParameter("ty", this.gameType)
                .appendQueryParameter("ps", "" + LocalStore.getInteger("LAST_MULTI_SEAT", 0));

        return uriBuilder.build().toString();
    }
}
