/*
 * Sends game gid with the local uid and ip fixed at 0, reporting TRUE to the listener on a 200
 * reply and null on any failure.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.player.LocalPlayer;

/**
 * Tells the server that the user wants to publish their waiting game.
 */

public class PublishGameDataTask extends AbstractDataTask<Boolean> {

    private long gid;

    public PublishGameDataTask(Context context, OnDownloadListener<Boolean> listener, long gid) {
        super(context, listener);
        this.gid = gid;

    }

    @Override
    protected Boolean process(String string) {
        // Reply content is ignored; reaching process only requires a 200 status.
        return string != null; //=== RETURN ===//
    }

    @Override
    protected String getURLString() {
        Uri.Builder uriBuilder = this.getBuilder();

        uriBuilder.appendPath("g")
                .appendPath("u")
                .appendQueryParameter("u", LocalPlayer.get().getUid() + "")
                .appendQueryParameter("g", gid + "")
                .appendQueryParameter("ip", "0");

        return uriBuilder.build().toString();
    }

}
