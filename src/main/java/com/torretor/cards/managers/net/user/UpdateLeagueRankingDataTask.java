/*
 * Reports a finished game to the ranking service and returns the score change and league from the
 * reply. The constructor captures LocalPlayer.get() once, and uid, name and avatar are read from
 * that object when the URL is built. The three flags go out as "1" or "0".
 */
package com.torretor.cards.managers.net.user;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.player.LocalPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLeagueRankingDataTask extends AbstractDataTask<UpdateLeagueRankingDataTask.UpdateLeagueRankingResponse> {
    private long gid;
    private LocalPlayer player;
    private int earnedScore;
    private int leagueId;
    private int finishScore;
    private boolean isMultiPlayer;
    private boolean hasWon;
    private boolean hasAnyDropped;

    public UpdateLeagueRankingDataTask(Context context, OnDownloadListener<UpdateLeagueRankingResponse> listener,
                                       long gid, int earnedScore, int leagueId, int finishScore,
                                       boolean isMultiPlayer, boolean hasWon, boolean hasAnyDropped) {
        super(context, listener);
        this.gid = gid;
        // Its fields are read only in getURLString, so changes to this object made before that
        // call end up in the request.
        this.player = LocalPlayer.get();
        this.earnedScore = earnedScore;
        this.leagueId = leagueId;
        this.finishScore = finishScore;
        this.isMultiPlayer = isMultiPlayer;
        this.hasWon = hasWon;
        this.hasAnyDropped = hasAnyDropped;
    }

    @Override
    public String getURLString() {
        Uri.Builder builder = getBuilder();
        builder.appendPath("r").appendPath("u")
                .appendQueryParameter("u", player.getUid() + "")
                .appendQueryParameter("n", player.getDisplayName())
                .appendQueryParameter("a", player.getAvatarId())
                .appendQueryParameter("g", gid + "")
                .appendQueryParameter("s", earnedScore + "")
                .appendQueryParameter("fs", finishScore + "")
                .appendQueryParameter("m", isMultiPlayer ? "1" : "0")
                .appendQueryParameter("w", hasWon ? "1" : "0")
                .appendQueryParameter("l", leagueId + "")
                .appendQueryParameter("d", hasAnyDropped ? "1" : "0");

        return builder.build().toString();
    }

    @Override
    protected UpdateLeagueRankingResponse process(String result) {
        if (result == null)
            return null;

        try {
            JSONObject json = new JSONObject(result);
            UpdateLeagueRankingResponse response = new UpdateLeagueRankingResponse();
            // "ds" is required: without it getInt throws and the whole response becomes null.
            response.score = json.getInt("ds");
            // league stays 0 when "l" is absent, so a reported 0 looks the same as a missing
            // value.
            if (json.has("l"))
                response.league = json.getInt("l");

            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Plain holder, filled only by process.
     */
    public static class UpdateLeagueRankingResponse {
        public int score;
        public int league;
    }
}
