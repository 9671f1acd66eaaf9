/*
 * Names the four suits plus Joker, maps each to and from a one-letter code, and picks a suit icon
 * for a card front style.
 */
package com.torretor.cards.model.card;

import com.torretor.cards.R;
import com.torretor.cards.model.shop.CardFrontStyle;

public enum Suit {
    /**
     * Declaration order sets the ordinals that Card.compareTo uses to rank side suits and that
     * Deck follows when building a pack, so reordering these changes game ordering.
     */
    Spade, Hearts, Club, Diamond, Joker;

    @Override
    public String toString() {
        switch (this) {
            case Club:
                return "C";
            case Spade:
                return "S";
            case Hearts:
                return "H";
            case Diamond:
                return "D";
            case Joker:
                return "J";
        }
        return "U";
    }

    /**
     * Inverse of toString for the five letters; any other character gives null, which Card(String)
     * then stores as the card's suit.
     */
    public static Suit init(char ascii) {
        if (ascii == 'C')
            return Suit.Club;
        else if (ascii == 'S')
            return Suit.Spade;
        else if (ascii == 'H')
            return Suit.Hearts;
        else if (ascii == 'D')
            return Suit.Diamond;
        else if (ascii == 'J')
            return Suit.Joker;
        else
            return null;
    }

    /**
     * This is true for the same suit, or when a Joker is paired with the trump suit in either
     * direction.
     */
    public boolean isEqualTo(Suit suit, Suit trumpSuit) {
        return this == suit || (this == trumpSuit && suit == Suit.Joker) || (this == Suit.Joker && suit == trumpSuit);
    }


    /**
     * "Math" and "Modern" style ids have their own icon sets and any other id uses the token set;
     * in each set every suit besides Spade, Hearts and Club, Joker included, gets the diamond
     * icon.
     */
    public int resourceId(CardFrontStyle cardFront) {
        switch (cardFront.getId()) {
            case "Math":
                switch (this) {
                    case Spade:
                        return R.drawable.spade_math;
                    case Hearts:
                        return R.drawable.heart_math;
                    case Club:
                        return R.drawable.club_math;
                    default:
                        return R.drawable.diamond_math;
                }
            case "Modern":
                switch (this) {
                    case Spade:
                        return R.drawable.spade_modern;
                    case Hearts:
                        return R.drawable.heart_modern;
                    case Club:
                        return R.drawable.club_modern;
                    default:
                        return R.drawable.diamond_modern;
                }
            default:
                switch (this) {
                    case Spade:
                        return R.drawable.ic_spades_token;
                    case Hearts:
                        return R.drawable.ic_hearts_token;
                    case Club:
                        return R.drawable.ic_club_chip;
                    default:
                        return R.drawable.ic_diamonds_token;
                }
        }
    }
}
