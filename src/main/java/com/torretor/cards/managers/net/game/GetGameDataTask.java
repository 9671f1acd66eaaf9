/*
 * Loads one game by id and parses it into a Game, querying the server under a given subdomain. If
 * the returned game names a different subdomain, onPostExecute fetches it again from that server
 * before anything is reported. The listener is therefore called only with null or with a game
 * whose subdomain matches the one this task used. The follow-up task reuses the same listener and
 * id.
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
 * Gets all the game data, live-games including all moves, local games including all players, cards, history, etc.
 */
public class GetGameDataTask extends AbstractDataTask<Game> {

    private long gid;
    private String subdomain;
    /**
     * Kept weakly so it can seed the follow-up task without holding the context alive.
     */
    private WeakReference<Context> context;

    public GetGameDataTask(Context context, OnDownloadListener<Game> listener, long gid, String subdomain) {
        super(context, listener);
        this.gid = gid;
        this.subdomain = subdomain;
        this.context = new WeakReference<>(context);
    }

    @Override
    protected Game process(String string) {
        if (string == null) {
            return null;
        } //=== RETURN ===//
        Game game;
        try {
            JSONObject jsonObject = new JSONObject(string);
            game = new Game(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            return null; //=== RETURN ===//
        }
        return game;
    }


    @Override
    protected String getHost() {
        if (subdomain != null && subdomain.length() > 0) {
            return this.subdomain + "." + super.getHost();
        }
        return super.getHost();
    }

    @Override
    protected String getURLString() {
        Uri.Builder uriBuilder = this.getBuilder();
        uriBuilder.appendPath("g")
                .appendPath("g")
                .appendQueryParameter("u", LocalPlayer.get().getUid() + "")
                .appendQueryParameter("g", "" + gid)
                .appendQueryParameter("t", "0");

        return uriBuilder.build().toString();
    }

    @Override
    protected void onPostExecute(Game game) {
        if (game != null) {
            // The game's subdomain is the receiver of equals, so a task started with a null
            // subdomain refetches from whichever subdomain the game reports. The chain continues
            // only while the server keeps naming another server.
            if (!game.getSubdomain().equals(this.subdomain)) {
                (new GetGameDataTask(context.get(), this.listener, gid, game.getSubdomain())).execute();
                return;
            }
        }
        this.listener.onCompletion(game, responseCode);
    }
}
