/*
 * Same as OnCompletionListener, but onCompletion also receives a boolean result.
 */
package com.torretor.cards.model;

public interface OnCompletionWithResultListener {
    void onCompletion(boolean result);
}
