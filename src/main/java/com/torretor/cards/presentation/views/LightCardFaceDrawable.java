/*
 * Builds a white-background card face whose three text colours are red for hearts and diamonds and
 * black for clubs and spades.
 */
package com.torretor.cards.presentation.views;

import android.graphics.Color;

import com.torretor.cards.model.card.Card;

class LightCardFaceDrawable extends SimpleCardFaceDrawable {
  private static int getTextColor(Card card) {
    switch (card.suit) {
      // Any unlisted suit falls through to red.
      default:
      case Hearts:
      case Diamond:
        return DefaultRedColor;
      case Club:
      case Spade:
        return DefaultBlackColor;
    }
  }

  LightCardFaceDrawable(Card card) {
    super(DefaultWhiteBGColor, 12.0f, Color.BLACK, 2.0f, getTextColor(card), getTextColor(card),
            getTextColor(card), card);
  }
}
