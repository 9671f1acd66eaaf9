/*
 * Asks the server to seat the local player in game gid at the given index, sending the player's
 * uid, display name and avatar id. The listener gets TRUE when a 200 reply is read and null on any
 * other status or error.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.player.LocalPlayer;

/**
 * Joins the given game on the server at the given seat.
 */
public class JoinGameDataTask extends AbstractDataTask<Boolean> {

    private long gid;
    private int localPlayerIndex;

    public JoinGameDataTask(Context context, OnDownloadListener<Boolean> listener, long gid, int localPlayerIndex) {
        super(context, listener);
        this.gid = gid;
        this.localPlayerIndex = localPlayerIndex;
    }

    @Override
    protected Boolean process(String string) {
        // Reply content is ignored. process is only called with non-null text, so the result is
        // never FALSE, only TRUE or null.
        return string != null; //=== RETURN ===//
    }

    @Override
    protected String getURLString() {
        Uri.Builder uriBuilder = this.getBuilder();
        uriBuilder.appendPath("g")
                .appendPath("j")
                .appendQueryParameter("u", LocalPlayer.get().getUid() + "")
                .appendQueryParameter("n", LocalPlayer.get().getDisplayName() + "")
                .appendQueryParameter("a", LocalPlayer.get().getAvatarId() + "")
                .appendQueryParameter("s", localPlayerIndex + "")
                .appendQueryParameter("g", "" + gid);

        return uriBuilder.build().toString();
    }
}
