/*
 * Error payload naming only a game id, read under key g through getGid.
 */
package com.torretor.cards.managers.websocket.events;

import com.squareup.moshi.Json;

public class GameErrorEvent {
    @Json(name = "g")
    long gid;

    public GameErrorEvent(long gid) {
        this.gid = gid;
    }

    public long getGid() {
        return gid;
    }
}
