/*
 * Sends a batch of game events to the server, tagged with the local player's uid, the game id and
 * a timestamp, and reports whether any response came back. getHost is overridden so the request
 * can go to an optional subdomain in front of the base host, and every value is passed as a query
 * parameter.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.player.LocalPlayer;

public class UpdateGameDataTask extends AbstractDataTask<Boolean> {
    private long gid;
    private String events;
    private long timestamp;
    private String subdomain;

    public UpdateGameDataTask(Context context,
                              OnDownloadListener<Boolean> listener,
                              long gid,
                              String events,
                              long timestamp,
                              String subdomain) {
        super(context, listener);
        this.gid = gid;
        this.events = events;
        this.timestamp = timestamp;
        this.subdomain = subdomain;
    }

    @Override
    protected Boolean process(String result) {
        return result != null;
    }

    @Override
    protected String getHost() {
        // Null and empty subdomains both fall back to the base host; for subdomain "eu" and a base
        // host "h" the result is "eu.h".
        if (subdomain != null && subdomain.length() > 0)
            return subdomain + "." + super.getHost();

        return super.getHost();
    }

    @Override
    protected String getURLString() {
        Uri.Builder builder = getBuilder();
        // The events string goes out as a single parameter, and appendQueryParameter
        // percent-encodes it along with the other values.
        builder.appendPath("g").appendPath("ae").
                appendQueryParameter("u", "" + LocalPlayer.get().getUid()).
                appendQueryParameter("g", gid + "").
                appendQueryParameter("t", timestamp + "").
                appendQueryParameter("e", events);
        return builder.build().toString();
    }
}
