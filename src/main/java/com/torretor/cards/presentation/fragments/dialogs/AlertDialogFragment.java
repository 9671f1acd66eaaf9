/*
 * Shows the base dialog's icon and texts above a single OK button; the button has no click
 * listener, so it only closes the dialog.
 */
package com.torretor.cards.presentation.fragments.dialogs;

import android.widget.LinearLayout;

import com.torretor.cards.R;

/**
 * A message with an OK button.
 */
public class AlertDialogFragment extends AbstractAlertDialogFragment<AlertDialogFragment> {
    @Override
    protected void addButtons(LinearLayout layout) {
        addButton(layout, getResources().getText(R.string.dialog_btn_ok), null);
    }
}
