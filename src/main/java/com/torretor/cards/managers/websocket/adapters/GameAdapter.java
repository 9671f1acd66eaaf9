/*
 * Moshi adapter registered for Game; reading passes the JsonReader, positioned at the Game value,
 * straight to the Game constructor.
 */
package com.torretor.cards.managers.websocket.adapters;

import com.torretor.cards.model.game.Game;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

public class GameAdapter extends JsonAdapter<Game> {


    @Override
    public Game fromJson(JsonReader reader) throws IOException {
        return new Game(reader);
    }

    @Override
    public void toJson(JsonWriter writer, Game value) throws IOException {

    }
}
