/*
 * Envelope for client messages; Moshi leaves null slots out when writing, so only the filled
 * events are sent.
 */
package com.torretor.cards.managers.websocket.events;

import com.squareup.moshi.Json;

public class OutgoingEvent {
    @Json(name = "c")
    public ChatEvent chatEvent;
    @Json(name = "og")
    public ObserveGameEvent observeGameEvent;
    @Json(name = "uog")
    public UnObserveGameEvent unObserveGameEvent;
}
