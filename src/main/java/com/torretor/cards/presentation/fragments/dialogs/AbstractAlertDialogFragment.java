package com.torretor.cards.presentation.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the small message dialogs: an icon, a title and a subtitle above the buttons that each
 * subclass adds, built in code as a vertical LinearLayout. The setters return the dialog itself so
 * that they chain, and they must run before the dialog is shown.
 */
public abstract class AbstractAlertDialogFragment<T extends AbstractAlertDialogFragment<T>> extends ImmersiveDialogFragment {

    /**
     * A listener that does nothing; callers override what they need.
     */
    public static class AlertDialogFragmentAdapter implements Listener {
        @Override
        public void onDialogFinished(DialogFragment dialogFragment) {
        }
    }

    private int icon;
    private String title;
    private String subtitle;

    public T setIcon(int icon) {
        this.icon = icon;
        return self();
    }

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    public T setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return self();
    }

    /**
     * The return type is narrowed to T, so setListener chains with the other setters of the
     * subclass.
     */
    @Override
    public T setListener(Listener listener) {
        super.setListener(listener);
        return self();
    }

    /**
     * The cast holds as long as each subclass passes itself as T, as AlertDialogFragment does.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The pixel count depends on density. For example, 24 dp at density 2.0 is 48 px.
        int padding = dpToPx(24);
        layout.setPadding(padding, padding, padding, padding);
        // An icon of 0 means none was set, and no image view is added.
        if (icon != 0) {
            ImageView iconView = new ImageView(layout.getContext());
            iconView.setImageResource(icon);
            layout.addView(iconView, new LinearLayout.LayoutParams(dpToPx(64), dpToPx(64)));
        }
        // A null title or subtitle adds no view. The order stays icon, title, subtitle, buttons.
        addText(layout, title, 20);
        addText(layout, subtitle, 16);
        addButtons(layout);
        return layout;
    }

    /**
     * Adds the buttons below the texts.
     */
    protected abstract void addButtons(LinearLayout layout);

    protected void addText(LinearLayout layout, String text, int textSizeSp) {
        if (text == null) {
            return;
        }
        TextView textView = new TextView(layout.getContext());
        textView.setText(text);
        textView.setTextSize(textSizeSp);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, dpToPx(8), 0, dpToPx(8));
        layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A button that runs its click listener, if any, and then closes the dialog.
     */
    protected Button addButton(LinearLayout layout, CharSequence text, View.OnClickListener onClick) {
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            if (onClick != null) {
                onClick.onClick(v);
            }
            // The click listener runs before the dialog closes. Dismissing with state loss keeps a
            // click after the state is saved from throwing.
            dismissAllowingStateLoss();
        });
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    protected int dpToPx(int dp) {
        // The cast truncates. For example, 24 dp at density 1.5 is 36 px, and 1 dp at density 0.75
        // is 0 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
