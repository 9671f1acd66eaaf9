/*
 * Builds a modern card face showing a geometric symbol per suit and a rank letter or number. Both
 * text paints are filled and stroked so the glyphs look heavier. Stroke widths are recomputed from
 * the width whenever the bounds change, with clubs stroked heavier than the other suits.
 */
package com.torretor.cards.presentation.views;

import android.graphics.Paint;

import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Suit;

class ModernCardFaceDrawable extends CardFaceDrawable {
  private static String getMainText(Card card) {
    switch (card.suit) {
      case Hearts: return "▽";
      case Diamond: return "◆";
      case Club: return "∴";
      case Spade: return "△";
    }
    return "";
  }

  /**
   * Ace and face ranks become letters; other ranks show as their number.
   */
  private static String getSmallText(Card card) {
    switch (card.rank) {
      case 1: return "A";
      case 11: return "J";
      case 12: return "Q";
      case 13: return "K";
      default: return "" + card.rank;
    }
  }

  /**
   * Kept so setBounds can choose stroke widths after construction.
   */
  private Suit suit;

  ModernCardFaceDrawable(int backgroundColor, float cornerRadius, int borderColor, float borderWidth, int textColor, Card card) {
    super(backgroundColor, cornerRadius, borderColor, borderWidth, textColor, getMainText(card), getSmallText(card));
    suit = card.suit;
    bigTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    secondaryTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);
    // Integer division by the width: a 240-pixel card gives club strokes of 9 and 4 and other
    // suits 2 and 2.
    if (suit == Suit.Club) {
      bigTextPaint.setStrokeWidth((right - left) / 25);
      secondaryTextPaint.setStrokeWidth((right - left) / 50);
    } else {
      bigTextPaint.setStrokeWidth((right - left) / 100);
      secondaryTextPaint.setStrokeWidth((right - left) / 100);
    }
  }
}
