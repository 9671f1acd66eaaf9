/*
 * Fetches the ranked user list for the local player's league and returns it as a pair of league
 * number and players. A successful process stores the raw JSON, the league number and a time stamp
 * in LocalStore, and getCached rebuilds the pair from that stored JSON for up to 24 hours. The
 * league number uses the same "USER_LEAGUE_NUMBER" key as GetLeagueDataTask, so both classes read
 * and overwrite one stored value.
 */
package com.torretor.cards.managers.net.user;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.player.Player;
import com.torretor.cards.model.player.PlayerFactory;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRankedUsersDataTask extends AbstractDataTask<Pair<Integer, ArrayList<Player>>> {
    private static final String LEAGUE_DATA_KEY = "USER_LEAGUE";
    private static final String LEAGUE_NUMBER_KEY = "USER_LEAGUE_NUMBER";
    private static final String LEAGUE_LAST_CACHED_TIME = "RANKED_LAST_TIME";

    public GetRankedUsersDataTask(Context context, OnDownloadListener<Pair<Integer, ArrayList<Player>>> listener) {
        super(context, listener);
    }

    /**
     * Removing the league number here also makes GetLeagueDataTask.getCachedLeagueId return 0.
     */
    public static void clearCache() {
        LocalStore.remove(LEAGUE_NUMBER_KEY);
        LocalStore.remove(LEAGUE_LAST_CACHED_TIME);
        LocalStore.remove(LEAGUE_DATA_KEY);
    }

    public static int getCachedLeague() {
        return LocalStore.getInteger(LEAGUE_NUMBER_KEY, 0);
    }

    /**
     * Numbers past 5 all count as Bronze tiers: 6 gives "Bronze 2 League" and 7 gives "Bronze 3
     * League".
     */
    public static String getLeagueName(int rank) {
        switch (rank) {
            case 0:
                return "Unknown";
            case 1:
                return "Masters League";
            case 2:
                return "Platinum League";
            case 3:
                return "Gold League";
            case 4:
                return "Silver League";
            case 5:
                return "Bronze League";
            default:
                return "Bronze " + (rank - 4) + " League";
        }
    }

    @Override
    public Pair<Integer, ArrayList<Player>> getCached() {
        Long lastcachetime = LocalStore.getLong(LEAGUE_LAST_CACHED_TIME);
        // 1000 * 60 * 60 * 24 is one day in ms; a stamp exactly one day old already counts as
        // stale.
        if (lastcachetime == null || lastcachetime <= (new Date()).getTime() - 1000 * 60 * 60 * 24)
            return null;

        String result = LocalStore.getString(LEAGUE_DATA_KEY);
        if (result == null)
            return null;

        try {
            JSONObject json = new JSONObject(result);
            // The cached path skips the rank update done in process, so the local player's rank is
            // not refreshed from the cache.
            return parseJSON(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Pair<Integer, ArrayList<Player>> process(String result) {
        if (result == null)
            return null;

        Pair<Integer, ArrayList<Player>> model = null;
        try {
            JSONObject json = new JSONObject(result);
            model = parseJSON(json);

            if (model == null)
                return null;

            // "r" is required: when it is missing getInt throws, the catch keeps the parsed model,
            // and nothing below is written, neither the rank nor the cache.
            int rank = json.getInt("r");
            LocalPlayer.get().setRank(rank);
            LocalPlayer.save();

            LocalStore.put(LEAGUE_LAST_CACHED_TIME, (new Date()).getTime());
            // The time stamp is written before the data; getCached returns null if either one is
            // missing.
            LocalStore.put(LEAGUE_DATA_KEY, json.toString());
            LocalStore.put(LEAGUE_NUMBER_KEY, model.first);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    private Pair<Integer, ArrayList<Player>> parseJSON(JSONObject json) throws JSONException {
        if (json == null)
            return null;

        int leagueType = json.has("l") ? json.getInt("l") : 0;

        ArrayList<Player> players = new ArrayList<>();
        if (json.has("u")) {
            JSONArray jsonPlayers = json.getJSONArray("u");
            for (int x = 0; x < jsonPlayers.length(); x++) {
                JSONObject jsonPlayer = jsonPlayers.getJSONObject(x);
                // Each entry is built by PlayerFactory with a second argument of 0.
                Player player = PlayerFactory.getPlayer(jsonPlayer, 0);
                players.add(player);
            }
        }
        return new Pair<>(leagueType, players);
    }

    @Override
    protected String getURLString() {
        Uri.Builder builder = getBuilder();
        builder.appendPath("u").appendPath("r")
                .appendQueryParameter("u", LocalPlayer.get().getUid() + "")
                .appendQueryParameter("notforced", "1");

        return builder.build().toString();
    }

    @Override
    protected void onPostExecute(Pair<Integer, ArrayList<Player>> result) {
        listener.onCompletion(result, responseCode);
    }
}
