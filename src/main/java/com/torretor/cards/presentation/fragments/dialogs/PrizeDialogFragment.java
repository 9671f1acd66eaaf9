package com.torretor.cards.presentation.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;

/**
 * The end of a game: a crown when won and a worried face when lost, the prize in diamonds and the
 * change of score. With showDoubleUp a second button offers to double the prize; choosing it
 * closes the dialog and calls onDoubleUpSelected instead of onDialogFinished.
 */
public class PrizeDialogFragment extends AbstractAlertDialogFragment<PrizeDialogFragment> {

    public static class Adapter extends AlertDialogFragmentAdapter {
        public void onDoubleUpSelected(DialogFragment dialogFragment) {
        }
    }

    public boolean hasWon;
    public int prize;
    public int deltaScore;
    public boolean showDoubleUp;

    /**
     * The texts are made here, because the caller fills the fields after construction.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setIcon(hasWon ? R.drawable.crown : R.drawable.ic_worried);
        // The plural form is chosen by prize, and LanguageManager formats the number.
        setTitle(getResources().getQuantityString(R.plurals.message_diamonds_count, prize, LanguageManager.getNumber(getContext(), prize)));
        // A change of 0 shows no subtitle. A gain gets a "+" (12 shows as "+12"), and a loss keeps
        // its own minus sign.
        if (deltaScore != 0) {
            setSubtitle((deltaScore > 0 ? "+" : "") + LanguageManager.getNumber(getContext(), deltaScore));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void addButtons(LinearLayout layout) {
        addButton(layout, getResources().getText(R.string.dialog_btn_ok), null);
        if (showDoubleUp) {
            addButton(layout, "×" + LanguageManager.getNumber(getContext(), 2), v -> {
                // The listener is cleared before addButton dismisses the dialog, so onDismiss
                // finds none and onDialogFinished is not called.
                Listener adapter = listener;
                listener = null;
                // A listener that is not an Adapter gets no call at all on double-up.
                if (adapter instanceof Adapter) {
                    ((Adapter) adapter).onDoubleUpSelected(this);
                }
            });
        }
    }
}
