/*
 * Asks the server to start the game with the stored id and reports true whenever any response body
 * arrives; unlike the other game tasks, no player uid is sent.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;

public class StartGameDataTask extends AbstractDataTask<Boolean> {
    private long gid;

    public StartGameDataTask(Context context, OnDownloadListener<Boolean> listener, long gid) {
        super(context, listener);
        this.gid = gid;
    }

    @Override
    protected Boolean process(String result) {
        // Never returns null, so the listener always gets true or false.
        return result != null;
    }

    @Override
    protected String getURLString() {
        Uri.Builder builder = getBuilder();
        builder.appendPath("g").appendPath("s").
                appendQueryParameter("g", gid + "");
        return builder.build().toString();
    }
}
