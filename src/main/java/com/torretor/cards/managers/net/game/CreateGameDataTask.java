/*
 * Asks the server to create a game and parses the JSON object it returns into a Game for the
 * listener. The constructor captures the deal string, first and local seat indexes, privacy,
 * league and game type. getURLString sends these as query parameters alongside the local player's
 * uid, display name and avatar id.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.player.LocalPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a game on the server
 */

public class CreateGameDataTask extends AbstractDataTask<Game> {

    private String cardString;
    private int firstPlayerIndex;
    private int localPlayerIndex;
    private int status;
    private boolean isPrivate;

    private int league;
    private String type;

    public CreateGameDataTask(Context context, OnDownloadListener<Game> listener, String cardString, int firstPlayerIndex, int localPlayerIndex, boolean isPrivate, String type, int league) {
        super(context, listener);
        this.cardString = cardString;
        this.firstPlayerIndex = firstPlayerIndex;
        this.localPlayerIndex = localPlayerIndex;
        // Status is derived from privacy: a private game is sent with t=3 and a public one with
        // t=0, while p carries the same boolean as 1 or 0.
        this.status = isPrivate ? 3 : 0;
        this.isPrivate = isPrivate;
        this.type = type;

        this.league = league;
    }

    @Override
    protected Game process(String string) {
        if (string == null) return null; //=== RETURN ===//
        try {
            // A parse failure is printed and falls through to return null, so the listener sees
            // null with status 200.
            JSONObject jsonObject = new JSONObject(string);
            return new Game(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null; //=== RETURN ===//
    }

    @Override
    protected String getURLString() {
        Uri.Builder uriBuilder = this.getBuilder();
        // LocalPlayer is read when execute() builds the URL, not at construction, so profile
        // changes made in between are the ones sent.
        uriBuilder.appendPath("g")
                .appendPath("a")
                .appendQueryParameter("u", "" + LocalPlayer.get().getUid())
                .appendQueryParameter("n", LocalPlayer.get().getDisplayName())
                .appendQueryParameter("a", LocalPlayer.get().getAvatarId())
                .appendQueryParameter("c", cardString)
                .appendQueryParameter("f", "" + firstPlayerIndex)
                .appendQueryParameter("s", "" + localPlayerIndex)
                .appendQueryParameter("t", "" + status)
                .appendQueryParameter("p", isPrivate ? "1" : "0")
                .appendQueryParameter("l", "" + league)
                .appendQueryParameter("ty", type);

        return uriBuilder.build().toString();
    }

}
