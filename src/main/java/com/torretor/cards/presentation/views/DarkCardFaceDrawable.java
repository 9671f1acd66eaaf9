/*
 * Builds a dark card face on the shared black background, using light grey for clubs and spades
 * and orange for every other suit, passed as the suit colour, the text colour and one more colour
 * argument of the base face drawable.
 */
package com.torretor.cards.presentation.views;

import android.graphics.Color;

import com.torretor.cards.model.card.Card;

class DarkCardFaceDrawable extends SimpleCardFaceDrawable {
    private static int getSuitColor(Card card) {
        switch (card.suit) {
            case Club:
            case Spade:
                return 0xffececee; // light grey
            default:
                return 0xffec9772; // orange
        }
    }

    private static int getTextColor(Card card) {
        return getSuitColor(card);
    }

    private static int getBGColor(Card card) {
        switch (card.suit) {
            case Club:
            case Spade:
            default:
                return DefaultBlackBGColor;
        }
    }

    DarkCardFaceDrawable(Card card) {
        super(getBGColor(card), 12, Color.BLACK, 2, getSuitColor(card), getTextColor(card), getSuitColor(card), card);
    }
}
