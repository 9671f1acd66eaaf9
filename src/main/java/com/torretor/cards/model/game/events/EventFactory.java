package com.torretor.cards.model.game.events;

import java.util.ArrayList;

/**
 * Factory to convert a game move string to a list of Game Events that the Game can process.
 */
public class EventFactory {
    /**
     * The first two characters are always the trump; every later pair is one played card. An empty
     * string gives an empty list.
     */
    public static ArrayList<GameEvent> getEvents(String eventString) {
        ArrayList<GameEvent> events = new ArrayList<>(eventString.length()/2);
        if (eventString.length() > 0) {
            // First element is "trump"
            events.add(new TrumpEvent(eventString));
            eventString = eventString.substring(2);
        }
        // Assumes an even length; a trailing odd character makes substring(0, 2) throw.
        while (eventString.length() > 0) {
            events.add(new PlayEvent(eventString));
            eventString = eventString.substring(2);
        }
        return events;
    }
}
