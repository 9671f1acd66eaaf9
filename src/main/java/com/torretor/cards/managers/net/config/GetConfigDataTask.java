/*
 * Fetches the server configuration as a JSONObject by adding a config path segment and the local
 * player's uid as u to the shared base URL.
 */
package com.torretor.cards.managers.net.config;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.model.player.LocalPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the JSONObject of the Current status of the server configuration
 */

public class GetConfigDataTask extends AbstractDataTask<JSONObject> {

    public GetConfigDataTask(Context context, OnDownloadListener<JSONObject> listener) {
        super(context, listener);
    }

    @Override
    protected JSONObject process(String string) {
        // A null body and text that does not parse as a JSON object both give null. The listener
        // receives that null with the response code, which is 200 for a parse failure.
        if (string == null) return null; //=== RETURN ===//
        try {
            return new JSONObject(string);

        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected String getURLString() {
        Uri.Builder uriBuilder = this.getBuilder();

        uriBuilder.appendPath("config")
                .appendQueryParameter("u", "" + LocalPlayer.get().getUid());

        return uriBuilder.build().toString();
    }

}
