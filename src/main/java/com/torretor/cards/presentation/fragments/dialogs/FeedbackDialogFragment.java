package com.torretor.cards.presentation.fragments.dialogs;

import android.app.Activity;
import android.widget.LinearLayout;

import com.torretor.cards.R;
import com.torretor.cards.managers.FeedbackManager;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.presentation.activities.GameActivity;

/**
 * Asks for feedback. The button opens the feedback mail, with a screenshot and the current game
 * when shown over a game.
 */
public class FeedbackDialogFragment extends AbstractAlertDialogFragment<FeedbackDialogFragment> {
    @Override
    protected void addButtons(LinearLayout layout) {
        addButton(layout, getResources().getText(R.string.dialog_btn_ok), v -> {
            Activity activity = getActivity();
            // Only a GameActivity has a game to attach; over any other screen, null is passed.
            Game game = activity instanceof GameActivity ? ((GameActivity) activity).game : null;
            try {
                activity.startActivity(FeedbackManager.takeScreenshot(activity, activity.getWindow().getDecorView(), game));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
