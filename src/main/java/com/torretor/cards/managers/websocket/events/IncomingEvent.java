/*
 * Envelope for server messages; slots missing from the JSON stay null, so callers test which one
 * is set.
 */
package com.torretor.cards.managers.websocket.events;

import com.torretor.cards.model.game.Game;
import com.squareup.moshi.Json;

public class IncomingEvent {
    @Json(name = "g")
    public Game game;
    @Json(name = "c")
    public ChatEvent chatEvent;
    @Json(name = "e")
    public GameErrorEvent gameErrorEvent;
}
