package com.torretor.cards.presentation.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog that keeps the system bars hidden, can close itself after a time-out, and tells its
 * listener once when it goes away, however it was closed.
 */
public class ImmersiveDialogFragment extends DialogFragment {

    public interface Listener {
        void onDialogFinished(DialogFragment dialogFragment);
    }

    /**
     * Package-private so that PrizeDialogFragment can take the listener over for its double-up
     * button.
     */
    Listener listener;
    private int timeOut;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImmersiveDialogFragment setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The dialog closes itself this many milliseconds after it is shown; 0 keeps it open.
     */
    public ImmersiveDialogFragment setTimeOut(int timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        hideSystemUI();
        // onStart runs again when the app returns to the foreground. The earlier time-out is
        // cleared first, and the full time starts over.
        handler.removeCallbacksAndMessages(null);
        if (timeOut > 0) {
            // Dismissing with state loss keeps a time-out that fires after the state is saved from
            // throwing.
            handler.postDelayed(this::dismissAllowingStateLoss, timeOut);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This cancels a pending time-out when the dialog was closed some other way.
        handler.removeCallbacksAndMessages(null);
        Listener finished = listener;
        // The listener is cleared before the call, so it runs at most once even if onDismiss comes
        // again.
        listener = null;
        if (finished != null) {
            finished.onDialogFinished(this);
        }
    }

    public void hideSystemUI() {
        Dialog dialog = getDialog();
        // Before the dialog has a window, there is nothing to hide.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
