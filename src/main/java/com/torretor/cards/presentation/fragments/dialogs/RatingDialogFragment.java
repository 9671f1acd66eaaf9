package com.torretor.cards.presentation.fragments.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.torretor.cards.R;
import com.torretor.cards.model.stats.EventStats;

/**
 * Asks for a rating. The button opens the app's store page and records that the player has rated,
 * so the game stops asking.
 */
public class RatingDialogFragment extends AbstractAlertDialogFragment<RatingDialogFragment> {
    @Override
    protected void addButtons(LinearLayout layout) {
        addButton(layout, getResources().getText(R.string.dialog_btn_ok), v -> {
            // Recorded before the store is opened, so it counts even when no app can open the
            // link.
            EventStats.setHasRated();
            try {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_market))));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
    }
}
