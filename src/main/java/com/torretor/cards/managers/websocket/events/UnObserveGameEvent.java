/*
 * Same game id and seat shape as ObserveGameEvent, under keys g and s.
 */
package com.torretor.cards.managers.websocket.events;

import com.squareup.moshi.Json;

public class UnObserveGameEvent {
    @Json(name = "g")
    public long gid;
    @Json(name = "s")
    public int seat;

}
