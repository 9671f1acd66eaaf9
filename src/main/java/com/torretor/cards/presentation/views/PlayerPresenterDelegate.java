/*
 * Contract between a player's view and the game. Getters supply round state, play validity and
 * default choices, and the on- methods carry the player's play, message, trump, bid and discard
 * back.
 */
package com.torretor.cards.presentation.views;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.card.Suit;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.game.GameRound;

public interface PlayerPresenterDelegate {
  @Nullable
  GameRound getLastRound();
  int getLocalPlayerIndex();
  int getRulerIndex();
  @Nullable
  Suit getRoundSuit();
  boolean isValidPlay(Card card);
  int getDefaultBid();
  Card getDefaultPlay();
  @Nullable
  Trump getTrump();
  Trump getDefaultTrump();
  Deck getDefaultDiscard(int roundSize);

  void onPlay(@Nullable Card card);
  void onMessage(@NonNull String text);
  void onTrump(Trump trump);
  void onBid(int number);
  void onDiscard(Deck cards);
}
