/*
 * Shows a collapsible emoji picker: a toggle button expands a grid of twelve emoji buttons over a
 * background. Picking one collapses the grid, shows that emoji on the button for five seconds and
 * passes the emoji's tag to onMessageListener. isExpanded tracks the state, and expand and
 * collapse do nothing when already in the requested state. Pending restore callbacks live on the
 * view's Handler and are dropped when the view leaves the window.
 */
package com.torretor.cards.presentation.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.torretor.cards.R;
import com.torretor.cards.model.shop.Theme;

import java.util.ArrayList;

public class MessageGridView extends GridLayout {
  /**
   * Starts true so the collapse at the end of init passes its guard and applies the collapsed
   * look.
   */
  boolean isExpanded = true;
  View backgroundView;
  ImageButton closeButton;
  ArrayList<ImageButton> emojis;
  @Nullable
  public OnMessageListener onMessageListener;
  /**
   * Bound to the constructing thread's looper and used for the delayed restore of the button.
   */
  Handler handler = new Handler();

  public MessageGridView(Context context) {
    super(context);
    init();
  }

  public MessageGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * Two toggles leave the expanded state as it was while re-applying that state's colours; the
   * collapsed colours are re-read from Theme.get().
   */
  public void updateTheme(Theme theme) {
    toggle();
    toggle();
  }

  private void init() {
    View view = inflate(getContext(), R.layout.message_grid, this);
    backgroundView = view.findViewById(R.id.background);

    emojis = new ArrayList<>();
    // The loop assumes exactly these twelve ids; each button's tag, not its id, is what gets
    // reported.
    int[] emojiIds = new int[] { R.id.lovely, R.id.wink, R.id.hilarious, R.id.inlove, R.id.sunglasses, R.id.moustache, R.id.worried, R.id.dead, R.id.surprised, R.id.suspect, R.id.smile, R.id.scared };
    for (int i = 0; i < 12; i++) {
      ImageButton emojiButton = view.findViewById(emojiIds[i]);
      emojiButton.setOnClickListener(clicked -> didSelectEmoji((ImageButton)clicked));
      emojis.add(emojiButton);
    }

    closeButton = view.findViewById(R.id.close_btn);
    closeButton.setOnClickListener(clicked -> toggle());
    GradientDrawable bg = new GradientDrawable();
    // A GradientDrawable is used so expand, collapse and the restore callback can recolour it by
    // casting getBackground().
    bg.setCornerRadius(dpToPx(20));
    bg.setColor(Theme.get().getBackgroundColor());
    closeButton.setBackground(bg);
    collapse();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops a pending restore so it doesn't touch the button after the view is detached.
    handler.removeCallbacksAndMessages(null);
  }

  private void didSelectEmoji(ImageButton emoji) {
    collapse();
    closeButton.setImageDrawable(emoji.getDrawable());
    // Clearing the filter shows the emoji in its own colours, and disabling the button blocks
    // toggling until the restore runs 5000 ms later.
    closeButton.setColorFilter(0);
    closeButton.setEnabled(false);
    handler.postDelayed(() -> {
      closeButton.setImageResource(R.drawable.messenger);
      ((GradientDrawable)closeButton.getBackground()).setColor(Theme.get().getBackgroundColor());
      closeButton.setColorFilter(Theme.get().getTextColor());
      closeButton.setEnabled(true);
    }, 5000);
    if (onMessageListener != null) {
      // Reports emoji.getTag().toString(), so every emoji button needs a tag set in the layout.
      onMessageListener.onMessage(emoji.getTag().toString());
    }
  }

  private void toggle() {
    if (isExpanded) {
      collapse();
    } else {
      expand();
    }
  }

  private void expand() {
    if (isExpanded) {
      return;
    }
    isExpanded = true;
    closeButton.setImageResource(R.drawable.ic_close);
    ((GradientDrawable)closeButton.getBackground()).setColor(Color.BLACK);
    closeButton.setColorFilter(Color.WHITE);
    backgroundView.setBackgroundResource(R.drawable.message_background);
    for (ImageButton emoji : emojis) {
      emoji.setVisibility(VISIBLE);
    }
  }

  private void collapse() {
    if (!isExpanded) {
      return;
    }
    isExpanded = false;
    closeButton.setImageResource(R.drawable.messenger);
    ((GradientDrawable)closeButton.getBackground()).setColor(Theme.get().getBackgroundColor());
    closeButton.setColorFilter(Theme.get().getTextColor());
    // Resource id 0 clears the background.
    backgroundView.setBackgroundResource(0);
    for (ImageButton emoji : emojis) {
      emoji.setVisibility(GONE);
    }
  }

  /**
   * System-density conversion, e.g. 20 dp at density 3 gives a 60 px corner radius.
   */
  public static int dpToPx(int value) {
    return (int)(value * Resources.getSystem().getDisplayMetrics().density);
  }
}
