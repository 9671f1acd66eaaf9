/*
 * Fetches the local player's league standing and turns the JSON reply into a League. Two caches
 * are kept: the parsed League in a static field for five minutes, and the league number, absolute
 * deadline and promotion state in LocalStore for the static getters. parseJSON writes the
 * LocalStore values as a side effect before building the League, then process stamps cachedTime.
 * reset drops the stored deadline and the in-memory League but keeps the league number and
 * promotion flag.
 */
package com.torretor.cards.managers.net.user;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.League;
import com.torretor.cards.model.player.LocalPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLeagueDataTask extends AbstractDataTask<League> {
    /**
     * Shared by all instances; set only by a successful process and cleared by clearCache or by
     * getCached after expiry.
     */
    public static League cachedLeague;

    private static final String LEAGUE_NUMBER_KEY = "USER_LEAGUE_NUMBER";
    private static final String LEAGUE_PROMO_KEY = "USER_LEAGUE_PROMO";
    private static final String LEAGUE_DEADLINE_KEY = "USER_LEAGUE_DEADLINE";

    /**
     * Epoch milliseconds of the last successful parse; it starts at 0, so getCached returns null
     * until one succeeds.
     */
    private static long cachedTime;

    public GetLeagueDataTask(Context context, OnDownloadListener<League> listener) {
        super(context, listener);
    }

    public static int getCachedLeagueId() {
        return LocalStore.getInteger(LEAGUE_NUMBER_KEY, 0);
    }

    public static int getCachedLeagueIcon() {
        return League.getIcon(getCachedLeagueId());
    }

    /**
     * Stored in seconds, not milliseconds, and 0 when no reply has been parsed.
     */
    public static long getCachedLeagueDeadline() {
        return LocalStore.getLong(LEAGUE_DEADLINE_KEY, 0l);
    }

    public static int getCachedLeagueName() {
        return League.getName(getCachedLeagueId());
    }

    /**
     * The promo key holds 1 for promotion, -1 for demotion and 0 otherwise, as written at the end
     * of parseJSON.
     */
    public static boolean getCachedLeagueIsPromo() {
        return LocalStore.getInteger(LEAGUE_PROMO_KEY, 0) == 1;
    }

    public static boolean getCachedLeagueIsDemotion() {
        return LocalStore.getInteger(LEAGUE_PROMO_KEY, 0) == -1;
    }

    public static void reset() {
        LocalStore.remove(LEAGUE_DEADLINE_KEY);
        clearCache();
    }

    public static void clearCache() {
        cachedLeague = null;
    }

    @Override
    public League getCached() {
        // 1000 * 60 * 5 is 300,000 ms, or five minutes; an older parse clears the shared field for
        // every instance, not only this one.
        if (cachedTime < (new Date()).getTime() - 1000 * 60 * 5)
            cachedLeague = null;

        return cachedLeague;
    }

    @Override
    protected League process(String result) {
        if (result == null)
            return null;

        League model = null;
        try {
            JSONObject json = new JSONObject(result);
            model = parseJSON(json);

            if (model == null)
                return null;
            cachedTime = (new Date()).getTime();
            cachedLeague = model;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    private League parseJSON(JSONObject json) throws JSONException {
        if (json == null)
            return null;

        // A negative league number is still put into the returned League but not stored, so the
        // cached id keeps its previous value.
        int leagueNumber = json.has("l") ? json.getInt("l") : 0;
        if (leagueNumber >= 0)
            LocalStore.put(LEAGUE_NUMBER_KEY, leagueNumber);

        long deadline = json.has("t") ? json.getLong("t") : 0l;
        // "t" is treated as seconds from now, and adding the current time in seconds makes it
        // absolute: t = 3600 with a clock of 1,000 s stores 4,600.
        deadline += (new Date()).getTime() / 1000;
        LocalStore.put(LEAGUE_DEADLINE_KEY, deadline);

        int totalPlayers = json.has("s") ? json.getInt("s") : 0;
        int totalPromotions = json.has("p") ? json.getInt("p") : 0;
        int totalDemotions = json.has("d") ? json.getInt("d") : 0;


        ArrayList<League.User> topUsers = new ArrayList<>();

        int rank = 0;
        if (json.has("u")) {
            JSONArray jsonPlayers = json.getJSONArray("u");
            for (int x = 0; x < jsonPlayers.length(); x++) {
                JSONObject jsonPlayer = jsonPlayers.getJSONObject(x);
                long uid = jsonPlayer.has("u") ? jsonPlayer.getInt("u") : 0;
                String name = jsonPlayer.has("n") ? jsonPlayer.getString("n") : "";
                String avatarId = jsonPlayer.has("a") ? jsonPlayer.getString("a") : "Avatar1";
                long score = jsonPlayer.has("s") ? jsonPlayer.getInt("s") : 0;

                topUsers.add(new League.User(uid, name, avatarId, score));
            }

            // Sorted by score, highest first, so a list index plus one is the rank.
            Collections.sort(topUsers, (o1, o2) -> Long.compare(o2.score, o1.score));

            int myUid = LocalPlayer.get().getUid();
            // Without a positive local uid no match is tried and rank stays 0.
            if (myUid > 0) {
                for (int x = 0; x < topUsers.size(); x++)
                    if (topUsers.get(x).uid == myUid) {
                        rank = x + 1;

                        LocalPlayer.get().setRank(rank);
                        break;
                    }
            }
        }
        // A player not found (rank 0) is neither promoted nor demoted. Promotion needs a rank of
        // at most totalPromotions; demotion needs rank above totalPlayers minus totalDemotions.
        int promotion = totalPromotions > 0 && rank > 0 && rank <= totalPromotions ? 1 :
                totalDemotions > 0 && rank > totalPlayers - totalDemotions ? -1 :
                        0;

        // For 30 players with 5 promotions and 5 demotions, rank 3 stores 1, rank 27 stores -1 (27
        // > 25), and rank 10 stores 0.
        LocalStore.put(LEAGUE_PROMO_KEY, promotion);

        return new League(leagueNumber, deadline, totalPlayers, totalPromotions, totalDemotions, topUsers, rank);
    }

    @Override
    protected String getURLString() {
        Uri.Builder builder = getBuilder();
        builder.appendPath("r").appendPath("l")
                .appendQueryParameter("u", LocalPlayer.get().getUid() + "")
                .appendQueryParameter("f", "1");

        return builder.build().toString();
    }

    @Override
    protected void onPostExecute(League result) {
        listener.onCompletion(result, responseCode);
    }
}
