/*
 * Holds an ordered, mutable list of cards for a hand, pile or full pack, with trump-aware lookups.
 * A deck comes from a game type (a full pack, optionally shuffled), from a string of two-letter
 * card codes, or from another collection. copy, subDeck, reversed and sorted return new decks over
 * fresh lists, while reverse and sort reorder this one in place. Ordering comes from
 * Card.compareTo, so results depend on the trump passed in.
 */
package com.torretor.cards.model.card;

import com.torretor.cards.model.game.GameType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Deck implements Serializable {
    /**
     * Public and changed directly by reverse, sort and add; list order is what subDeck indexes and
     * toString writes.
     */
    public ArrayList<Card> cards = new ArrayList<>();

    public Deck() {
    }

    public Deck(GameType gameType, boolean shuffle) {
        boolean hasJoker = gameType.hasJoker();
        ArrayList<Card> cards = new ArrayList<>(hasJoker ? 54 : 52);
        // Builds in Suit declaration order (Spade, Hearts, Club, Diamond, then Joker), each from
        // rank 1 to 13, keeping only Joker ranks 1 and 2, equal to Card.RedJoker and BlackJoker,
        // so a pack has 52 or 54 cards.
        for (Suit suit : Suit.values()) {
            for (int rank = 1; rank < 14; rank++) {
                //skipping the Jokers when game does not include them
                if (suit == Suit.Joker && !(hasJoker && rank <= 2)) {
                    continue;
                }
                Card card = new Card(rank, suit);
                cards.add(card);
            }
        }
        this.cards = cards;
        if (shuffle) {
            shuffle();
        }
        if (cards.contains(null)) {
            throw new IllegalArgumentException("Deck is initialized with Null: hasJoker: " + hasJoker + ", shuffle: " + shuffle);
        }
    }

    /**
     * Reads two characters at a time, rank letter then suit letter, the same form toString writes,
     * so a deck survives a round trip; an odd-length string fails in substring on its last chunk.
     */
    public Deck(String reverseString) {
        int index = 0;
        while (index < reverseString.length()) {
            String cardString = reverseString.substring(index, index + 2);
            Card card = new Card(cardString);
            this.cards.add(card);
            index += 2;
        }
        if (cards.contains(null)) {
            throw new IllegalArgumentException("Deck is initialized with Null: " + reverseString);
        }
    }

    public Deck(Collection<Card> cards) {
        if (cards.contains(null)) {
            throw new IllegalArgumentException("Null is pushed to the deck!");
        }
        this.cards.addAll(cards);
    }

    /**
     * The subList view is copied into a new Deck, so later changes to either list stay apart,
     * though Card objects are shared; subDeck(0, 13) takes the first thirteen cards.
     */
    public Deck subDeck(int from, int to) {
        List<Card> subList = cards.subList(from, to);
        if (cards.contains(null)) {
            throw new IllegalArgumentException("Deck is initialized with Null: from: " + from + ", to: " + to + " size: " + cards.size());
        }
        return new Deck(subList);
    }

    public Deck copy() {
        return new Deck(cards);
    }

    public int size() {
        return cards.size();
    }

    public void reverse() {
        Collections.reverse(cards);
    }

    public Deck reversed() {
        Deck reversed = copy();
        reversed.reverse();
        return reversed;
    }

    private void shuffle() {
        Collections.shuffle(cards);
    }

    public boolean hasSuit(Suit suit) {
        for (Card card : cards)
            if (card.suit == suit) {
                return true;
            }
        return false;
    }

    /**
     * No flat suit is passed, so different suits order as side suits, then trump, then Joker. With
     * Normal trump Club (ordinal 2), Diamond stays 3, Spade becomes 4 and Hearts 5, giving
     * Diamond, Spade, Hearts, Club, Joker.
     */
    public void sort(final Trump trump) {
        Collections.sort(cards, (c1, c2) -> c1.compareTo(c2, trump, null));
    }

    public Deck sorted(final Trump trump) {
        Deck result = new Deck(cards);
        Collections.sort(result.cards, (c1, c2) -> c1.compareTo(c2, trump, null));
        return result;
    }

    public void add(Card card) {
        if (card == null) {
            throw new IllegalArgumentException("Null is pushed to the deck!");
        }
        // Duplicates by rank and suit are still added; the check only prints a notice.
        if (cards.contains(card)) {
            System.out.println("Repeated card is added to the deck.");
        }
        cards.add(card);
    }

    /**
     * The asked suit doubles as the flat suit. When it is the trump suit, Jokers also match and
     * outrank every card of that suit; null means no match, and trump must be non-null.
     */
    public Card getHighestCardWithSuit(Suit suit, Trump trump) {
        Card resultCard = null;
        for (Card card : cards) {
            if (card != null && (card.suit == suit || (card.suit == Suit.Joker && suit == trump.suit)) && (resultCard == null || card.isBiggerThan(resultCard, trump, suit))) {
                resultCard = card;
            }
        }
        return resultCard;
    }

    /**
     * Unlike the highest lookup, Jokers never match here, even for the trump suit.
     */
    public Card getLowestCardWithSuit(Suit suit, Trump trump) {
        Card resultCard = null;
        for (Card card : cards) {
            if (card != null && card.suit == suit && (resultCard == null || card.isSmallerThan(resultCard, trump, suit))) {
                resultCard = card;
            }
        }
        return resultCard;
    }

    /**
     * Per Card.score, fives give 5, tens and aces 10, red Joker 20, black Joker 15, so a full
     * 54-card pack totals 4 × 25 + 35 = 135.
     */
    public int getScore() {
        int score = 0;
        for (Card card : cards)
            score += card.score();
        return score;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("");
        for (Card card : cards) {
            result.append(card);
        }
        return result.toString();
    }

    /**
     * Keeps the first of equal cards; ordinary side-suit cards compare by getValue, ace counting
     * 14, while Joker, trump or flat cards go through compareTo. Returns null on an empty deck.
     */
    public Card getLeastValuedCard(Trump trump, Suit flatness) {
        Card resultCard = null;
        for (Card card : cards) {
            if (resultCard == null || card.hasSmallerRank(resultCard, trump, flatness)) {
                resultCard = card;
            }
        }
        return resultCard;
    }

}
