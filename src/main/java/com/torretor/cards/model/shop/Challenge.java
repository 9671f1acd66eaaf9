/*
 * Lists the challenges that can unlock shop items. Each one maps to a description string, a
 * progress count read from GameStats, and a target count. ShoppingItem.isUnlocked treats a
 * challenge as complete when progress reaches the limit. Single and "Ten" variants read the same
 * stat and differ only in their limit.
 */
package com.torretor.cards.model.shop;

import com.torretor.cards.R;
import com.torretor.cards.model.stats.GameStats;

/**
 * A challenge in the game whose completion unlocks a shop item.
 */
public enum Challenge {

	/**
	 * Marks items bought with diamonds instead. ShoppingItem.toString writes ordinal(), so
	 * reordering these constants changes that output.
	 */
	noChallenge,
	winGame,
	winMatch,
	winTenMatches,
	winOnlineMatch,
	winTenOnlineMatches,
	kot,
	kotTen,
	kotOnline,
	kotOnlineTen,
	hakemKot,
	hakemKotTen,
	karim,
	playWithFriends;

	public int getDescriptionResId() {
		switch (this) {
		case winGame:
			return R.string.message_challenge_win_game;
		case winMatch:
			return R.string.message_challenge_win_match;
		case winTenMatches:
			return R.string.message_challenge_win_match_ten;
		case winOnlineMatch:
			return R.string.message_challenge_win_match_online;
		case winTenOnlineMatches:
			return R.string.message_challenge_win_match_online_ten;
		case kot:
			return R.string.message_challenge_kot;
		case kotTen:
			return R.string.message_challenge_kot_ten;
		case hakemKot:
			return R.string.message_challenge_hakemkot;
		case hakemKotTen:
			return R.string.message_challenge_hakemkot_ten;
		case kotOnline:
			return R.string.message_challenge_kot_online;
		case kotOnlineTen:
			return R.string.message_challenge_kot_online_ten;
		case karim:
			return R.string.message_challenge_karim;
		case playWithFriends:
			return R.string.message_challenge_friends;
		default:
			return R.string.message_challenge_unknown;
		}
	}

	/**
	 * Returns 0 for noChallenge. For example, with a kot stat of 7, kot (limit 1) is complete and
	 * kotTen (limit 10) is not.
	 */
	public int getProgress() {
		switch (this) {
		case winGame:
			return GameStats.gamesWon.getStat();
		case winMatch:
			return GameStats.matchesWon.getStat();
		case winTenMatches:
			return GameStats.matchesWon.getStat();
		case winOnlineMatch:
			return GameStats.multiMatchesWon.getStat();
		case winTenOnlineMatches:
			return GameStats.multiMatchesWon.getStat();
		case kot:
			return GameStats.kot.getStat();
		case kotTen:
			return GameStats.kot.getStat();
		case hakemKot:
			return GameStats.hakemKot.getStat();
		case hakemKotTen:
			return GameStats.hakemKot.getStat();
		case kotOnline:
			return GameStats.multiKot.getStat();
		case kotOnlineTen:
			return GameStats.multiKot.getStat();
		case karim:
			return GameStats.karim.getStat();
		case playWithFriends:
			return GameStats.gamesWithFriends.getStat();
		default:
			return 0;
		}
	}

	/**
	 * The five "Ten" challenges need 10, and every other challenge needs 1, including noChallenge.
	 */
	public int getLimit() {
		switch (this) {
		case winTenMatches:
		case winTenOnlineMatches:
		case kotTen:
		case hakemKotTen:
		case kotOnlineTen:
			return 10;
		default:
			return 1;
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
