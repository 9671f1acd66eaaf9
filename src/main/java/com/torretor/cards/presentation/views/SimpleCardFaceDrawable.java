/*
 * Builds a plain card face from text alone. The suit symbol is used as both the main and the
 * secondary text, and the rank is used as the short label.
 */
package com.torretor.cards.presentation.views;

import com.torretor.cards.model.card.Card;

class SimpleCardFaceDrawable extends CardFaceDrawable {
    /**
     * Maps each of the four suits to its Unicode playing-card symbol; any other suit gives an
     * empty string.
     */
    private static String getMainText(Card card) {
        switch (card.suit) {
            case Club:
                return "\u2663";
            case Hearts:
                return "\u2665";
            case Diamond:
                return "\u2666";
            case Spade:
                return "\u2660";
        }
        return "";
    }
    private static String getSmallText(Card card) {
        // Ranks 1 and 11 to 13 become A, J, Q and K, and 2 to 10 stay as digits. Any other rank
        // falls through to its plain number, so 14 becomes "14".
        switch (card.rank) {
            case 1: return "A";
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return "" + card.rank;
            case 11: return "J";
            case 12: return "Q";
            case 13: return "K";
        }
        return "" + card.rank;
    }

    SimpleCardFaceDrawable(int backgroundColor, float cornerSize, int borderColor, float borderWidth, int bigTextColor, int smallTextColor, int secondaryTextColor, Card card) {
        // getMainText is passed twice, once as the main text and once as the last argument, so
        // both show the suit symbol.
        super(backgroundColor, cornerSize, borderColor, borderWidth, bigTextColor, smallTextColor, secondaryTextColor, getMainText(card), getSmallText(card), getMainText(card));
    }
}
