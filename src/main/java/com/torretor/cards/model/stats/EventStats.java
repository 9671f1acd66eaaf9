/*
 * Keeps a few one-off player events in LocalStore under fixed keys: whether a score bar was
 * chosen, whether the player rated, how many score bar dialogs were shown, and when the last game
 * was played. The two yes/no flags are set by storing 1 and tested only by whether the key is
 * present, so the stored value itself is never read.
 */
package com.torretor.cards.model.stats;

import com.torretor.cards.managers.LocalStore;

import java.util.Calendar;
import java.util.Date;

public class EventStats {
    private static String hasRatedKey = "hasRatedKey";
    private static String selectedScoreBarKey = "EventStatsSelectedScoreBarKey";
    private static String lastGameDateKey = "EventStatsLastGameDateKey";
    private static String scoreBarDialogCountKey = "ScoreBarDialogCountKey";

    /**
     * Removing all four keys makes both flags read false, the dialog count read 0 and the next
     * game count as the first of today.
     */
    public static void reset() {
        LocalStore.remove(selectedScoreBarKey);
        LocalStore.remove(lastGameDateKey);
        LocalStore.remove(hasRatedKey);
        LocalStore.remove(scoreBarDialogCountKey);
    }


    public static boolean hasSelectedScoreBar() {
        return LocalStore.getInteger(selectedScoreBarKey) != null;
    }

    public static void setSelectedScoreBar() {
        LocalStore.put(selectedScoreBarKey, 1);
    }

    public static boolean isFirstGameOfToday() {
        // A null time means no game was recorded since install or since reset, which counts as a
        // first game.
        Long lastTime = LocalStore.getLong(lastGameDateKey);
        if (lastTime == null) {
            return true;
        }

        // Calendar.getInstance uses the default time zone, so the stored epoch milliseconds and
        // now are both turned into a day of year in local time before being compared.
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTime(new Date(lastTime));
        return today != cal.get(Calendar.DAY_OF_YEAR);
    }

    public static void setLastGameDate() {
        // Stores epoch milliseconds, which isFirstGameOfToday reads back with getLong.
        LocalStore.put(lastGameDateKey, new Date().getTime());
    }

    public static int scoreBarDialogCount() {
        return LocalStore.getInteger(scoreBarDialogCountKey, 0);
    }

    public static void setScoreBarDialogCount(int count) {
        LocalStore.put(scoreBarDialogCountKey, count);
    }

    public static boolean hasRated() {
        return LocalStore.getInteger(hasRatedKey) != null;
    }

    public static void setHasRated() {
        LocalStore.put(hasRatedKey, 1);
    }
}
