/*
 * Holds the player's game counters as enum constants and a rolling score log. Each counter is read
 * from LocalStore under "Stat_" plus the constant name on first use and then cached in a static
 * map shared by all constants. setStat updates the cache and the store together. The score log is
 * a byte array of timestamped entries; each read drops entries older than 30 days, so getScore
 * totals only that window and addScore writes the pruned list back.
 */
package com.torretor.cards.model.stats;

import android.util.Pair;

import com.torretor.cards.R;
import com.torretor.cards.managers.LocalStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public enum GameStats {
    games,
    gamesWon,
    gamesLost,
    matches,
    matchesWon,
    matchesLose,
    multiGames,
    multiGamesWon,
    multiGamesLost,
    multiMatches,
    multiMatchesWon,
    multiMatchesLose,
    kot,
    karim,
    multiKot,
    multiKarim,
    hakemKot,
    multiHakemKot,
    gamesWithFriends,

    quickyMatchesWon,
    classicMatchesWon,
    memoryMatchesWon,
    rotatingMatchesWon,
    flexibleMatchesWon;

    /**
     * Starts empty; a constant gets an entry on its first getStat or setStat, so storage is read
     * at most once per constant.
     */
    private static HashMap<GameStats, Integer> map = new HashMap<>(GameStats.values().length);

    public int getStat() {
        if (map.get(this) == null) {
            // The default is 0, so a counter never saved reads as 0. For gamesWon the key is
            // "Stat_gamesWon".
            map.put(this, LocalStore.getInteger("Stat_" + toString(), 0));
        }
        return map.get(this);
    }

    public void setStat(int value) {
        map.put(this, value);
        LocalStore.put("Stat_" + toString(), value);
    }

    public void increase() {
        // Read then write. A stored 4 becomes 5 in both the cache and LocalStore.
        int value = getStat();
        setStat(value + 1);
    }

    public int getDescriptionId() {
        switch (this) {
            case gamesWon:
                return R.plurals.message_challenge_reward_game;
            case matchesWon:
                return R.plurals.message_challenge_reward_match;
            case kot:
                return R.plurals.message_challenge_reward_kot;
            case hakemKot:
                return R.plurals.message_challenge_reward_hakemkot;
            case karim:
                return R.plurals.message_challenge_reward_karim;
            // Every constant not listed, such as matches or gamesLost, uses the shared unknown
            // reward text.
            default:
                return R.plurals.message_challenge_reward_unknown;
        }
    }

    public static void addScore(long addedScore) {
        // Reading first prunes entries older than 30 days, so the write below removes them from
        // storage as well.
        ArrayList<Pair<Long, Long>> scores = readScores();
        scores.add(new Pair<>(new Date().getTime(), addedScore));
        writeScores(scores);
    }

    public static long getScore() {
        ArrayList<Pair<Long, Long>> scores = readScores();
        long result = 0;

        for (Pair<Long, Long> score : scores) {
            result += score.second;
        }
        return result;
    }

    private static ArrayList<Pair<Long, Long>> readScores() {
        // The stored bytes are consecutive pairs of 8-byte longs, time in milliseconds then score,
        // as written by writeScores. A missing key gives an empty list.
        byte[] bytes = LocalStore.getBytes("STAT_SCORES", null);
        ArrayList<Pair<Long, Long>> result = new ArrayList<>();

        if (bytes == null) {
            return result;
        }

        long now = new Date().getTime();
        try {
            // 30 * 24 * 60 * 60 is the int 2,592,000. The final multiplication by the long 1000l
            // gives 2,592,000,000, which is larger than an int can hold.
            long limit = now - 30 * 24 * 60 * 60 * 1000l;
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream in = new DataInputStream(bais);
            while (in.available() > 0) {
                Long time = in.readLong();
                Long score = in.readLong();
                // Entries stamped at or before the limit are skipped and not returned.
                if (time > limit) {
                    result.add(new Pair<>(time, score));
                }
            }
        } catch (IOException e) {
            // If reading fails partway, for example on trailing bytes too short for a long, the
            // pairs already read are still returned.
            e.printStackTrace();
        }
        return result;
    }

    private static void writeScores(ArrayList<Pair<Long, Long>> scores) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            // Each entry takes 16 bytes, time then score, in the order readScores expects.
            for (Pair<Long, Long> score : scores) {
                out.writeLong(score.first);
                out.writeLong(score.second);
            }
            byte[] bytes = baos.toByteArray();
            LocalStore.put("STAT_SCORES", bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
