/*
 * Checks the card rules under Robolectric: who takes a trick under each trump kind, when a card
 * must follow the led suit, how a hand ends and who becomes the next hakem, how hands add up to
 * match points, and that a game read from sparse JSON has no messages. playHand lets the game's
 * players play a hand to its end. The helpers winner and hand build single tricks and whole hand
 * histories from strings of two-character cards, rank then suit.
 */
package com.torretor.cards.model.game;

import com.torretor.cards.model.card.*;
import com.torretor.cards.model.player.action.PlayAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.*;


@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /** Lets the game's computer players play the hand out, each play checked to be legal. */
    public static Game playHand(Game game) {
        // Each pass lets the seat whose turn it is answer the pending request; only play actions
        // are checked for legality before the game applies them.
        while (!game.isFinished()) {
            int seat = game.getCurrentPlayerIndex();
            game.getPlayer(seat).takeAction(game.getActionRequest(), action -> {
                assertTrue(!(action instanceof PlayAction) || game.isValidPlay(seat, ((PlayAction) action).card));
                game.takeAction(action);
            });
        }
        return game;
    }

    /**
     * The four cards are in play order from the leader, so "5HKH2SAH" means 5H, KH, 2S, AH from
     * seat 1 onward.
     */
    private static int winner(Trump trump, String cards) {
        return new GameRound(1, trump, new Deck(cards)).getWinnerPlayerIndex();
    }

    @Test
    public void aTrickGoesToTheRightPlayerUnderEachTrumpKind() {
        // Seat 1 leads; seats follow 1, 2, 3, 0.
        assertEquals(3, winner(new Trump(Suit.Spade), "5HKH2SAH"));
        // AD does not follow hearts, and no spade is played, so seat 2's KH beats 5H and QH.
        assertEquals(2, winner(new Trump(Suit.Spade), "5HKHADQH"));
        // Under Saras the off-suit AD does not win, and seat 0's AH takes the trick.
        assertEquals(0, winner(new Trump(Trump.Type.Saras), "5HKHADAH"));
        // Naras: 2 highest, the ace lowest; ANaras: the ace highest, then 2, 3 ... K.
        assertEquals(2, winner(new Trump(Trump.Type.Naras), "KH3H2DAH"));
        // The same cards as the Naras case: under ANaras, seat 0's AH is now the highest heart.
        assertEquals(0, winner(new Trump(Trump.Type.ANaras), "KH3H2DAH"));
        // 2H of seat 3 beats 3H and KH, and 5D is off-suit.
        assertEquals(3, winner(new Trump(Trump.Type.ANaras), "KH3H2H5D"));
    }

    @Test
    public void aCardMustFollowTheLedSuitWhileTheHandHoldsIt() {
        // Unshuffled, seat 0 holds the spades, 1 the hearts, 2 the clubs; swapping 2S and AH mixes 0 and 1.
        Deck deck = new Deck(GameType.Quicky, false);
        Collections.swap(deck.cards, 1, 13);
        Game game = new Game(deck, GameType.Quicky);
        // AC names clubs, then seat 0 leads 3S; seat 1 holds the swapped 2S, so it must follow
        // spades and cannot play 5H.
        game.setEvents("AC3S");
        assertTrue(game.isValidPlay(1, new Card("2S")));
        assertFalse(game.isValidPlay(1, new Card("5H")));
        game.setEvents("AC3S2S");
        assertTrue(game.isValidPlay(2, new Card("7C")));
        // Seat 0 leads the swapped AH, so seat 1 must now follow hearts.
        game.setEvents("ACAH");
        assertFalse(game.isValidPlay(1, new Card("2S")));
        assertTrue(game.isValidPlay(1, new Card("5H")));
    }

    @Test
    public void aHandEndsAtSevenTricksAndTheNextHakemFollowsTheWinner() {
        // Hakem 0 holds every spade but names hearts, which seat 1 holds: the hakem's team loses.
        Game lost = new Game(new Deck(GameType.Quicky, false), GameType.Quicky);
        lost.setEvents("AH");
        playHand(lost);
        GameRoundHistory rounds = lost.getRoundHistory();
        assertEquals(7, rounds.getScore(1));
        // The hand stops once a team has 7 tricks, so its length is those 7 plus the tricks the
        // other team took.
        assertEquals(7 + rounds.getScore(0), rounds.size());
        assertNull(lost.getActionRequest());
        // Team 1 took the hand, so the next hakem is seat 1.
        assertEquals(1, lost.getNextGameFirstPlayerIndex());
        // Hakem 2 gets the spades and names them: the hakem's team wins and keeps the hakem.
        Game won = new Game(new Deck(GameType.Quicky, false), GameType.Quicky);
        won.setFirstPlayerIndex(2);
        won.setEvents("AS");
        playHand(won);
        assertEquals(7, won.getRoundHistory().getScore(0));
        assertEquals(2, won.getNextGameFirstPlayerIndex());
        // The Rotating deck of the next hand is this one cut by 13 cards.
        won.setGameType(GameType.Rotating);
        Deck cut = won.createNextGameDeck();
        assertEquals(won.getDeck().cards.subList(13, 52), cut.cards.subList(0, 39));
        assertEquals(won.getDeck().cards.subList(0, 13), cut.cards.subList(39, 52));
    }

    private static GameRoundHistory hand(int hakem, int team0, int team1) {
        GameRoundHistory hand = new GameRoundHistory();
        for (int i = 0; i < team0 + team1; i++) {
            String[] cards = {"2S", "3S", "4S", "5S"};
            // The winner is seat 0 for team 0 and seat 1 for team 1, placed at its offset from the
            // leader: hakem 3 and seat 0 give index (0 - 3 + 4) % 4 = 1.
            cards[((i < team0 ? 0 : 1) - hakem + 4) % 4] = "AS";
            hand.add(new GameRound(hakem, new Trump(Suit.Spade), new Deck(String.join("", cards))));
        }
        return hand;
    }

    @Test
    public void matchPointsGiveBonusesForSevenNil() {
        GameHistory match = new GameHistory();
        match.add(hand(0, 7, 4));
        assertEquals(1, match.getScore(0));
        // Each 7-nil here adds two points: 1 becomes 3.
        match.add(hand(0, 7, 0));
        assertEquals(3, match.getScore(0));
        match.add(hand(0, 0, 7));
        assertEquals(3, match.getScore(1));
        // With hakem 3 the same 7-nil adds only 2 points to team 1 (3 to 5), whereas with hakem 0
        // it added 3.
        match.add(hand(3, 0, 7));
        assertEquals(5, match.getScore(1));
        assertEquals(3, match.getScore(0));
        // isGameFinished takes the target: the leading 5 reaches 5 but not 7.
        assertFalse(match.isGameFinished(7));
        assertTrue(match.isGameFinished(5));
    }

    @Test
    public void aGameFromTheSocketWithoutItsOptionalKeysHasNoMessages() throws Exception {
        // The JSON holds only g, so the messages list is left empty.
        Game game = new Game(com.squareup.moshi.JsonReader.of(new okio.Buffer().writeUtf8("{\"g\":5}")));
        assertTrue(game.getMessagesFromIndex(0).isEmpty());
    }
}
