/*
 * Renders a card face that swaps suits for arithmetic operators and ranks for fraction glyphs.
 * Hearts and diamonds get black text on white with a translucent black border; clubs and spades
 * get white text on black with a faint white border. Each static helper maps the card to one
 * constructor argument, and the text-colour and small-text results are passed more than once.
 */
package com.torretor.cards.presentation.views;

import android.graphics.Color;

import com.torretor.cards.model.card.Card;

class MathCardFaceDrawable extends CardFaceDrawable {
  private static String getMainText(Card card) {
    switch (card.suit) {
      case Hearts: return "÷";
      case Diamond: return "×";
      case Club: return "−";
      case Spade: return "+";
    }
    return "";
  }

  /**
   * Ranks 1 to 13 map to fixed glyphs; any other rank falls back to its number as text.
   */
  private static String getSmallText(Card card) {
    switch (card.rank) {
      case 1: return "⅟";
      case 2: return "⅛";
      case 3: return "⅙";
      case 4: return "⅕";
      case 5: return "⅓";
      case 6: return "⅜";
      case 7: return "⅖";
      case 8: return "⅗";
      case 9: return "⅝";
      case 10: return "⅔";
      case 11: return "⅘";
      case 12: return "⅚";
      case 13: return "⅞";
      default: return "" + card.rank;
    }
  }

  /**
   * These helpers return the hearts-and-diamonds value after the switch, so an unmatched suit is
   * drawn like a red suit.
   */
  private static int getTextColor(Card card) {
    switch (card.suit) {
      case Hearts:
      case Diamond:
        return Color.BLACK;
      case Club:
      case Spade:
        return Color.WHITE;
    }
    return Color.BLACK;
  }

  private static int getBorderColor(Card card) {
    switch (card.suit) {
      case Hearts:
      case Diamond:
        return 0x55000000;
      case Club:
      case Spade:
        return 0x33ffffff;
    }
    return 0x55000000;
  }

  private static int getBackgroundColor(Card card) {
    switch (card.suit) {
      case Hearts:
      case Diamond:
        return Color.WHITE;
      case Club:
      case Spade:
        return Color.BLACK;
    }
    return Color.WHITE;
  }

  MathCardFaceDrawable(Card card) {
    super(getBackgroundColor(card), 12.0f, getBorderColor(card), 1.0f, getTextColor(card), getTextColor(card), getTextColor(card), getSmallText(card), getSmallText(card), getMainText(card));
  }
}
