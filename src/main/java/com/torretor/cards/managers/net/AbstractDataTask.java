/*
 * Base for background HTTP GET requests whose text reply is turned into a typed result and handed
 * to an OnDownloadListener. The caller uses the no-argument execute(). If getCached returns a
 * value, the listener gets it at once with status 200. Otherwise the subclass's getURLString
 * builds the address, normally starting from getBuilder, and AsyncTask runs doInBackground on a
 * worker thread. The body is read and passed to the subclass's process. onPostExecute then reports
 * that result together with responseCode, which the worker thread sets and the main thread reads
 * afterwards. Subclasses that override getHost change the authority that getBuilder writes.
 */
package com.torretor.cards.managers.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.torretor.cards.BuildConfig;
import com.torretor.cards.R;
import com.torretor.cards.model.config.ServerConfig;
import com.torretor.cards.model.player.LocalPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractDataTask<T> extends AsyncTask<URL, Void, T> {

    /**
     * May be null; the base execute and onPostExecute then report nothing.
     */
    protected OnDownloadListener<T> listener;
    /**
     * Stays 0 when the connection fails before a status is read, so listeners can see 0 alongside
     * a null result.
     */
    protected int responseCode;
    /**
     * Read from a string resource; when no context is given it stays null, and execute sends no
     * request for uncached data.
     */
    private String host;

    public AbstractDataTask(Context context, OnDownloadListener<T> listener) {
        this.listener = listener;
        if (context != null) {
            this.host = getHost(context);
        }
    }

    /**
     * Static, so the same host resource can be read without creating a task.
     */
    public static String getHost(Context context) {
        return context.getResources().getString(R.string.host);
    }

    /**
     * A cache hit is reported on the calling thread without any network request. A malformed URL
     * is only printed, and the listener is never called in that case.
     */
    public void execute() {
        try {
            T cache = getCached();
            if (cache != null) {
                if (this.listener != null) this.listener.onCompletion(cache, 200);

            } else if (this.host != null) {
                String urlString = getURLString();
                this.execute(new URL(urlString));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected T doInBackground(URL... params) {
        HttpURLConnection urlConnection;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Only the first URL is used, which is the single one the execute() overload supplies.
            urlConnection = (HttpURLConnection) params[0].openConnection();
            responseCode = urlConnection.getResponseCode();
            // A non-200 status returns null without reading the body, while responseCode keeps the
            // real status so the listener can tell it apart from a parse failure.
            if (responseCode != 200) {
                return null; //=== RETURN ===//
            }
            inputStream = urlConnection.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            // readLine drops line terminators, so the whole body reaches process as one unbroken
            // string.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            T processed = process(stringBuilder.toString());
            if (processed == null) {
                System.out.println("processed is null");
            }
            return processed;
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected abstract String getURLString();

    protected abstract T process(String string);

    @Override
    protected void onPostExecute(T processed) {
        if (this.listener != null) {
            this.listener.onCompletion(processed, responseCode);
        }
    }

    protected String getHost() {
        return this.host;
    }

    /**
     * Every request URL starts here. The scheme and port come from ServerConfig: https on 8443,
     * otherwise http on 8080. The host comes from getHost(), so a subclass subdomain override
     * applies; with subdomain s2 over http the authority becomes s2.<host>:8080. Two fixed path
     * segments follow, then the app version code, a fixed x value and the local uid as sender.
     * Subclasses append their own segments after these.
     */
    protected Uri.Builder getBuilder() {

        Uri.Builder builder = new Uri.Builder();
        int uid = LocalPlayer.get().getUid();

        if (ServerConfig.getInstance().useHttps()) {
            builder.scheme("https").encodedAuthority(getHost() + ":8443");
        } else {
            builder.scheme("http").encodedAuthority(getHost() + ":8080");
        }
        builder.appendPath("abc")
                .appendPath("hkm")
                .appendQueryParameter("v", String.valueOf(BuildConfig.VERSION_CODE))
                .appendQueryParameter("x", "a")
                .appendQueryParameter("sender", String.valueOf(uid));
        return builder;
    }

    //subclass can override if it want to support cache
    public T getCached() {
        return null;
    }
}
