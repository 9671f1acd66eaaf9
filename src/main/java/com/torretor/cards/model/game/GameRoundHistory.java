/*
 * Records the rounds of one hand and turns them into team scores, together with the bid, the
 * maximum bid, the hakem's seat and the discarded deck that bid scoring needs. Each GameRound's
 * per-seat points are folded into two teams: seats 0 and 2, and seats 1 and 3. getTotalScore then
 * applies the bid outcome to the hakem's team. Until setDiscarded is given a deck, getTotalScore
 * returns only raw points.
 */
package com.torretor.cards.model.game;

import com.torretor.cards.model.card.Deck;

import java.util.ArrayList;

public class GameRoundHistory {
    private ArrayList<GameRound> rounds;
    private int bid;
    private int hakemIndex;
    private int maxBid;
    private Deck discarded;

    public GameRoundHistory() {
        discarded = null;
        rounds = new ArrayList<>();
    }

    public ArrayList<GameRound> getRounds() {
        return rounds;
    }

    public void add(GameRound round) {
        rounds.add(round);
    }

    /**
     * Takes a team index of 0 or 1, and only the hakem's team (hakemIndex % 2) is adjusted; the
     * other team keeps its raw points. Example: bid 120, round points 100 and a discard worth 20
     * give 125, which is capped to 120. That becomes 360 if the bid equals maxBid, or 240 if the
     * opponents scored 0.
     */
    public int getTotalScore(int index) {
        int totalScore = getScore(index);
        if (discarded != null&&hakemIndex%2==index) {
            int opponentScore=getScore((index+1)%2);
            // The discard's points plus 5 count only for the hakem's team; the opponent score is
            // never given them.
            int uhand=   discarded.getScore()+5;
            totalScore = totalScore + uhand;
            if (totalScore >= getBid()) {
                totalScore = getBid();
                // 3 x
                if (getBid() == getMaxBid()) {
                    totalScore *= 3;
                } else if (opponentScore==0) {
                    // Mandra
                    totalScore *= 2;
                }
            } else if (opponentScore> totalScore) {
                // Missing the bid costs twice the bid when the opponents outscored the hakem's
                // team, and the bid once otherwise.
                totalScore = -2* getBid();
            } else {
                totalScore = -getBid();
            }
        }
        return totalScore;
    }

    public int getScore(int index) {
        int sum = 0;
        for (GameRound r : rounds) {
            sum += r.getScore(index);
            // Adds the partner seat, index + 2, so index must be a team number, 0 or 1.
            sum += r.getScore(index + 2);
        }
        return sum;
    }

    public int getWinnerTeam() {
        // A tie returns team 1.
        if (getScore(0) > getScore(1)) {
            return 0;
        }
        return 1;
    }

    public int size() {
        return rounds.size();
    }

    public void clear() {
        rounds.clear();
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setMaxBid(int maxBid) {
        this.maxBid = maxBid;
    }

    public void setHakemIndex(int hakemIndex) {
        this.hakemIndex = hakemIndex;
    }

    public void setDiscarded(Deck discarded) {
        this.discarded = discarded;
    }

    public int getBid() {
        return bid;
    }

    public int getHakemIndex() {
        return hakemIndex;
    }

    public int getMaxBid() {
        return maxBid;
    }

    public Deck getDiscarded() {
        return discarded;
    }

    public GameRound getLastRound() {
        if (rounds.isEmpty()) {
            return null;
        }
        return rounds.get(rounds.size()-1);
    }
}
