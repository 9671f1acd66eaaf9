/*
 * One trick: its first player, its trump and the cards in the order they were played, starting at
 * the first player. The winner comes from comparing each card against the best so far under the
 * trump and the suit of the first card. That winning position is then turned back into a seat
 * index.
 */
package com.torretor.cards.model.game;

import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.card.Suit;
import com.torretor.cards.model.card.Trump;

/**
 * Holds the trump, the played cards and the first player index of a single round.
 */

public class GameRound {
	private int firstPlayerIndex;
	private Trump trump;

	private Deck deck;

	GameRound(int firstPlayerIndex, Trump trump) {
		this(firstPlayerIndex, trump, new Deck());
	}

	GameRound(int firstPlayerIndex, Trump trump, Deck deck) {
		this.firstPlayerIndex = firstPlayerIndex;
		this.trump = trump;
		this.deck = new Deck(deck.cards);
	}

	public void addCard(Card card){
		deck.add(card);
	}

	public boolean isEmpty(){
		return deck.size() == 0;
	}

	public boolean isComplete(){
		return deck.size() == 4;
	}

	public int size() {
		return deck.size();
	}

	public Deck getDeck() {
		return deck;
	}

	public int getFirstPlayerIndex() {
		return firstPlayerIndex;
	}

	public Trump getTrump() {
		return trump;
	}

	public Suit getRoundSuit(){
		if (isEmpty()){
			return null;
		}
		// A Joker leading the trick makes the trump suit the round suit.
		Suit suit = deck.cards.get(0).suit;
		if (suit == Suit.Joker){
			suit = trump.suit;
		}
		return suit;
	}

	public int getWinnerPlayerIndex(){
		if (isEmpty()){
			return -1;
		}
		int winnerIndex = 0;
		Card winnerCard = deck.cards.get(0);
		// The suit compared against is the first card's raw suit, without the Joker substitution
		// used by getRoundSuit.
		Suit suit = winnerCard.suit;
		for (int i = 1; i < deck.cards.size(); i++){
			Card card = deck.cards.get(i);
			if (card.isBiggerThan(winnerCard,trump,suit)){
				winnerCard = card;
				winnerIndex = i;
			}
		}
		// The position in play order is converted back to a seat. With first player 3, a best card
		// at position 2 belongs to seat 1.
		return (winnerIndex + firstPlayerIndex) % 4;
	}

	public int getScore(int i) {
		if(!isComplete()){
			return 0;
		}
		// Only a complete trick scores, and it scores 1 for the winning seat and 0 for every other
		// seat.
		return getWinnerPlayerIndex() == i ? 1 : 0;
	}

	public Card getCard(int playerIndex){
		// Converts a seat to its position in play order. With first player 3, seat 1 maps to (1 +
		// 4 − 3) % 4 = 2, the third card; null is returned if that seat has not played yet.
		int cardIndex = (playerIndex + 4 - getFirstPlayerIndex()) % 4;
		if(deck.cards.size() > cardIndex){
			return deck.cards.get(cardIndex);
		}
		return null;
	}
}
