/*
 * Registers a new user from a Player's display name and avatar id and returns the integer uid that
 * the server puts in the "u" field of its JSON reply.
 */
package com.torretor.cards.managers.net.user;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.player.Player;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserDataTask extends AbstractDataTask<Integer> {
    private Player player;

    public CreateUserDataTask(Context context, OnDownloadListener<Integer> listener, Player player) {
        super(context, listener);
        this.player = player;
    }

    @Override
    protected Integer process(String result) {
        // A missing body, malformed JSON, or a reply without "u" all give null, since getInt
        // throws JSONException when the key is absent.
        if (result == null)
            return null;

        try {
            JSONObject json = new JSONObject(result);
            return json.getInt("u");
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getURLString() {
        Uri.Builder builder = getBuilder();
        // Only name and avatar are sent; no uid parameter is included.
        builder.appendPath("u").appendPath("a")
                .appendQueryParameter("n", player.getDisplayName())
                .appendQueryParameter("a", player.getAvatarId());

        return builder.build().toString();
    }
}
