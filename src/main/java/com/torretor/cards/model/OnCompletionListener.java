/*
 * Callback with a single no-argument method, onCompletion, returning nothing.
 */
package com.torretor.cards.model;

public interface OnCompletionListener {
    void onCompletion();
}
