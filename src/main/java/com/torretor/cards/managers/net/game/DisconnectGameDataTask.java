/*
 * Reports a disconnected game to the server, sending the caller-supplied player id, seat index,
 * game id and timestamp. The request is routed to a game-specific subdomain when one is given. The
 * result is Boolean.TRUE when a 200 reply is read and null for any failure.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;

/**
 * Sends the disconnected game ID along with the user ID to the server
 */

public class DisconnectGameDataTask extends AbstractDataTask<Boolean> {

    private String subdomain;
    private long gid;
    private int playerIndex;
    private int playerId;
    private long timestamp;

    public DisconnectGameDataTask(Context context, OnDownloadListener<Boolean> listener, long gid, int playerIndex, int playerId, long timestamp, String subdomain) {
        super(context, listener);
        this.gid = gid;
        this.playerIndex = playerIndex;
        this.playerId = playerId;
        this.timestamp = timestamp;
        this.subdomain = subdomain;
    }

    @Override
    protected Boolean process(String string) {
        // process is only reached with non-null text after a 200 reply, so the listener never
        // receives FALSE, only TRUE or null.
        return string != null; //=== RETURN ===//
    }

    @Override
    protected String getHost() {
        // getBuilder calls this method, so the override decides where the request goes: a
        // non-empty subdomain is prefixed with a dot, and a null or empty subdomain keeps the base
        // host.
        if (subdomain != null && subdomain.length() > 0) {
            return subdomain + "." + super.getHost();
        }
        return super.getHost();
    }

    @Override
    protected String getURLString() {
        Uri.Builder uriBuilder = this.getBuilder();

        // u here is the player id passed to the constructor rather than the local uid, which the
        // base builder still sends as sender.
        uriBuilder.appendPath("g")
                .appendPath("dufg")
                .appendQueryParameter("u", playerId + "")
                .appendQueryParameter("s", playerIndex + "")
                .appendQueryParameter("g", gid + "")
                .appendQueryParameter("t", timestamp + "");
        return uriBuilder.build().toString();
    }

}
