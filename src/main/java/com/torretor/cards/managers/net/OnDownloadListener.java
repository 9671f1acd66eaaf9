package com.torretor.cards.managers.net;

/**
 * Interface used to notify the listener when the data download has been completed.
 */
public interface OnDownloadListener<T> {
    /**
     * @param data       the data received. Will be null if no data was received.
     * @param statusCode the status code of the response.
     */
    void onCompletion(T data, int statusCode);
}
