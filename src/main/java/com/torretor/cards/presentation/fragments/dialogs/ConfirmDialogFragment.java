package com.torretor.cards.presentation.fragments.dialogs;

import android.view.View;
import android.widget.LinearLayout;

/**
 * A question with a positive and a negative button; either one closes the dialog after its click
 * listener runs. It cannot be cancelled, so one of the two answers is always given.
 */
public class ConfirmDialogFragment extends AbstractAlertDialogFragment<ConfirmDialogFragment> {
    private int positiveText;
    private View.OnClickListener positiveListener;
    private int negativeText;
    private View.OnClickListener negativeListener;

    public ConfirmDialogFragment() {
        // Set in the constructor so that back and outside taps cannot close the dialog.
        setCancelable(false);
    }

    public ConfirmDialogFragment setPositiveButton(int textId, View.OnClickListener listener) {
        positiveText = textId;
        positiveListener = listener;
        return this;
    }

    public ConfirmDialogFragment setNegativeButton(int textId, View.OnClickListener listener) {
        negativeText = textId;
        negativeListener = listener;
        return this;
    }

    @Override
    protected void addButtons(LinearLayout layout) {
        // A text id of 0 means that button was never set, so it is left out. The positive button
        // always sits above the negative one.
        if (positiveText != 0) {
            addButton(layout, getResources().getText(positiveText), positiveListener);
        }
        if (negativeText != 0) {
            addButton(layout, getResources().getText(negativeText), negativeListener);
        }
    }
}
