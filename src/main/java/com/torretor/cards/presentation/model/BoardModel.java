/*
 * Holds the mutable state of one four-player card table: the full deck, the floor deck, each
 * seat's hand and won pile, bids, played cards, hokm, discard progress and display flags. The
 * constructor builds the per-seat lists and fills the floor deck from the given deck. As a result,
 * the floor starts with every card, while hands and won piles start empty.
 */
package com.torretor.cards.presentation.model;

import android.util.Pair;

import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.presentation.views.BoardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class BoardModel {
    public Deck deck;
    public Deck floorDeck;
    public ArrayList<Deck> handDeck;
    public ArrayList<Deck> wonDeck;
    public Trump hokm;
    public HashMap<Integer,Integer> playersBids;
    public ArrayList<Pair<Integer,Card>> playedCards;
    public boolean isDiscarding;
    public int discardLimit;
    public LinkedHashSet<Card> discardedCards;
    public BoardView.PlayerDirection bidWinnerDirection;
    public BoardView.PlayerDirection rulerDirection;
    public boolean isHistoryButtonShown;
    public boolean isBidding;
    private static final int PLAYERS_COUNT = 4;

    public BoardModel(Deck deck, BoardView.PlayerDirection rulerDirection) {
        this.floorDeck = new Deck();
        this.handDeck = new ArrayList<>(PLAYERS_COUNT);
        this.wonDeck = new ArrayList<>(PLAYERS_COUNT);
        this.playersBids = new HashMap<>(PLAYERS_COUNT);
        this.playedCards = new ArrayList<>(PLAYERS_COUNT);
        this.discardedCards = new LinkedHashSet<>();
        // discardLimit starts at 6, while hokm, bidWinnerDirection and the boolean flags keep Java
        // defaults of null or false.
        this.discardLimit = 6;
        this.deck = deck;
        // One empty Deck is added per seat to both lists, so handDeck.get(i) and wonDeck.get(i)
        // are valid for seats 0 to 3; the capacities above only reserve space.
        for(int i=0; i<PLAYERS_COUNT; i++){
            handDeck.add(new Deck());
            wonDeck.add(new Deck());
        }
        // Adds every card of the given deck to the floor deck's card list, which belongs to the
        // Deck created above.
        floorDeck.cards.addAll(deck.cards);
        this.rulerDirection = rulerDirection;
    }
}
