/*
 * Sends a text message for one game to the server as query parameters and reports success as a
 * Boolean. The request carries the local player's uid, the game id and the message, and any
 * non-null response body counts as success.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.player.LocalPlayer;

public class SendMessageDataTask extends AbstractDataTask<Boolean> {
    private long gid;
    private String message;

    public SendMessageDataTask(Context context, OnDownloadListener<Boolean> listener, long gid, String message) {
        super(context, listener);
        this.gid = gid;
        this.message = message;
    }

    @Override
    protected Boolean process(String result) {
        // A null result is the only failure; an empty body still yields true, and null is never
        // returned.
        return result != null;
    }

    @Override
    protected String getURLString() {
        Uri.Builder builder = getBuilder();
        builder.appendPath("g").appendPath("am").
                appendQueryParameter("u", "" + LocalPlayer.get().getUid()).
                appendQueryParameter("g", gid + "").appendQueryParameter("m", message);
        return builder.build().toString();
    }
}
