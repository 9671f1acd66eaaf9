/*
 * Outgoing request payload pairing a game id with a seat number.
 */
package com.torretor.cards.managers.websocket.events;

import com.squareup.moshi.Json;

public class ObserveGameEvent {
    @Json(name = "g")
    public long gid;
    @Json(name = "s")
    public int seat;

}
