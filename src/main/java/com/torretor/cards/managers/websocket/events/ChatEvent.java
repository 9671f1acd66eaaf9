/*
 * Chat payload used by both envelopes, stored under one-letter JSON keys: game id, sender uid,
 * text, template id and receiver uids.
 */
package com.torretor.cards.managers.websocket.events;

import com.squareup.moshi.Json;

import java.util.List;

public class ChatEvent {
    @Json(name = "g")
    public long gid;
    @Json(name = "s")
    public long senderUid;
    @Json(name = "m")
    public String message;
    @Json(name = "t")
    public String templateId;
    @Json(name = "r")
    public List<Long> receivers;

    public ChatEvent(){}

    /**
     * Note the argument order: receivers come before message and templateId.
     */
    public ChatEvent(long gid, long sender, List<Long> receivers, String message, String templateId) {
        this.gid = gid;
        this.senderUid = sender;
        this.message = message;
        this.templateId = templateId;
        this.receivers = receivers;
    }
}
