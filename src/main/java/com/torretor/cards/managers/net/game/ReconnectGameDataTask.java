/*
 * Rejoins game gid at a given seat, sending the local player's uid, name and avatar id, and parses
 * the reply into a Game. No getHost override exists here, so the request always goes to the base
 * host. onPostExecute passes the result and response code straight to the listener.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.player.LocalPlayer;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the move sequence that has happened so far for a disconnected game
 */

public class ReconnectGameDataTask extends AbstractDataTask<Game> {

    private long gid;
    private int seat;
    private WeakReference<Context> context;

    public ReconnectGameDataTask(Context context, OnDownloadListener<Game> listener, long gid, int seat) {
        super(context, listener);
        this.gid = gid;
        this.seat = seat;
        this.context = new WeakReference<>(context);
    }

    @Override
    protected Game process(String string) {
        Game game;
        if (string == null) return null; //=== RETURN ===//
        try {
            JSONObject jsonObject = new JSONObject(string);
            game = new Game(jsonObject);

        } catch (JSONException e) {
            // Invalid JSON yields null silently. A non-200 reply also yields null, and
            // responseCode tells the two apart, since a parse failure still carries 200.
            return null; //=== RETURN ===//
        }
        return game;
    }

    @Override
    protected String getURLString() {
        Uri.Builder uriBuilder = this.getBuilder();
        // The seat is the caller's value and is independent of the stored LAST_MULTI_SEAT used for
        // random joins.
        uriBuilder.appendPath("g")
                .appendPath("rc")
                .appendQueryParameter("u", LocalPlayer.get().getUid() + "")
                .appendQueryParameter("n", LocalPlayer.get().getDisplayName() + "")
                .appendQueryParameter("a", LocalPlayer.get().getAvatarId() + "")
                .appendQueryParameter("g", "" + gid)
                .appendQueryParameter("s", "" + seat);

        return uriBuilder.build().toString();
    }

    @Override
    protected void onPostExecute(Game processed) {
        // A null Game from any failure still reaches the listener, along with the code
        // doInBackground recorded, or 0 when no status was read.
        this.listener.onCompletion(processed, this.responseCode);
    }

}
