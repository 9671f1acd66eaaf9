/*
 * Fetches the game list as a JSON array and turns each element into a Game, keeping the order in
 * which the server sent them.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.game.Game;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Retrieves the list of games from the server.
 */
public class GetGamesDataTask extends AbstractDataTask<ArrayList<Game>> {

    public GetGamesDataTask(Context context, OnDownloadListener<ArrayList<Game>> listener) {
        super(context, listener);
    }


    @Override
    protected ArrayList<Game> process(String string) {
        if (string == null) return null; //=== RETURN ===//
        try {
            JSONArray jsonArray = new JSONArray(string);
            // Sized to the array length, since every element becomes exactly one Game.
            ArrayList<Game> games = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Game game = new Game(jsonObject);
                games.add(game);
            }
            return games;

        } catch (Exception e) {
            // Any failure, such as an element that is not an object or a Game constructor
            // exception, discards the whole list and returns null rather than a partial list.
            return null; //=== RETURN ===//
        }
    }

    @Override
    protected String getURLString() {
        Uri.Builder uriBuilder = this.getBuilder();

        // Only the base parameters from getBuilder are sent, so the local uid travels as sender
        // and no other filter is applied.
        uriBuilder.appendPath("g")
                .appendPath("l");

        return uriBuilder.build().toString();
    }

}
