package com.torretor.cards.model.card;

import java.io.Serializable;

public class Card implements Serializable {
    public int rank;
    public Suit suit;

    /**
     * Rank 1 is the red Joker and rank 2 the black one. Card is mutable, so these shared instances
     * must not be modified.
     */
    public static Card RedJoker = new Card(1, Suit.Joker);
    public static Card BlackJoker = new Card(2, Suit.Joker);

    public Card(int rank, Suit suit) {
        this.rank = rank;
        this.suit = suit;
    }

    /**
     * Expects rank then suit, such as "XH" for ten of Hearts or "7S". An unknown suit letter
     * leaves suit null, and a second character is required.
     */
    public Card(String string) {
        this.suit = Suit.init(string.charAt(1));
        int rankAscii = string.charAt(0);
        if ('X' == rankAscii)
            rank = 10;
        else if ('J' == rankAscii)
            rank = 11;
        else if ('Q' == rankAscii)
            rank = 12;
        else if ('K' == rankAscii)
            rank = 13;
        else if ('A' == rankAscii)
            rank = 1;
        else //rank must be a digit
            rank = rankAscii - '0';

        // Catches non-digit or out-of-range rank letters, such as '0' giving 0.
        if (rank < 1 || rank > 13) {
            throw new IllegalStateException("Invalid card string: " + string);
        }
    }

    @Override
    public String toString() {
        String result;
        if (rank == 1)
            result = "A" + suit;
        else if (rank == 10)
            result = "X" + suit;
        else if (rank == 11)
            result = "J" + suit;
        else if (rank == 12)
            result = "Q" + suit;
        else if (rank == 13)
            result = "K" + suit;
        else
            result = "" + rank + suit;
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;
        Card other = (Card) object;
        if(rank != other.rank || suit != other.suit ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Jokers keep rank 1 and 2, so red and black Jokers stay distinct under equals and hash.
        return suit != null ? 100 * suit.hashCode() + rank : 1000 + rank;
    }

    public boolean isBiggerThan(Card other, Trump trump, Suit flatness) {
        return compareTo(other, trump, flatness) > 0;
    }

    public boolean isSmallerThan(Card other, Trump trump, Suit flatness) {
        return compareTo(other, trump, flatness) < 0;
    }

    public boolean hasSmallerRank(Card other, Trump trump, Suit flatness) {
        if (this.equals(other))
            return false;
        //plain value comparison is used when neither of this and other is Joker, trump or flat Suit
        if (suit == Suit.Joker || suit == trump.suit || suit == flatness || other.suit == Suit.Joker || other.suit == trump.suit || other.suit == flatness) {
            return isSmallerThan(other, trump, flatness);
        }
        return getValue() < other.getValue();
    }

    public int getValue() {
        return rank == 1 ? 14 : rank;
    }

    /**
     * Fat cards are exactly those with a nonzero score among the regular suits.
     */
    public boolean isFat() {
        return rank == 1 || rank == 5 || rank == 10;
    }

    // This implementation of compareTo induces different methods: isBiggerThan(...)
    public int compareTo(Card other, Trump trump, Suit flatness) {
        // A null trump is treated as Saras, so the non-trump suits compare by enum order without
        // rotation.
        if (trump == null)
            trump = new Trump(Trump.Type.Saras);
        // With the same suit, Normal and Saras rank A above K, and Naras ranks A lowest with the
        // rest reversed. ANaras reverses the rest too but keeps A highest: A, 2, 3 ... K.
        if (this.suit == other.suit) {// Both cards have same suit
            if (this.rank == other.rank) // Both cards have same suit and rank
                return 0;
            else if (trump.type == Trump.Type.Normal || trump.type == Trump.Type.Saras) // A is the highest and goes to the end
                return (rank == 1) ? 1 : (other.rank == 1) ? -1 : Integer.compare(rank, other.rank);
            else if (trump.type == Trump.Type.Naras) // A is the lowest and goes to the start
                return (rank == 1) ? -1 : (other.rank == 1) ? 1 : -Integer.compare(rank, other.rank);
            else
                return -Integer.compare(rank, other.rank);
        }

        else if (suit == Suit.Joker) // Only this is Joker
            return 1;
        else if (other.suit == Suit.Joker) // Only other is Joker
            return -1;
        else if (suit == trump.suit) // Only this has trump suit
            return 1;
        else if (other.suit == trump.suit) // Only other has trump suit
            return -1;
        else if (suit == flatness) // Only this has flat suit
            return 1;
        else if (other.suit == flatness) //Only other has flat suit
            return -1;

        else { // Both this and other have non-Joker, non-trump, and non-flat suits with same sign
            // Non-trump suits rank by enum order. Under a Normal trump, suits before the trump are
            // shifted up by 4, so the order starts just after the trump. With trump Hearts (1),
            // Spade (0) becomes 4 and outranks Club (2) and Diamond (3).
            int signOfThis = suit.ordinal();
            int signOfOther = other.suit.ordinal();
            if (trump.type == Trump.Type.Normal) {// other suits are equivalent but ordered
                if (signOfThis < trump.suit.ordinal())
                    signOfThis += 4;
                if (signOfOther < trump.suit.ordinal())
                    signOfOther += 4;
            }
            return Integer.compare(signOfThis, signOfOther);
        }
    }

    /**
     * Red Joker (rank 1) scores 20, the black one 15. Fives score 5, and tens and aces score 10.
     */
    public int score() {
        if (suit == Suit.Joker)
            return rank == 1 ? 20 : 15;
        else
            return rank == 5 ? 5 : (rank == 10) ? 10 : (rank == 1) ? 10 : 0;
    }
}
