/*
 * Sends the local player's uid, display name, avatar, experience and, when there is one, a
 * Firebase token to the server. It returns the integer from the "u" field of the reply.
 */
package com.torretor.cards.managers.net.user;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.player.LocalPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserDataTask extends AbstractDataTask<Integer> {
    private LocalPlayer player;

    public UpdateUserDataTask(Context context, OnDownloadListener<Integer> listener, LocalPlayer player) {
        super(context, listener);
        this.player = player;
    }

    @Override
    public String getURLString() {
        Uri.Builder builder = getBuilder();
        builder.appendPath("u").appendPath("u")
                .appendQueryParameter("u", player.getUid() + "")
                .appendQueryParameter("n", player.getDisplayName())
                .appendQueryParameter("a", player.getAvatarId())
                .appendQueryParameter("s", player.getExperience() + "");
        // When no token is held the "ft" parameter is left out entirely rather than sent empty.
        if (player.getFirebaseToken() != null)
            builder.appendQueryParameter("ft", player.getFirebaseToken());

        return builder.build().toString();
    }

    @Override
    protected Integer process(String result) {
        // A null body, malformed JSON, or a missing "u" all produce null.
        if (result == null)
            return null;

        try {
            JSONObject json = new JSONObject(result);
            return json.getInt("u");
        } catch (JSONException e) {
            return null;
        }
    }
}
