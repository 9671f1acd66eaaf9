package com.torretor.cards.model;

import android.net.NetworkInfo;

/**
 * Common callback interface between a download task and implementing
 * actvities/fragments.
 */
public interface DownloadCallback<T> {
    /**
     * Codes passed to onProgressUpdate; ERROR is the only negative value, and the success steps
     * rise in order from connecting to finished processing.
     */
    interface Progress {
        int ERROR = -1;
        int CONNECT_SUCCESS = 0;
        int GET_INPUT_STREAM_SUCCESS = 1;
        int PROCESS_INPUT_STREAM_IN_PROGRESS = 2;
        int PROCESS_INPUT_STREAM_SUCCESS = 3;
    }

    /**
     * Indicate to caller that the download has produced a result.
     */
    void updateFromDownload(T result);

    /**
     * Get the device's active network status in the form of a NetworkInfo object.
     */
    NetworkInfo getActiveNetworkInfo();

    /**
     * Indicate to callback if a download is in progress.
     * @param progressCode one of the Progress codes
     * @param percentComplete progress of the download
     */
    void onProgressUpdate(int progressCode, int percentComplete);

    /**
     * Indicate to callback that the download is complete or failed.
     */
    void finishDownloading();
}
