/*
 * Builds a modern card face on white with a black border, 12 corner radius and 2 border width,
 * using pure red for hearts and diamonds and black otherwise.
 */
package com.torretor.cards.presentation.views;

import android.graphics.Color;

import com.torretor.cards.model.card.Card;

class LightModernCardFaceDrawable extends ModernCardFaceDrawable {
  private static int getTextColor(Card card) {
    switch (card.suit) {
      default:
      case Hearts:
      case Diamond:
        return 0xFFFF0000;
      case Club:
      case Spade:
        return Color.BLACK;
    }
  }

  LightModernCardFaceDrawable(Card card) {
    super(Color.WHITE, 12.0f, Color.BLACK, 2.0f, getTextColor(card), card);
  }
}
