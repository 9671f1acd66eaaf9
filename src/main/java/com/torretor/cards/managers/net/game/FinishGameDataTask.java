/*
 * Submits a finished game's id, first seat, cards, scores, winners and two flags, then reads a
 * number back from the g field of the JSON reply. onPostExecute treats a reply of 1 as a request
 * to retry. It starts a fresh task with the same data and one fewer retry, so the listener gets
 * one final callback across the whole chain of tasks. Any other number is passed through with the
 * real response code.
 */
package com.torretor.cards.managers.net.game;

import android.content.Context;
import android.net.Uri;

import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.OnDownloadListener;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the finished game to the server along with the final score
 */

public class FinishGameDataTask extends AbstractDataTask<Long> {

    private long gid;
    private int firstPlayerIndex;
    private String cards;
    /**
     * Held weakly so a task waiting to retry does not keep the context alive; the retry is built
     * from whatever it still refers to.
     */
    private WeakReference<Context> context;
    private String winners;
    private String scores;
    private boolean isOpen;
    private boolean shouldStart;
    /**
     * Remaining retries; each follow-up task is created with one less.
     */
    private int retries;

    public FinishGameDataTask(Context context, OnDownloadListener<Long> listener, long gid, int firstPlayerIndex, String cards, String winners, String scores, boolean isOpen, boolean shouldStart, int retries) {
        super(context, listener);
        this.gid = gid;
        this.firstPlayerIndex = firstPlayerIndex;
        this.cards = cards;
        this.context = new WeakReference<>(context);
        this.winners = winners;
        this.scores = scores;
        this.isOpen = isOpen;
        this.shouldStart = shouldStart;
        this.retries = retries;
    }

    @Override
    protected Long process(String string) {
        if (string == null) return null; //=== RETURN ===//
        try {
            JSONObject jsonObject = new JSONObject(string);
            // A reply without g, or text that is not valid JSON, gives null.
            if (jsonObject.has("g")) {
                return jsonObject.getLong("g"); //=== RETURN ===//
            }
        } catch (JSONException e) {
        }
        return null;
    }

    @Override
    protected String getURLString() {
        Uri.Builder uriBuilder = this.getBuilder();
        uriBuilder.appendPath("g")
                .appendPath("f")
                .appendQueryParameter("g", gid + "")
                .appendQueryParameter("f", firstPlayerIndex + "")
                .appendQueryParameter("c", cards)
                .appendQueryParameter("sc", scores)
                .appendQueryParameter("st", shouldStart ? "1" : "0")
                .appendQueryParameter("o", isOpen ? "1" : "0")
                .appendQueryParameter("w", winners);

        return uriBuilder.build().toString();
    }

    @Override
    protected void onPostExecute(Long processed) {
        // A null result and a 1 with no retries left are both reported as null with status 200.
        // Example: with retries 2 and the server answering 1 each time, tasks run with 2, 1 and 0,
        // and the third reports null after three requests.
        if (processed == null || (retries <= 0 && processed == 1)) {
            this.listener.onCompletion(null, 200);
        } else if (processed == 1) {
            // a result of 1 means the request should be retried
            (new FinishGameDataTask(context.get(), listener, gid, firstPlayerIndex, cards, winners, scores, isOpen, shouldStart, retries - 1)).execute();
        } else {
            this.listener.onCompletion(processed, responseCode);
        }
    }
}
