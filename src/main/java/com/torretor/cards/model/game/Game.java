/*
 * Implements a four-player trick-taking card game on top of AbstractGame, where the board is
 * always rebuilt from the deck and the recorded events rather than updated step by step.
 * takeAction turns a player action into an event, appends it to the event list and event string,
 * and then replays everything through updateBoardActions. The replay deals the hands, applies the
 * trump choice, plays each card into the current trick and records finished tricks in the round
 * history, emitting an ordered list of board actions for the UI. The finish score, next deck,
 * prize and stats each vary by game type.
 */
package com.torretor.cards.model.game;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.model.board.BoardAction;
import com.torretor.cards.model.board.CardPlayAction;
import com.torretor.cards.model.board.ClearBoardAction;
import com.torretor.cards.model.board.ClearFloorAction;
import com.torretor.cards.model.board.DealAction;
import com.torretor.cards.model.board.DelayAction;
import com.torretor.cards.model.board.HapticAction;
import com.torretor.cards.model.board.HideButtons;
import com.torretor.cards.model.board.HokmAction;
import com.torretor.cards.model.board.ShowDeckAction;
import com.torretor.cards.model.board.ShowHistoryButton;
import com.torretor.cards.model.board.ShowMessageButton;
import com.torretor.cards.model.board.ShowTeammateCardsAction;
import com.torretor.cards.model.board.UpdateStatsAction;
import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.card.Suit;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.game.events.GameEvent;
import com.torretor.cards.model.game.events.PlayEvent;
import com.torretor.cards.model.game.events.TrumpEvent;
import com.torretor.cards.model.player.action.PlayAction;
import com.torretor.cards.model.player.action.PlayerAction;
import com.torretor.cards.model.player.action.TrumpAction;
import com.torretor.cards.model.player.request.PlayActionRequest;
import com.torretor.cards.model.player.request.PlayerActionRequest;
import com.torretor.cards.model.player.request.TrumpActionRequest;
import com.torretor.cards.model.stats.GameStats;
import com.squareup.moshi.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Game extends AbstractGame {

	public static boolean supportsJoker(){
		return false;
	}

	public Game(Deck deck, GameType type){
		super(deck);
		setGameType(type);
	}

	public Game(JSONObject jsonObject) {
		super(jsonObject);
	}

	public Game(JsonReader jsonReader) throws IOException {
		super(jsonReader);
	}

	/**
	 * A TrumpAction becomes a TrumpEvent and a PlayAction becomes a PlayEvent. Any other action
	 * type yields null, and takeAction then records nothing and returns null.
	 */
	public GameEvent eventForTakingAction(PlayerAction action) {
		if(action instanceof TrumpAction) {
			return new TrumpEvent((TrumpAction) action);
		}
		else if(action instanceof PlayAction) {
			return new PlayEvent((PlayAction) action);
		}
		return null;
	}

	@Override
	public List<BoardAction> takeAction(PlayerAction action){
		List<BoardAction> newActions = null;
		GameEvent event = eventForTakingAction(action);
		if (event != null ){
			eventString += event.eventString;
			events.add(event);
			// The old list is copied only to learn its length before updateBoardActions clears and
			// rebuilds it. This relies on the replay reproducing the earlier actions as a prefix.
			// For example, with 10 actions before and 13 after, the actions at indices 10 to 12
			// are returned as a subList view.
			ArrayList<BoardAction> oldBoardActions = new ArrayList<>(getBoardActions());
			updateBoardActions();
			int startIndex = oldBoardActions.size();
			int endIndex = getBoardActions().size();
			newActions = getBoardActions().subList(startIndex,endIndex);
		}
		return newActions;
	}

	/**
	 * Non-Subway games rebuild the history from this game's own score string, while Subway games
	 * keep the history that was passed in.
	 */
	public GameHistory getGameHistoryForReconnect(GameHistory gameHistory){
		if(gameType() != GameType.Subway){
			return new GameHistory(this);
		}else{
			return gameHistory;
		}
	}

	// region Board Actions
	private void addBoardAction(BoardAction action){
		// actionCode is the action's position in boardActions, so codes run 0, 1, 2, … and restart
		// at 0 on every replay.
		action.actionCode = boardActions.size();
		boardActions.add(action);
	}

	@Override
    void updateBoardActions() {
	    // shortDeal is never set to true here, so firstDealCard is 5 and the full deal path always
	    // runs.
	    boolean shortDeal = false;
		// Board actions, round history and all four hands are reset first, so repeated calls
		// rebuild the same state from the deck and events alone.
		boardActions.clear();
		roundHistory.clear();
		for(int playerIndex = 0; playerIndex < 4; playerIndex++) {
			playersDeck[playerIndex].cards.clear();
		}
		if (getDeck().size() == 0){
			return;
		}
		if(getDeck().cards.contains(null)){
			throw new IllegalStateException("Deck has null: " + getDeck().cards + ", isMulti: " + isMultiplayer() + ", eventString: " + eventString);
		}
	    currentPlayerIndex = firstPlayerIndex;
		// Each seat takes a contiguous quarter of the deck, counted from the first player. With 52
		// cards and firstPlayerIndex 2, seat 2 gets cards 0–12, seat 3 gets 13–25, seat 0 gets
		// 26–38 and seat 1 gets 39–51.
		int numberOfCards = getDeck().size() / 4;
		// accumulate deck cards to its owner's pile based on firstPlayerIndex
		for(int index = 0; index < 4; index++) {
			int playerIndex = (firstPlayerIndex + index) % 4;
			playersDeck[playerIndex].cards.addAll(getDeck().subDeck(index * numberOfCards, (index + 1) * numberOfCards).cards);
		}
		int firstDealCard = shortDeal ? 2 : 5;
	    // animationDeck lists the cards in visual dealing order. It holds the first 5 cards of
	    // each player, then two passes of 4 cards each (hand positions 5–8 and 9–12), so 13 per
	    // player.
	    Deck animationDeck = new Deck();
	    // first deal 5 cards
	    for(int index = 0; index < 4; index++) {
		    int dealPlayerIndex = (currentPlayerIndex + index) % 4;
		    Deck dealCards = playersDeck[dealPlayerIndex].subDeck(0, firstDealCard);
		    animationDeck.cards.addAll(dealCards.cards);
	    }
		for(int dealCount = 0; dealCount < 2; dealCount++) {
			for (int i = 0; i < 4; i++) {
				int dealPlayerIndex = (currentPlayerIndex + i) % 4;
				Deck dealCards = playersDeck[dealPlayerIndex].subDeck(dealCount * 4 + firstDealCard, (dealCount + 1) * 4 + firstDealCard);
				animationDeck.cards.addAll(dealCards.cards);
			}
		}
	    addBoardAction(new ShowDeckAction(animationDeck));

		// Only the first player's opening 5 cards are dealt before trump. If no trump event exists
		// yet, the replay stops here and the game waits for that player's trump choice.
		Deck dealDeck = playersDeck[currentPlayerIndex].subDeck(0, firstDealCard);
		addBoardAction(new DealAction(currentPlayerIndex, dealDeck));

		if(getTrump() == null){
			return;
		}
		else{
			trump = getTrump();
			addBoardAction(new HokmAction(currentPlayerIndex, trump));
			// next player is after the first player
			currentPlayerIndex = (currentPlayerIndex + 1) % 4;
		}
		// The other three players receive their opening 5 cards one after another. Each deal is
		// marked not to wait and is followed by a 200 delay action.
		for(int dealCount = 0; dealCount < 3; dealCount++) {
			Deck dealCards = playersDeck[currentPlayerIndex].subDeck(0, firstDealCard);
			BoardAction dealAction = new DealAction(currentPlayerIndex, dealCards);
			dealAction.shouldWait = false;
			addBoardAction(dealAction);
			addBoardAction(new DelayAction(200));
			currentPlayerIndex = (currentPlayerIndex + 1) % 4;
		}
		if(!shortDeal) {
			// After three deals currentPlayerIndex has wrapped back to the first player, so the
			// remaining 8 cards per player are dealt in two passes of 4 starting with that player.
			for (int dealCount = 0; dealCount < 2; dealCount++) {
				for (int i = 0; i < 4; i++) {
					Deck dealCards = playersDeck[currentPlayerIndex].subDeck(dealCount * 4 + firstDealCard, (dealCount + 1) * 4 + firstDealCard);
					BoardAction deal = new DealAction(currentPlayerIndex, dealCards);
					deal.shouldWait = false;

					addBoardAction(deal);
					addBoardAction(new DelayAction(200));
					currentPlayerIndex = (currentPlayerIndex + 1) % 4;
				}
			}
		}
		if(isMultiplayer()) {
			addBoardAction(new ShowMessageButton());
		}
		if(gameType() == GameType.Memory){
			addBoardAction(new ShowTeammateCardsAction());
		}
		// After the eight deals above, currentPlayerIndex is the first player again, so the first
		// trick is led by the trump chooser.
		lastRound = new GameRound(currentPlayerIndex, trump);
		// Events are replayed in recorded order, and each PlayEvent is attributed to whoever's
		// turn it is. TrumpEvents were already used through getTrump.
		for(GameEvent event : events) {
            if(event instanceof TrumpEvent){
                //ignore
            }
            else if (event instanceof PlayEvent){
	            PlayEvent playEvent = (PlayEvent) event;
	            addBoardAction(new CardPlayAction(currentPlayerIndex, playEvent.card));
				playersDeck[currentPlayerIndex].cards.remove(playEvent.card);

	            // Haptic feedback fires when a trump card is played on a trick led in a different
	            // suit. The first card of a trick never triggers it, because getRoundSuit is null
	            // while the trick is empty.
	            if (trump != null && trump.suit == playEvent.card.suit && lastRound.getRoundSuit() != null && lastRound.getRoundSuit() != playEvent.card.suit){
	            	addBoardAction(new HapticAction(currentPlayerIndex));
	            }
				// This records the karim stat when the local player trumps off-suit into a trick
				// that already holds the card built as Card(1, Hearts). trump is non-null here
				// because getTrump returned non-null above.
				if (currentPlayerIndex == getLocalPlayerIndex() && playEvent.card.suit != roundSuit() && lastRound.getDeck().cards.contains(new Card(1,Suit.Hearts)) && playEvent.card.suit == trump.suit){
					addBoardAction(new UpdateStatsAction(GameStats.karim));
				}

	            // The card is added only after the checks, so those checks see the trick as it was
	            // before this card.
	            lastRound.addCard(playEvent.card);
                if(lastRound.isComplete()) {
                    int winnerPlayerIndex = lastRound.getWinnerPlayerIndex();
                    addBoardAction(new DelayAction(1000));
                    addBoardAction(new ClearFloorAction(winnerPlayerIndex, lastRound.getDeck()));

                    roundHistory.add(lastRound);
					addBoardAction(new ShowHistoryButton());

                    if(isFinished()){
						addBoardAction(new HideButtons());
						// Teams are seat parity: seats 0 and 2 form team 0, and seats 1 and 3 form
						// team 1.
						int localTeam = getLocalPlayerIndex() % 2;
						int opponentTeam = (localTeam + 1) % 2;
						if(roundHistory.getWinnerTeam() == localTeam){
							if(isMultiplayer()){
								addBoardAction(new UpdateStatsAction(GameStats.multiGamesWon));
							}else{
								addBoardAction(new UpdateStatsAction(GameStats.gamesWon));
							}

							// A shutout is recorded as kot when the local team is the first
							// player's team, and as hakemKot otherwise.
							if(roundHistory.getScore(opponentTeam) == 0){
								if(firstPlayerIndex % 2 == localTeam){
									if(isMultiplayer()) {
										addBoardAction(new UpdateStatsAction(GameStats.multiKot));
                                    }else{
                                        addBoardAction(new UpdateStatsAction(GameStats.kot));
                                    }
								}else{
                                    if(isMultiplayer()) {
                                        addBoardAction(new UpdateStatsAction(GameStats.multiHakemKot));
                                    }else{
										addBoardAction(new UpdateStatsAction(GameStats.hakemKot));
									}
								}
							}
						}else{
                            if(isMultiplayer()){
                                addBoardAction(new UpdateStatsAction(GameStats.multiGamesLost));
							}else{
								addBoardAction(new UpdateStatsAction(GameStats.gamesLost));
							}
						}

						addBoardAction(new ClearBoardAction(getLocalPlayerIndex(), playersDeck[getLocalPlayerIndex()]));
                    }
                    lastRound = new GameRound(winnerPlayerIndex, trump);
                    currentPlayerIndex = winnerPlayerIndex;
                }
                else {
                    currentPlayerIndex = (currentPlayerIndex + 1) % 4;
                }
            }
            else
                System.out.println("Bad Event: " + event);
		}
	}
	// endregion

	// region Getters
	@Override
	public PlayerActionRequest getActionRequest(int playerIndex) {
		if (playerIndex != currentPlayerIndex){
			return null;
		}
		if(isFinished()){
			return null;
		}
		// While no trump has been chosen, the current player (the first player after a replay) is
		// asked for trump instead of a card.
		if(getTrump() == null) {
			return new TrumpActionRequest(getEvents().size(), getPlayer(playerIndex));
		}
		if(getPlayersDeck(playerIndex).size() > 0) {
			return new PlayActionRequest(getEvents().size(), getPlayer(playerIndex));
		}
		return null;
	}

	@Override
	public Trump getTrump() {
		// The first event is expected to be the TrumpEvent; the cast depends on trump being chosen
		// before any card is played.
		if(getEvents().isEmpty())
			return null;
		return ((TrumpEvent)getEvents().get(0)).trump;
	}
	// endregion

	public int getBid() {
		return 0;
	}

	public int getHakemIndex() {
		return 0;
	}


	public int getMaxPossibleBid() {
		return 0;
	}

	public int getMaxBid() {
		return 0;
	}

	@Override
	public boolean isValidPlay(int playerIndex, Card card) {
		// Enforces following suit. For example, if the trick was led with hearts and the player
		// holds a heart, a spade is rejected; a player with no hearts may play any card.
		if (currentPlayerIndex != playerIndex){
			return false;
		}
		if (!getPlayersDeck(playerIndex).cards.contains(card)){
			return false;
		}
		if (lastRound != null && !lastRound.isEmpty()){
			Suit roundSuit = lastRound.getRoundSuit();
			if (roundSuit == card.suit){
				return true;
			}
			else if (getPlayersDeck(playerIndex).hasSuit(roundSuit)) {
				return false;
			}
		}
		return true;
	}

	// region End Game
	public boolean isFinished() {
		return getLocalPlayerScore() == 7 || getOpponentScore() == 7;
	}
	public int getRulerIndex(){
		return firstPlayerIndex;
	}

	public int getOpponentExtraScore() {
		return 0;
	}

	public int getLocalPlayerExtraScore() {
		return 0;
	}

	@Override
	public int getEarnedScore(){
		// Example with local 7 and opponent 0: 7 + 1 + 10 + 50 = 68 if the local team chose trump,
		// or 118 otherwise. A 4–7 loss earns 5.
		int localScore = getRoundHistory().getScore(getLocalPlayerIndex() % 2);
		int opponentScore = getRoundHistory().getScore((getLocalPlayerIndex() + 1) % 2);
		int earnedScore =  localScore + 1;
		if (localScore > opponentScore){
			earnedScore += 10;
			if (opponentScore == 0 && localScore == 7){
				if (getRulerIndex() % 2 == getLocalPlayerIndex() % 2){
					earnedScore += 50;
				}
				else{
					earnedScore += 100;
				}
			}
		}
		return earnedScore;

	}
	// endregion

	@Override
	public int getNextGameFirstPlayerIndex() {
		// The first player keeps the seat if their team won; otherwise the role moves to the next
		// seat.
		if(roundHistory.getWinnerTeam() == (firstPlayerIndex % 2)){
			return firstPlayerIndex;
		}else{
			return (firstPlayerIndex + 1) % 4;
		}
	}

	public boolean shouldStartNextGame() {
		// The next game starts automatically unless this is a public Subway game with fewer than
		// four players.
		return gameType() != GameType.Subway || getNumberOfPlayers() == 4 || isPrivate;
	}

	public String createMatchScoreString(GameHistory gameHistory){
		if(gameType() == GameType.Subway)
			return "";
		List<String> scores = new ArrayList<>();
		for(GameRoundHistory gameRoundHistory : gameHistory.getGameHistories()) {
			// Each game is encoded as team0_team1 and the games are joined with commas, e.g.
			// "7_3,2_7". This is the format the GameHistory(Game) constructor parses.
			String score = String.valueOf(gameRoundHistory.getScore(0)) + "_" + String.valueOf(gameRoundHistory.getScore(1));
			scores.add(score);
		}
		return TextUtils.join(",", scores);
	}

	public Deck createNextGameDeck() {
		if(gameType() == GameType.Rotating) {
			Deck nextDeck = getDeck().copy();
			// In Rotating games, 13 cards move from the front of the deck to the back. With the
			// same first player, each seat then receives the hand held by the next seat in the
			// previous game.
			for (int i = 0; i < 13; i++) {
				Card card = nextDeck.cards.remove(0);
	                    //noinspection UseBulkOperation
                nextDeck.add(card);
			}
			return nextDeck;
		}
		else return new Deck(gameType(), true);
	}

	public int getPrize(boolean skipPrize) {
		if(skipPrize) {
			return 0;
		}
		if (gameType() == GameType.Classic) {
			return 100;
		} else {
			return 25;
		}
	}

	@Override
	public boolean hasJoker() {
		return false;
	}

	public boolean isContinuousGame() {
		return gameType() == GameType.Subway;
	}

	public GameStats getGameWonStats(){
        switch (gameType()){
            case Memory:
                return GameStats.memoryMatchesWon;
            case Quicky:
                return GameStats.quickyMatchesWon;
            case Classic:
                return GameStats.classicMatchesWon;
            case Rotating:
                return GameStats.rotatingMatchesWon;
            case Subway:
                return GameStats.flexibleMatchesWon;
		}
		return null;
	}

	@Override
	public int getFinishScore(){
		// Without a type the finish score is 7. Subway reads its finish score from LocalStore and
		// defaults to 3.
		if(type == null){
			return 7;
		}
		switch (gameType()) {
			case Quicky:
				return 3;
			case Memory:
				return 3;
			case Classic:
				return 7;
			case Rotating:
				return 3;
			case Subway:
				return LocalStore.getInteger(SUBWAY_FINISH_SCORE_KEY, 3);
		}
		return 3;
	}

	// region Parcelable
	private Game(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
		@Override
		public Game createFromParcel(Parcel in) {
			return new Game(in);
		}

		@Override
		public Game[] newArray(int size) {
			return new Game[size];
		}
	};
	// endregion
}
