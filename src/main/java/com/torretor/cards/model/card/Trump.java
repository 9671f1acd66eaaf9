/*
 * Describes the trump for a hand: a Normal trump tied to a suit, or one of the suitless types
 * Saras, Naras and ANaras, which change how cards of one suit rank in Card.compareTo. It parses
 * from and prints to a one-letter code and picks an icon per card front style.
 */
package com.torretor.cards.model.card;

import com.torretor.cards.R;
import com.torretor.cards.model.shop.CardFrontStyle;

public class Trump {
    public enum Type {
        Normal, Saras, Naras, ANaras
    }

    /**
     * Set only for Normal; suitless types leave it null, so no suit counts as trump in
     * comparisons.
     */
    public Suit suit;
    public Type type;

    public Trump(Type type) {
        this.type = type;
    }

    public Trump(Suit suit) {
        this.type = Type.Normal;
        this.suit = suit;
    }

    /**
     * Reverse of toString: 'A', 'N' and 'U' give the suitless types, any other character gives
     * Normal with Suit.init's suit, so 'H' means a Hearts trump and an unknown letter leaves suit
     * null.
     */
    public Trump(char symbol) {
        if (symbol == 'A') {
            this.type = Type.ANaras;
        } else if (symbol == 'N') {
            this.type = Type.Naras;
        } else if (symbol == 'U') {
            this.type = Type.Saras;
        } else {
            this.type = Type.Normal;
            this.suit = Suit.init(symbol);
        }
    }

    /**
     * Normal trumps reuse their suit's icon; each style's inner switch covers all three suitless
     * types, so it returns before falling into the next style.
     */
    public int resourceId(CardFrontStyle cardFront) {
        if (type == Type.Normal) {
            return suit.resourceId(cardFront);
        }
        switch (cardFront.getId()) {
            case "Math":
                switch (type) {
                    case Naras:
                        return R.drawable.naras_math;
                    case ANaras:
                        return R.drawable.anaras_math;
                    case Saras:
                        return R.drawable.saras_math;
                }
            case "Modern":
                switch (type) {
                    case Naras:
                        return R.drawable.naras_modern;
                    case ANaras:
                        return R.drawable.anaras_modern;
                    case Saras:
                        return R.drawable.saras_modern;
                }
            default:
                switch (type) {
                    case Naras:
                        return R.drawable.naras;
                    case ANaras:
                        return R.drawable.anaras;
                    case Saras:
                        return R.drawable.saras;
                }
        }
        return R.drawable.naras; //This case shall not occur.
    }

    @Override
    public int hashCode() {
        // Uses 0 for a null suit; equals compares the same two fields, so equal trumps hash alike.
        int suitInteger = suit == null ? 0 : suit.hashCode() + 1;
        int typeInteger = type.hashCode();
        return 10 * typeInteger + suitInteger;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Trump))
            return false;
        Trump trump = (Trump) object;
        return type == trump.type && suit == trump.suit;
    }

    @Override
    public String toString() {
        switch (type) {
            case Saras:
                return "U";
            case Normal:
                return suit.toString();
            case ANaras:
                return "A";
            case Naras:
                return "N";
        }
        return null;
    }
}
