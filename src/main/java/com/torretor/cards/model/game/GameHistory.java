/*
 * Holds the finished games of a match, one GameRoundHistory each, and turns them into match points
 * and experience per team, where a team is seat parity. A history can be built from a
 * comma-separated score string, which creates one round per trick: first player 0 for each team-0
 * trick and 1 for each team-1 trick, all with the same four spades and a spade trump. It can also
 * travel through a Parcel that stores each round's first player, trump and deck as strings.
 */
package com.torretor.cards.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.card.Suit;
import com.torretor.cards.model.card.Trump;

import java.util.ArrayList;

public class GameHistory implements Parcelable {
	private ArrayList<GameRoundHistory> gameHistories = new ArrayList<>();

	public GameHistory() {
	}

	public GameHistory(Game game){
		String historyString = game.getGameHistoryString();
		// For "7_3,2_7" this builds two games. A segment that does not split into exactly two
		// parts ends parsing and keeps the games read so far.
		String[] gameHistoryStrings = historyString.split(",");
		for(String gameString : gameHistoryStrings) {
			String[] rounds = gameString.split("_");
			if(rounds.length != 2){
				return;
			}
			int localScore = Integer.parseInt(rounds[0]);
			int opponentScore = Integer.parseInt(rounds[1]);
			GameRoundHistory history = new GameRoundHistory();
			for(int i = 0; i < localScore; i++) {
				Deck deck = new Deck();
				deck.cards.add(new Card(1, Suit.Spade));
				deck.cards.add(new Card(2, Suit.Spade));
				deck.cards.add(new Card(3, Suit.Spade));
				deck.cards.add(new Card(4, Suit.Spade));
				history.add(new GameRound(0, new Trump(Suit.Spade), deck));
			}
			for(int i = 0; i < opponentScore; i++) {
				Deck deck = new Deck();
				deck.cards.add(new Card(1, Suit.Spade));
				deck.cards.add(new Card(2, Suit.Spade));
				deck.cards.add(new Card(3, Suit.Spade));
				deck.cards.add(new Card(4, Suit.Spade));
				history.add(new GameRound(1, new Trump(Suit.Spade), deck));
			}
			gameHistories.add(history);
		}
	}

	public int getWinnerTeam() {
		if(getScore(0) > getScore(1)){
			return 0;
		}else{
			return 1;
		}
	}

	public boolean isGameFinished(int finishScore){
		boolean isLocalFinished = getScore(0) >= finishScore;
		boolean isOpponentFinished = getScore(1) >= finishScore;
		return isLocalFinished || isOpponentFinished;
	}

	public ArrayList<GameRoundHistory> getGameHistories() {
		return gameHistories;
	}

	public void add(GameRoundHistory game){
		gameHistories.add(game);
	}

	/**
	 * A 7–0 game gives 2 points to the first player's team (taken from the first round) and 3 to
	 * the other team. Any other win gives 1. Example: games 7–0 with team 0 leading first and 4–7
	 * give team 0 two points and team 1 one point.
	 */
	public int getScore(int team){
		int gamePlayed = 0;
		for(GameRoundHistory gameHistory : gameHistories) {
			int opponentTeam = (team + 1) % 2;
			int localScore = gameHistory.getScore(team);
			int opponentScore = gameHistory.getScore(opponentTeam);
			if(localScore == 7 && opponentScore == 0){
				// team of the hakem (first player of the game)
				if(team == gameHistory.getRounds().get(0).getFirstPlayerIndex() % 2){
					gamePlayed += 2;
				}
				else{
					gamePlayed += 3;
				}
			}
			else if(localScore > opponentScore){
				gamePlayed ++;
			}
		}
		return gamePlayed;
	}

	/**
	 * myIndex is used as a team number. Each game adds that team's tricks, adds them again on a
	 * win, and adds twice or four times more on a win where the opponents took nothing. Example: a
	 * 7–0 win by the non-leading team gives 7 + 7 + 7 + 28 = 49.
	 */
	public int getEarnedExperience(int myIndex) {
		int experience = 7;
		for(GameRoundHistory gameHistory : gameHistories) {
			int opponentTeam = (myIndex + 1) % 2;
			int localScore = gameHistory.getScore(myIndex);
			int opponentScore = gameHistory.getScore(opponentTeam);
			experience += localScore;
			if(localScore > opponentScore){
				experience += localScore;
				if(opponentScore == 0){
					// team of the hakem (first player of the game)
					if(myIndex == gameHistory.getRounds().get(0).getFirstPlayerIndex() % 2){
						experience += localScore * 2;
					}
					else{
						experience += localScore * 4;
					}
				}
			}
		}
		return experience;
	}

	public int size() {
		return gameHistories.size();
	}

	public void clear() {
		gameHistories.clear();
	}

	public GameRoundHistory getLastGame() {
		// On an empty history, get(-1) throws IndexOutOfBoundsException.
		return gameHistories.get(gameHistories.size() - 1);
	}

	// region Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The layout is game count; per game, round count; per round, first player, trump string
		// and deck string. The Parcel constructor reads them in exactly this order.
		dest.writeInt(gameHistories.size());
		for(GameRoundHistory gameHistory : gameHistories) {
			dest.writeInt(gameHistory.size());
			for(GameRound round : gameHistory.getRounds()){
				dest.writeInt(round.getFirstPlayerIndex());
				dest.writeString(round.getTrump().toString());
				dest.writeString(round.getDeck().toString());
			}
		}
	}

	private GameHistory(Parcel in) {
		int historySize = in.readInt();
		for(int historyIndex = 0; historyIndex < historySize; historyIndex++){
			int roundSize = in.readInt();
			GameRoundHistory gameHistory = new GameRoundHistory();
			for(int roundIndex = 0; roundIndex < roundSize; roundIndex++) {
				int firstPlayerIndex = in.readInt();
				// The trump is restored from the first character of the Trump's string form.
				Trump trump = new Trump(in.readString().charAt(0));
				Deck deck = new Deck(in.readString());
				GameRound round = new GameRound(firstPlayerIndex, trump, deck);
				gameHistory.add(round);
			}
			add(gameHistory);
		}
	}

	public static final Creator<GameHistory> CREATOR = new Creator<GameHistory>() {
		@Override
		public GameHistory createFromParcel(Parcel in) {
			return new GameHistory(in);
		}

		@Override
		public GameHistory[] newArray(int size) {
			return new GameHistory[size];
		}
	};
// endregion
}
