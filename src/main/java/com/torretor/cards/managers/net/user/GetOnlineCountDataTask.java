/*
 * Fetches online player counts and returns them as a map keyed by the reply's field names. Only
 * the five keys c, cj, f0, f3 and f7 are copied, and any other field in the reply is ignored.
 */
package com.torretor.cards.managers.net.user;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOnlineCountDataTask extends AbstractDataTask<HashMap<String, Integer>> {
    public GetOnlineCountDataTask(Context context, OnDownloadListener<HashMap<String, Integer>> listener) {
        super(context, listener);
    }

    @Override
    protected HashMap<String, Integer> process(String result) {
        if (result == null)
            return null;

        try {
            JSONObject json = new JSONObject(result);
            // A key missing from the reply is also missing from the map, not mapped to 0, so get
            // returns null for it.
            HashMap<String, Integer> results = new HashMap<>();

            if (json.has("c"))
                results.put("c", json.getInt("c"));
            if (json.has("cj"))
                results.put("cj", json.getInt("cj"));
            if (json.has("f0"))
                results.put("f0", json.getInt("f0"));
            if (json.has("f3"))
                results.put("f3", json.getInt("f3"));
            if (json.has("f7"))
                results.put("f7", json.getInt("f7"));
            return results;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected String getURLString() {
        Uri.Builder builder = getBuilder();
        builder.appendPath("ou").appendPath("c");

        return builder.build().toString();
    }

    @Override
    protected void onPostExecute(HashMap<String, Integer> result) {
        listener.onCompletion(result, responseCode);
    }
}
