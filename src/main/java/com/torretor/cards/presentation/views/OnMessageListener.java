/*
 * Callback that MessageGridView invokes with the tag text of the emoji the user picked.
 */
package com.torretor.cards.presentation.views;

public interface OnMessageListener {
  void onMessage(String text);
}
