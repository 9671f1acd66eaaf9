/*
 * Tells the server that the local player left game gid from the given seat, sending the caller's
 * reason string. The request is routed to a game-server subdomain when one is given. The listener
 * gets TRUE on a 200 reply and null on any failure.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.player.LocalPlayer;

/**
 * Sends the disconnected game ID along with the user ID to the server
 * Indicating the user has manually left the game
 */

public class LeaveGameDataTask extends AbstractDataTask<Boolean> {

    private long gid;
    private int localPlayerIndex;
    /**
     * Filled from the constructor's gameServer argument and used only as the host prefix in
     * getHost.
     */
    private String subdomain;
    private String reason;

    public LeaveGameDataTask(Context context, OnDownloadListener<Boolean> listener, long gid, int localPlayerIndex, String gameServer, String reason) {
        super(context, listener);
        this.gid = gid;
        this.localPlayerIndex = localPlayerIndex;
        this.subdomain = gameServer;
        this.reason = reason;
    }

    @Override
    protected Boolean process(String string) {
        return string != null; //=== RETURN ===//
    }

    @Override
    protected String getHost() {
        // Example: gameServer g3 over https gives the authority g3.<host>:8443, while a null or
        // empty value keeps the base host.
        if (subdomain != null && subdomain.length() > 0) {
            return this.subdomain + "." + super.getHost();
        }
        return super.getHost();
    }

    @Override
    protected String getURLString() {
        Uri.Builder uriBuilder = this.getBuilder();

        // Unlike the disconnect request, u here is the local uid rather than a caller-supplied id.
        uriBuilder.appendPath("g")
                .appendPath("le")
                .appendQueryParameter("u", LocalPlayer.get().getUid() + "")
                .appendQueryParameter("s", localPlayerIndex + "")
                .appendQueryParameter("g", gid + "")
                .appendQueryParameter("r", reason);
        return uriBuilder.build().toString();
    }

}
