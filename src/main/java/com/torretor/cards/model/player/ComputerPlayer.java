/*
 * Plays a computer-controlled seat in a four-player trick-taking card game: when takeAction
 * receives a request, it picks a trump suit or a card and reports the choice through notifyAction.
 * calculateBestPlay first checks how many cards the current round already holds, then tries a
 * chain of helper heuristics, moving to the next one while the chosen card is still null. Every
 * helper reads shared game state through getGame(): each seat's remaining hand, the round history,
 * the current round's cards and the trump. Partners are fixed by seat offset modulo four, with the
 * teammate two seats away and the opponents one and three seats away.
 */
package com.torretor.cards.model.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.card.Suit;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.game.GameRound;
import com.torretor.cards.model.player.action.PlayAction;
import com.torretor.cards.model.player.action.PlayerActionListener;
import com.torretor.cards.model.player.action.TrumpAction;
import com.torretor.cards.model.player.request.PlayActionRequest;
import com.torretor.cards.model.player.request.PlayerActionRequest;
import com.torretor.cards.model.player.request.TrumpActionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The only state it adds to Player is the two static lookup tables; all play knowledge is read
 * from the game on each call, so decisions always reflect the current hands and history.
 */
public class ComputerPlayer extends Player {

    /**
     * Paired by index with avatars: createRandomPlayers uses the same drawn index in both arrays,
     * so the two arrays must keep the same length and order.
     */
    private static final String[] names = new String[]
            {"Fateme", "Babak", "Neda", "Apach", "Katayoon", "Hossein", "Tara"};

    private static final String[] avatars = new String[]
            {"Avatar1", "Avatar2", "Avatar3", "Avatar4", "Avatar5", "Avatar6", "Avatar7"};

    /**
     * Rebuilds players through the Parcel constructor, which hands everything to Player, so this
     * class writes and reads no extra parcel fields.
     */
    public static final Parcelable.Creator<ComputerPlayer> CREATOR = new Parcelable.Creator<ComputerPlayer>() {
        @Override
        public ComputerPlayer createFromParcel(Parcel in) {
            return new ComputerPlayer(in);
        }

        @Override
        public ComputerPlayer[] newArray(int size) {
            return new ComputerPlayer[size];
        }
    };

    /*
    Initializer
     */
    public ComputerPlayer(int index) {
        // Each player built this way has id 0, an empty name and the shared computer avatar; the
        // last two Player arguments are fixed at 0 and 1 for every computer player.
        super(0, index, "", "avatar_computer", 0, 1);
    }

    /**
     * Package-private variant that lets id, name and picture be supplied directly, with the same
     * fixed trailing arguments as the public constructor.
     */
    ComputerPlayer(int id, int index, String name, String picture) {
        super(id, index, name, picture, 0, 1);
    }


    /**
     * Draws count distinct indices into the name and avatar tables. The loop only ends once that
     * many distinct values exist, so count must not exceed the seven table entries. A count of
     * zero returns an empty array.
     */
    public static ComputerPlayer[] createRandomPlayers(int count) {
        ComputerPlayer[] result = new ComputerPlayer[count];

        List<Integer> usedRandom = new ArrayList<>(count);

        while (count > 0) {
            Random random = new Random();
            int rnd = random.nextInt(names.length);
            // A repeated draw is retried without decrementing count, so usedRandom keeps draw
            // order. Example: with count 2, the draws 3, 3, 5 give [3, 5].
            if (usedRandom.contains(rnd))
                continue;
            usedRandom.add(rnd);
            count--;
        }

        // Every player here gets seat index 0; only the display name and avatar come from the
        // drawn slot.
        for (int i = 0; i < usedRandom.size(); i++) {
            result[i] = new ComputerPlayer(0);
            result[i].setDisplayName(names[usedRandom.get(i)]);
            result[i].setAvatarId(avatars[usedRandom.get(i)]);
        }

        return result;
    }

    /*
    Action methods
     */
    @Override
    public boolean takeAction(PlayerActionRequest request, PlayerActionListener listener) {
        // Acts only when the base class accepts the request. doTrump and doPlay then each act only
        // if pendingRequest is non-null.
        if (!super.takeAction(request, listener))
            return false;

        //Trump requests
        if (request instanceof TrumpActionRequest) {
           // The choice is computed and reported synchronously inside this call, before takeAction
           // returns.
           doTrump();
        }
        //Play requests
        else if (request instanceof PlayActionRequest) {
            doPlay();
        }
        // Returns true for any accepted request, including request types that are neither trump
        // nor play and therefore trigger no action here.
        return true;
    }

    /*
    Request handlers
    */

    public int calculateBestBid(int minBid, int maxBid) {
        return 0;
    }

    public Deck calculateBestDiscard(int count) {
        return null;
    }

    void doBid() {
        //TODO ComputerPlayer bid logic
    }



    void doDiscard(int count) {
        //TODO ComputerPlayer discard logic
    }

    /**
     * Scores each suit with getScoreOfSuit over the first five cards of the hand and keeps the
     * strictly highest, so ties go to the suit that comes earlier in Suit.values(). Club is the
     * default if no suit scores above zero. Example: with A♥ K♥ 5♥ A♠ 9♣, hearts scores
     * 40+30+11+20 = 101, spades scores 40+20+10 = 70, and clubs scores 15+20+10+20 = 65, so hearts
     * is chosen.
     */
    Trump calculateBestTrump() {
        // subList needs at least five cards in hand, or it throws IndexOutOfBoundsException. The
        // sublist is a view of the live hand list, not a copy.
        List<Card> deck = getCards().subList(0, 5);

        Suit trump = Suit.Club;
        int score = 0;
        for (Suit suit : Suit.values()) {
            int tmpScore = getScoreOfSuit(suit, deck);
            if (tmpScore > score) {
                score = tmpScore;
                trump = suit;
            }
        }
        return new Trump(trump);
    }

    void doTrump() {
        if (pendingRequest != null) {
            Trump trump = calculateBestTrump();
            // The cast assumes pendingRequest is a TrumpActionRequest; takeAction only reaches
            // here after the incoming request passed that instanceof check.
            TrumpAction action = new TrumpAction((TrumpActionRequest)pendingRequest, trump);
            notifyAction(action);
        }
    }

    void doPlay() {
        // The card is computed even when pendingRequest is null, and the result is then discarded.
        Card card = calculateBestPlay();

        if (pendingRequest != null) {
            if (card == null) {
                // A null card would mean calculateBestPlay fell through every fallback, which can
                // happen only if the hand is empty. The message includes the candidate cards,
                // seat, round suit and trump for diagnosis.
                throw new IllegalStateException("Trying to play a null card! PossibleCards: " +
                        getPossibleDeck().cards + ", index: " + index + ", roundSuit: " +
                        getRoundSuit() + ", trump: " + getTrump());
            }
            PlayAction action = new PlayAction((PlayActionRequest)pendingRequest, card);
            notifyAction(action);
        }
    }

    /**
     * Looks for a lead the teammate can trump while the opponent three seats away cannot. For each
     * non-trump suit this player holds, it takes the lowest card of that suit and keeps the
     * smallest across suits, comparing each card with its own suit treated as the round suit.
     * Returns null when no suit qualifies.
     */
    private Card getSmallestThatTeammateCanCut(Deck deck, Trump trump) {
        Card bestCard = null;
        for (Suit suit : Suit.values() ) { // should have this suit, and should not be trump
            if (suit != trump.suit && deck.hasSuit(suit)) {
                // second opponent should not be able to cut and teammate can cut
                if (!playerCanCut(getSecondOpponentIndex(), suit, trump) &&
                        playerCanCut(getTeammateIndex(), suit, trump)) {

                    Card smallestSuitCard = getLowestOfSuit(deck.cards, suit, trump);
                    if (smallestSuitCard != null && (bestCard == null ||
                            smallestSuitCard.isSmallerThan(bestCard, trump, suit)))
                        bestCard = smallestSuitCard;
                }
            }
        }
        return bestCard;
    }

    /**
     * Scans rounds from newest to oldest for a card the player laid off-suit that was not trump,
     * meaning a plain discard, and returns that card's suit. The null card check skips rounds the
     * player has not played in yet. Returns null if there is no such discard.
     */
    private Suit getLastCutWithoutTrump(int playerIndex, Trump trump) {
        List<GameRound> rounds = getGame().getRoundHistory().getRounds();
        for (int i = rounds.size()-1; i >= 0; i--) {
            GameRound round = rounds.get(i);
            Card card = round.getCard(playerIndex);

            if (card != null && card.suit != round.getRoundSuit() &&
                    card.suit != trump.suit)
                return card.suit;
        }
        return null;
    }

    /**
     * Scans from newest to oldest over rounds the given player led. It returns the suit of the
     * first led card that ranks below a ten of its own suit and is not trump. Example: a teammate
     * who last led 4♦ yields Diamond. Returns null if no led round qualifies.
     */
    private Suit getLastLowPlay(int playerIndex, Trump trump) {
        List<GameRound> rounds = getGame().getRoundHistory().getRounds();
        for (int i = rounds.size()-1; i >= 0; i--) {
            GameRound round = rounds.get(i);
            if (playerIndex == round.getFirstPlayerIndex()) {
                Card card = round.getCard(playerIndex);

                if (card != null && card.isSmallerThan(new Card(10, card.suit), trump, card.suit) &&
                        card.suit != trump.suit)
                    return card.suit;
            }
        }
        return null;
    }

    /**
     * Cutting means trumping a suit the player is void in, so every non-Normal trump type returns
     * false. For this seat the answer comes from the actual hand: void in the suit and holding
     * trump. For other seats it is inferred from history: they have shown a void in the suit and
     * have not shown a void in trump.
     */
    private boolean playerCanCut(int playerIndex, Suit suit, Trump trump) {
        if (trump.type != Trump.Type.Normal)
            return false;

        //Own cards
        if (playerIndex == getIndex()) {
            return !playerHasSuit(playerIndex, suit) && playerHasSuit(playerIndex, trump.suit);
        }
        //Other players' cards
        else {
            return playerHasCut(playerIndex, suit) && playerHasSuit(playerIndex, trump.suit);
        }
    }

    /**
     * For each suit, finds the highest card still in any of the four hands. It keeps that card
     * only if this player holds it and neither opponent can cut it, and across suits it keeps the
     * biggest such card. Trump is skipped unless includingTrump is set, and also when both
     * opponents have shown a void in trump.
     */
    private Card getHighestThatWillWin(Deck deck, Trump trump, boolean includingTrump) {
        Card bestCard = null;

        for (Suit suit: Suit.values()) {
            //If there are trump cards then we don't like it!
            if (suit == trump.suit && !includingTrump)
                continue;

            //If no opponent has trump cards left, no point counting it
            if (suit == trump.suit &&
                    !playerHasSuit(getFirstOpponentIndex(), suit)
                            && !playerHasSuit(getSecondOpponentIndex(), suit))
                continue;

            //Highest unplayed card of this suit
            Card highestCard = getHighestUnplayedCardOf(suit, trump);

            if ((highestCard != null) &&  (deck.cards.contains(highestCard)) && // not null and we can choose it
                    (!playerCanCut(getFirstOpponentIndex(), suit, trump) && // nobody can cut this card
                    !playerCanCut(getSecondOpponentIndex(), suit, trump))  &&
                    (bestCard == null || bestCard.isSmallerThan(highestCard, trump, suit)) ) {
                bestCard = highestCard;
            }
        }
        return bestCard;
    }

    /**
     * For each suit that neither opponent can cut, takes this player's lowest card of that suit,
     * then keeps the lowest of those. Returns null if every eligible suit is cuttable or absent
     * from the hand.
     */
    private Card getLowestThatCannotBeCut(Deck deck, Trump trump, boolean includingTrump) {
        Card bestCard = null;

        for (Suit suit: Suit.values()) { // for every suit
            //If there are trump cards then we don't like it!
            if (suit == trump.suit && !includingTrump)
                continue;

            // cannot cut this card
            if (!playerCanCut(getFirstOpponentIndex(),suit,trump) && !playerCanCut(getSecondOpponentIndex(),suit,trump)) {

                Card lowest = getLowestOfSuit(deck.cards, suit, trump);

                if (lowest != null && (bestCard == null || bestCard.isBiggerThan(lowest, trump, suit))) {
                    bestCard = lowest;
                }
            }

        }
        return bestCard;
    }

    /**
     * Chooses only among legal cards from getPossibleDeck and branches on the number of cards
     * already in the current round (zero to three). The final check replaces a null or illegal
     * pick with the lowest candidate, so a card is returned whenever the hand is non-empty.
     */
    public Card calculateBestPlay()
    {
        //Trying to find cards which are valid and available
        Deck deck = getPossibleDeck();
        System.out.println("player " + getIndex() + ": " + deck);
        System.out.println("Selecting from: " + deck.toString());

        Card playedCard = null;

        Suit roundSuit = getRoundSuit();
        Trump trump = getTrump();

        //This is the first card of the round
        if (isFirstPlayerInRound()) {
            System.out.println("First player in round");

            // play the smallest that team member can cut
            playedCard = getSmallestThatTeammateCanCut(deck, trump);
            System.out.println("getSmallestThatTemmateCanCut. Card: " + playedCard);

            // then play the highest that will win (not for trump)
            if (playedCard == null) {
                Card temp = getHighestThatWillWin(deck, trump, false);
                if (temp != null)
                    playedCard = temp;
            }
            System.out.println("getHighestThatWillWin. Card: " + playedCard);

            //then lowest of the suit the teammate last discarded without trump (should be in the deck)
            if (playedCard == null) {
                Suit suit = getLastCutWithoutTrump(getTeammateIndex(), trump);
                if (suit != null) {
                    Card temp = getLowestOfSuit(deck.cards, suit, trump);
                    if (temp != null)
                        playedCard = temp;
                }
            }
            System.out.println("getLastCutWithoutTrump. Card: " + playedCard);

            //Then what was your teammate's lowest
            if (playedCard == null) {
                Suit suit = getLastLowPlay(getTeammateIndex(), trump);
                if (suit != null) {
                    Card temp = getLowestOfSuit(deck.cards, suit, trump);
                    if (temp != null)
                        playedCard = temp;
                }
            }
            System.out.println("getLastLowPlay. Card: " + playedCard);

            // with trump
            if (playedCard == null) {
                // Trump leads are allowed only late in the hand, when fewer than six cards remain.
                boolean seriousPlay = getCards().size() < 6; // we have few cards
                Card temp = getHighestThatWillWin(deck, trump, seriousPlay);
                if (temp != null)
                    playedCard = temp;
            }
            System.out.println("getHighestThatWillWin with trump. Card: " + playedCard);

            // without trump, lowest
            // with    trump, lowest

            if (playedCard == null ) {
                // Non-trump leads that cannot be cut are tried before trump ones, so trump is
                // spent last.
                playedCard = getLowestThatCannotBeCut(deck, trump, false);
                System.out.println("getLowestThatCannotBeCut without trump. Card: " + playedCard);
            }
            if (playedCard == null) {
                playedCard = getLowestThatCannotBeCut(deck, trump, true);
                System.out.println("getLowestThatCannotBeCut with trump. Card: " + playedCard);
            }
        }

        //Second players turn
        //This is a bit different because it should take the round suit into account
        else if (isSecondPlayerInRound()) {
            System.out.println("Second player in round");
            // The current round's card list is in play order, so index 0 is the led card.
            Card firstPlayersCard = getLastRoundCards().get(0);

            //First we need to see what are our options for winning this round
            System.out.println("next Player Can Cut? " + playerCanCut(getFirstOpponentIndex(), roundSuit, trump));
            // Tries to win outright only when the next seat cannot cut, and only with the top
            // unplayed card of the round suit, if this player holds it and it beats the lead.
            if (!playerCanCut(getFirstOpponentIndex(), roundSuit, trump)) { // if she can not cut this round suit

                //OK we only wanna win if there is a higher unused card of this round suit
                Card higherCard = getHighestUnplayedCardOf(roundSuit, trump);
                //Ok, is it in our deck and bigger than what the firstplayer played?
                if (higherCard != null && deck.cards.contains(higherCard) &&
                        higherCard.isBiggerThan(firstPlayersCard, trump, roundSuit)) 
                    playedCard = higherCard; //Ok, go for this one
                System.out.println("getHighestUnplayedCardOf: " + higherCard + " -> " + playedCard);
            }

            //if can win, lowest !
            if (playedCard == null) {
                // The cheapest winning card is accepted only if it ranks below a ten of its suit,
                // or if it is a trump over a non-trump lead once fewer than five cards remain.
                // Example: with 7♠ led, holding 9♠ and Q♠ gives 9♠, which qualifies.
                Card suitCard = getLowestWhichIsHigherThan(deck.cards, firstPlayersCard, roundSuit, trump);
                if (suitCard != null && (suitCard.isSmallerThan(new Card(10, suitCard.suit), trump, suitCard.suit) ||
                        suitCard.suit == trump.suit && roundSuit != trump.suit &&
                                getCards().size() < 5))
                    playedCard = suitCard;
                System.out.println("getLowestWhichIsHigherThan: " + suitCard + " -> " + playedCard);
            }

            //Ok you are losing so crap, just get the lowest
            if (playedCard == null) {
                // Otherwise the round is conceded with the lowest candidate, judged against the
                // round suit.
                playedCard = getLowest(deck.cards, roundSuit, trump);
                System.out.println("getLowest -> " + playedCard);
            }
        }
        //The third players turn
        else if (isThirdPlayerInRound()) {
            System.out.println("Third player in round");
            Card firstPlayersCard = getLastRoundCards().get(0);
            Card secondPlayersCard = getLastRoundCards().get(1);
            // True when the led card beats the second card played.
            boolean winning =
                    firstPlayersCard.isBiggerThan(secondPlayersCard, trump, roundSuit);
            System.out.println("winning?: " + winning);

            // I can cut
            if (playerCanCut(getIndex(), roundSuit, trump)) {
                System.out.println("Can cut");
                // opponent can cut too
                if (playerCanCut(getFirstOpponentIndex(), roundSuit, trump)) {
                    System.out.println("Opponent can cut too");
                    // someone else can cut too. If you are winning play lowest
                    if (winning) {
                        playedCard = getLowest(deck.cards, roundSuit, trump);
                        System.out.println("play lowest " +  playedCard);

                        // so we are losing. Play one that opponent can win with its lowest cut
                    } else {
                        // This reads the first opponent's actual highest remaining trump and tries
                        // to over-beat it with the cheapest card that does. If there is none, or
                        // it is ten or higher while five or more cards remain, it falls back to
                        // the lowest trump. If the opponent holds no trump, playedCard stays null
                        // for the final fallback.
                        Card first =
                                getGame().getPlayersDeck(getFirstOpponentIndex()).getHighestCardWithSuit(trump.suit, trump);
                        if (first != null) {
                            playedCard =getLowestWhichIsHigherThan(deck.cards, first, roundSuit, trump);
                            if (playedCard == null || (
                                    !playedCard.isSmallerThan(new Card(10, playedCard.suit),
                                           trump, roundSuit) &&
                                            getCards().size()
                                                    >= 5))
                                playedCard =
                                        getLowestOfSuit(deck.cards, trump.suit, trump);
                        }
                        System.out.println("Losing -> " + playedCard);
                    }
                    // only I can cut it
                } else {
                    System.out.println("Opponent cannot cut");
                    Card highestUnplayed = getHighestUnplayedCardOf(firstPlayersCard.suit, trump);
                    // Plays low when the lead is already winning and no unplayed card of the led
                    // suit can beat it.
                    if (winning &&
                            (highestUnplayed == null || firstPlayersCard.isBiggerThan(highestUnplayed, trump, roundSuit))) {
                        playedCard = getLowest(deck.cards, roundSuit, trump);
                        System.out.println("Winning. Play lowest -> " + playedCard);
                    } else {
                        //So we are not winning already.
                        playedCard = getLowestWhichIsHigherThan(deck.cards, secondPlayersCard, roundSuit, trump);
                        System.out.println("Play lowest that is higher than what played -> " + playedCard);
                    }

                    //Don't waste your cut
                    if (playedCard == null) {
                        playedCard = getLowest(deck.cards, roundSuit, trump);
                        System.out.println("Play lowest -> " + playedCard);
                    }
                }
            }
            // cant cut
            else {
                System.out.println("Cannot cut");
                //If someone else can cut we will happily lose!
                if (playerCanCut(getFirstOpponentIndex(), roundSuit, trump)) {
                    System.out.println("Opponent can cut");
                    if (winning) {
                        System.out.println("winning");
                        Card highestOfSuit = getHighestUnplayedCardOf(roundSuit, trump);
                        //There is a bigger unplayed card of the round suit
                        //Opponent can win with it, so cut
                        if (highestOfSuit != null &&
                                !firstPlayersCard.isBiggerThan(highestOfSuit, trump, roundSuit)) {
                            playedCard = getLowestOfSuit(deck.cards, trump.suit, trump); // Cut with lowest
                            System.out.println("They can win with highest card of the round suit. " +
                                    "Cut with lowest -> " + playedCard);
                        } else {
                            playedCard = getLowest(deck.cards, roundSuit, trump);
                            System.out.println("Play lowest. There is no higher cards -> " + playedCard);
                        }
                    }
                    else {
                        // May return null when nothing beats the second card; the final validation
                        // then supplies the lowest candidate.
                        playedCard = getLowestWhichIsHigherThan(deck.cards, secondPlayersCard, roundSuit, trump);
                        System.out.println("Losing. play lowest which is higher than played -> " + playedCard);
                    }
                }
                //We can throw down everything and not worry!
                else {
                    System.out.println("Opponent cannot cut");
                    // Being void in the round suit while unable to cut leaves no card that can
                    // win, so the lowest one goes.
                    if (!playerHasSuit(getIndex(), roundSuit)) { // no card of the round suit
                        playedCard = getLowest(deck.cards, roundSuit, trump);
                        System.out.println("Play low. We are winning. -> " + playedCard);
                    } else {
                        System.out.println("Have to follow round suit");

                        // This is the first opponent's actual highest card of the round suit, not
                        // an inference from history.
                        Card firstsOfSuit = getHighestUnplayedCardOf(getFirstOpponentIndex(),
                                roundSuit, trump);

                        Card highestOfSuit = getHighestUnplayedCardOf(getIndex() , roundSuit, trump);

                        playedCard = highestOfSuit;
                        //If first player doesnt have any more cards, throw down lowest winner card
                        if (firstsOfSuit == null && winning) {
                            playedCard = getLowest(deck.cards, roundSuit, trump);
                            System.out.println("Winning. play low -> " + playedCard);
                        }
                        //Opponent has no cards of this suit and we are losing
                        else if (firstsOfSuit == null) {
                            playedCard = getLowestWhichIsHigherThan(deck.cards, secondPlayersCard, roundSuit, trump);
                            System.out.println("Opponent has nothing and Losing. play lowest that" +
                                    " wins -> " + playedCard);
                        } else {
                            //Shall we try to grab by highest
                            if (playedCard != null &&
                                    playedCard.isBiggerThan(firstsOfSuit, trump, roundSuit) &&
                                    playedCard.isBiggerThan(secondPlayersCard, trump, roundSuit) &&
                                    firstsOfSuit.isBiggerThan(firstPlayersCard, trump, roundSuit)) {
                                System.out.println("Can win with highest. Play highest -> " + playedCard);
                            }
                            //Ok we arent going to grab try again to play lowest winning card
                            else if (winning) {
                                playedCard = getLowest(deck.cards, roundSuit, trump);
                                System.out.println("Play lowest that wins -> " + playedCard);
                            }
                            //We gonna loose
                            else {
                                playedCard = getLowestWhichIsHigherThan(deck.cards, secondPlayersCard, roundSuit, trump);
                                System.out.println("Play lowest that wins -> " + playedCard);
                            }
                        }

                        //Oh, we found nothing, that is weird! Let's play the lowest ever
                        if (playedCard == null) {
                            playedCard = getLowest(deck.cards, roundSuit, trump);
                            System.out.println("Play lowest -> " + playedCard);
                        }

                    }
                }
            }

        }
        //That's it, the forth player
        else {
            System.out.println("Forth play in round");
            Card firstPlayersCard = getLastRoundCards().get(0);
            Card secondPlayersCard = getLastRoundCards().get(1);
            Card thirdPlayersCard = getLastRoundCards().get(2);

            // Winning means the second card of the round beats both the first and the third.
            boolean winning = secondPlayersCard.isBiggerThan(firstPlayersCard, trump, roundSuit) &&
                    secondPlayersCard.isBiggerThan(thirdPlayersCard, trump, roundSuit);

            if (winning) {
                System.out.println("Winning");
            } else {
                // If the first card does not beat the third, the third is taken as the card to
                // beat.
                Card biggest = !firstPlayersCard.isBiggerThan(thirdPlayersCard, trump, roundSuit) ?
                        thirdPlayersCard : firstPlayersCard;
                playedCard = getLowestWhichIsHigherThan(deck.cards, biggest, roundSuit, trump);
                System.out.println("Losing. play lowest that wins -> " + playedCard);
            }


            //We absolutly cannot win or we are winning and there is no need to raise
            if (playedCard == null) {
                playedCard = getLowest(deck.cards, roundSuit, trump);
                System.out.println("Cannot win or winning already. Play lowest -> " + playedCard);
            }
        }




        // Catches both a null pick and a heuristic choice that the game rejects as illegal.
        if (playedCard == null || !getGame().isValidPlay(getIndex(), playedCard)) {
            //Fall back to the lowest card
            playedCard = getLowest(deck.cards, roundSuit, trump);
            System.out.println("Has null/invalid card to play. Play lowest -> " + playedCard);
        }
        System.out.println("Selected: " + playedCard);
        return playedCard;
    }

    /*
    Utility static helpers
     */
    public static ComputerPlayer computerPlayerForPlayer(Player player) {
        // The new player copies only the seat index, avatar and display name; its id stays 0 and
        // it gets Player's defaults for everything else.
        ComputerPlayer computerPlayer = new ComputerPlayer(player.getIndex());
        computerPlayer.setAvatarId(player.getAvatarId());
        computerPlayer.setDisplayName(player.getDisplayName());
        return computerPlayer;
    }

    /*
    Utility helpers
     */
    protected ArrayList<Card> getCards() {
        // Returns the live card list of this seat's hand, so callers that change it change the
        // hand itself.
        return getGame().getPlayersDeck(getIndex()).cards;
    }

    private Trump getTrump() {
        return getGame().getTrump();
    }

    private Suit getRoundSuit() { return getGame().getLastRound().getRoundSuit(); }

    private ArrayList<Card> getLastRoundCards() { return getGame().getLastRound().getDeck().cards; }

    /**
     * Collects the hand's cards that the game accepts as legal. If none pass, it falls back to the
     * whole hand so later steps never see an empty candidate set while cards remain.
     */
    private Deck getPossibleDeck() {
        ArrayList<Card> deck = getCards();
        Deck result = new Deck();
        for (Card card : deck) {
            if (getGame().isValidPlay(getIndex(), card))
               result.add(card);
        }
        // No valid card found, fall back to all cards
        if (result.size() == 0)
            result.cards.addAll(deck);

        return result;
    }

    /**
     * Returns null if no card of the suit is present. Each comparison treats the requested suit as
     * the round suit.
     */
    private Card getLowestOfSuit(ArrayList<Card> deck, Suit suit, Trump trump) {
        Card result = null;
        if (deck.isEmpty())
            return null;

        for (Card card: deck)
            if (card.suit == suit &&
                    (result == null || result.isBiggerThan(card, trump, suit)))
                result = card;
        return result;
    }


    /**
     * Starts from the first card. With Normal trump, cards are compared directly under trump and
     * the round suit. With any other trump type, the current best is rebuilt with its rank in the
     * candidate's suit, so only ranks are compared. Example: with current best 9♥ and candidate
     * 4♣, the comparison is 9♣ against 4♣, and 4♣ becomes the result.
     */
    private Card getLowest(ArrayList<Card> deck, Suit suit, Trump trump) {
        Card result = null;
        if (deck.isEmpty())
            return null;
        result = deck.get(0);

        for (Card currentCard: deck) {// iterate all cards in my selection list
            Card card = (trump.type == Trump.Type.Normal) ? result : new Card(result.rank, currentCard.suit);
            if (card.isBiggerThan(currentCard, trump, suit))
                result = currentCard;  //lowest

        }
        return result;
    }

    /**
     * Returns the smallest card that beats card under the trump and round suit, or null if none
     * does.
     */
    private Card getLowestWhichIsHigherThan(ArrayList<Card> deck, Card card, Suit suit, Trump trump)
    {
        Card result = null;
        if (deck.isEmpty())
            return null;

        for (Card cardFromDeck: deck) {
            if (cardFromDeck.isBiggerThan(card, trump, suit) &&
                    (result == null || result.isBiggerThan(cardFromDeck, trump, suit))) // a decreasing sequence to the lowest card
                result = cardFromDeck;
        }
        return result;
    }

    /**
     * Only completed rounds of four cards are checked, so getCard always has a card for the
     * player. A hit means the player failed to follow this suit when it was led, which shows a
     * void.
     */
    private boolean playerHasCut(int playerIndex, Suit suit)
    {
        List<GameRound> rounds = getGame().getRoundHistory().getRounds();
        for (GameRound r: rounds) {
            if (r.getDeck().size() == 4) {
                if (r.getCard(playerIndex).suit != r.getRoundSuit() && r.getRoundSuit() == suit) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Other hands are assumed to hold a suit until the player has shown a void in it.
     */
    private boolean playerHasSuit(int playerIndex, Suit suit)
    {

        if (playerIndex == this.index) { //Own cards are known
            return getGame().getPlayersDeck(playerIndex).hasSuit(suit);
        }
        else {
            return !playerHasCut(playerIndex, suit);
        }
    }

    /**
     * Own-suit cards are weighted ace 40, king 30, queen 20, jack 16, and 6 plus rank otherwise,
     * with ace as rank 1. Off-suit aces add 20, kings and queens 10, jacks 5, and lower cards
     * nothing.
     */
    private int getScoreOfSuit(Suit s, List<Card> deck)
    {
        int result = 0;
        for (Card card: deck) {
            if (card.suit == s) {
                if (card.rank == 1)
                    result += 40;
                else if (card.rank == 13)
                    result += 30;
                else if (card.rank == 12)
                    result += 20;
                else if (card.rank == 11)
                    result += 16;
                else
                    result += (6 + card.rank);
            } else {

                if (card.rank == 1)
                    result += 20;
                else if (card.rank == 13 || card.rank == 12)
                    result += 10;
                else if (card.rank == 11)
                    result += 5;
            }
        }
        return result;
    }

    private boolean isFirstPlayerInRound()
    {
        // The round position comes from how many cards the current round already holds: 0, 1, 2,
        // or otherwise the fourth seat.
        return getGame().getLastRound().size() == 0; // 0 here means zero cards in the current round
    }

    private boolean isSecondPlayerInRound()
    {
        return getGame().getLastRound().size() == 1;  // one card played
    }

    private boolean isThirdPlayerInRound()
    {
        return getGame().getLastRound().size() == 2;

    }

    private int getTeammateIndex()
    {
        // Seats are 0 to 3. Example: for index 3, the teammate is 1, the first opponent 0 and the
        // second opponent 2.
        return (getIndex() + 2)%4;
    }

    private int getFirstOpponentIndex()
    {
        return (getIndex() + 1)%4;
    }

    private int getSecondOpponentIndex()
    {
        return (getIndex() + 3)%4;
    }

    /**
     * Reads all four hands directly, including this player's own, and returns the biggest
     * remaining card of the suit, or null if nobody holds it.
     */
    private Card getHighestUnplayedCardOf(Suit suit, Trump trump) {
        Card result = null;
        for (int i = 0; i < 4; i++) { // iterate every player
            Card card = getGame().getPlayersDeck(i).getHighestCardWithSuit(suit, trump);
            if (card != null &&
                    (result == null || card.isBiggerThan(result, trump, suit)))
                    result = card;
        }
        return result;
    }

    private Card getHighestUnplayedCardOf(int playerIndex, Suit suit, Trump trump) {
        // Highest card of this suit still in the given player's hand
        return getGame().getPlayersDeck(playerIndex).getHighestCardWithSuit(suit, trump);
    }

    @Override
    public String toString() {
        // Shows only the seat index, not the display name.
        return "Computer(index:" + index + ")";
    }

    /*
    Parcelable implementation to support state persistence
     */

    ComputerPlayer(Parcel in) {
        // All parcelled state belongs to Player, so this constructor only delegates.
        super(in);
    }

}
