/*
 * Holds one league's standings and maps a league id to a title and trophy resource by power-of-two
 * bands, with id 1 a band of its own and ids of 0 or less given the fallback entries.
 * getDeadlineString turns the deadline into a countdown built from LanguageManager number strings
 * and one of three string formats. User resolves its avatar name to a drawable id by reflection.
 */
package com.torretor.cards.model;

import android.content.Context;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public class League {
    public int id;
    /**
     * Unix time in seconds, since it is compared with the current time divided by 1000.
     */
    public long deadline;
    public int maxSize;
    public int promotionLimit;
    public int demotionLimit;
    public int rank;

    public List<User> users;

    public League(int id, long deadline, int maxSize, int promotionLimit, int demotionLimit, List<User> users, int rank) {
        this.id = id;
        this.deadline = deadline;
        this.maxSize = maxSize;
        this.promotionLimit = promotionLimit;
        this.demotionLimit = demotionLimit;
        this.users = users;
        this.rank = rank;
    }

    public int getName() {
        return getName(id);
    }

    public int getIcon() {
        return getIcon(id);
    }

    public String getDeadlineString(Context context) {
        return getDeadlineString(context, deadline);
    }

    public static String getDeadlineString(Context context, long deadline) {
        // Seconds left, split into days, hours, minutes and seconds; for example 90061 seconds
        // gives d=1, h=1, m=1, s=1.
        long switchTime = deadline - (new Date().getTime() / 1000);
        long d = (switchTime / 86400);
        long h = (switchTime % 86400) / 3600;
        long m = ((switchTime % 86400) % 3600) / 60;
        long s = ((switchTime % 86400) % 3600) % 60;

        // Padding uses getNumber's rendering of 0 so the pad digit is written the same way as the
        // others.
        String zero = LanguageManager.getNumber(context, 0);
        String days = LanguageManager.getNumber(context, d);
        String hours = LanguageManager.getNumber(context, h);
        String minutes = LanguageManager.getNumber(context, m);
        String seconds = LanguageManager.getNumber(context, s);

        // Only hours, minutes and seconds are padded to two characters; days keep their natural
        // width.
        if (hours.length() < 2) hours = zero + hours;
        if (minutes.length() < 2) minutes = zero + minutes;
        if (seconds.length() < 2) seconds = zero + seconds;

        // The first positive unit picks the format: days shows all four parts, hours drops days,
        // otherwise only minutes and seconds are shown.
        if (d > 0)
            return context.getString(R.string.league_deadline_days_format, days, hours, minutes, seconds);
        if (h > 0)
            return context.getString(R.string.league_deadline_hours_format, hours, minutes, seconds);
        return context.getString(R.string.league_deadline_minutes_format, minutes, seconds);
    }

    /**
     * Bands stop at 128, so every id from 128 upward shares trophy1 while titles keep splitting up
     * to 1024; for example id 40 falls in the 32 band and gets trophy3.
     */
    public static int getIcon(int leagueId) {
        if (leagueId >= 128) {
            return R.drawable.trophy1;
        } else if (leagueId >= 64) {
            return R.drawable.trophy2;
        } else if (leagueId >= 32) {
            return R.drawable.trophy3;
        } else if (leagueId >= 16) {
            return R.drawable.trophy4;
        } else if (leagueId >= 8) {
            return R.drawable.trophy5;
        } else if (leagueId >= 4) {
            return R.drawable.trophy6;
        } else if (leagueId >= 2) {
            return R.drawable.trophy7;
        } else if (leagueId == 1) {
            return R.drawable.trophy8;
        } else {
            return R.drawable.trophy0;
        }
    }

    /**
     * For example id 300 is at least 256 and gets the wooden title; id 1 alone gets gmaster, and
     * ids of 0 or less get unknown.
     */
    public static int getName(int leagueId) {
        if (leagueId >= 1024) {
            return R.string.league_amateurs_title;
        } else if (leagueId >= 512) {
            return R.string.league_stone_title;
        } else if (leagueId >= 256) {
            return R.string.league_wooden_title;
        } else if (leagueId >= 128) {
            return R.string.league_iron_title;
        } else if (leagueId >= 64) {
            return R.string.league_copper_title;
        } else if (leagueId >= 32) {
            return R.string.league_bronze_title;
        } else if (leagueId >= 16) {
            return R.string.league_silver_title;
        } else if (leagueId >= 8) {
            return R.string.league_gold_title;
        } else if (leagueId >= 4) {
            return R.string.league_platinum_title;
        } else if (leagueId >= 2) {
            return R.string.league_master_title;
        } else if (leagueId == 1) {
            return R.string.league_gmaster_title;
        } else {
            return R.string.league_unknown_title;
        }
    }

    public static class User {
        public long uid;
        public String name;
        public String avatar;
        public long score;

        public User(long uid, String name, String avatar, long score) {
            this.uid = uid;
            this.name = name;
            this.avatar = avatar;
            this.score = score;
        }

        public int getAvatarResourceId() {
            // avatar must not be null, since length() is called on it; an empty name falls back to
            // avatar1.
            if (avatar.length() > 0) {
                return getResId(avatar.toLowerCase(), R.drawable.class);
            } else {
                return R.drawable.avatar1;
            }
        }

        private int getResId(String resName, Class<?> c) {
            try {
                // Looks up the lowercased name as an int field of R.drawable; the object passed to
                // getInt is ignored for a static field, and any failure prints the trace and
                // returns avatar1.
                Field field = c.getDeclaredField(resName);
                return field.getInt(field);
            } catch (Exception e) {
                e.printStackTrace();
                return R.drawable.avatar1;
            }
        }
    }

}
