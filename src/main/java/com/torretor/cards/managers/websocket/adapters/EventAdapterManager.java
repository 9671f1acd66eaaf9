/*
 * Converts websocket JSON text into IncomingEvent objects and OutgoingEvent objects into JSON
 * text. Both directions use one Moshi instance built in the constructor, with GameAdapter
 * registered for Game so any nested Game value is read through it.
 */
package com.torretor.cards.managers.websocket.adapters;

import com.torretor.cards.managers.websocket.events.IncomingEvent;
import com.torretor.cards.managers.websocket.events.OutgoingEvent;
import com.torretor.cards.model.game.Game;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public class EventAdapterManager {

    Moshi mMoshi;
    private JsonAdapter<IncomingEvent> mIncomingAdapter;
    private JsonAdapter<OutgoingEvent> mOutgoingAdapter;

    public EventAdapterManager() {
        mMoshi = new Moshi.Builder().add(Game.class, new GameAdapter()).build();
        mIncomingAdapter = mMoshi.adapter(IncomingEvent.class);
        mOutgoingAdapter = mMoshi.adapter(OutgoingEvent.class);
    }

    public IncomingEvent fromResponse(String json) throws IOException {
        // Every raw incoming message is echoed to standard output before parsing.
        System.out.println("received: " + json);

        return mIncomingAdapter.fromJson(json);
    }

    public String toRequest(OutgoingEvent ev) {
        return mOutgoingAdapter.toJson(ev);
    }

}
