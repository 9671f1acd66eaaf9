// Stand-in for androidx.fragment.app.DialogFragment (AndroidX fragment): shows the fragment's view in a framework Dialog.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    public static final int STYLE_NO_FRAME = 2;
    private int style;
    private int theme;
    private boolean cancelable = true;
    private boolean dismissed;
    private Dialog dialog;

    public void setStyle(int style, int theme) {
        this.style = style;
        this.theme = theme;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(0, this, tag).commit();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = new Dialog(getContext(), theme);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    /**
     * The style is ignored here, unlike AndroidX, whose setupDialog applies styles such as
     * STYLE_NO_FRAME to the dialog's window.
     */
    public void setupDialog(Dialog dialog, int style) {
    }

    @Override
    LayoutInflater onGetLayoutInflater() {
        dialog = onCreateDialog(null);
        setupDialog(dialog, style);
        dialog.setCancelable(cancelable);
        dialog.setOwnerActivity(getActivity());
        dialog.setOnDismissListener(this);
        return super.onGetLayoutInflater().cloneInContext(dialog.getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) dialog.setContentView(getView());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) dialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog == null) return;
        dialog.setOnDismissListener(null);
        dialog.dismiss();
        if (!dismissed) {
            dismissed = true;
            onDismiss(dialog);
        }
        dialog = null;
    }

    /** Called once when the dialog goes away (dismiss, Back/cancel, or the host finishing). */
    @Override
    public void onDismiss(DialogInterface dialog) {
        dismiss(true);
    }

    /**
     * Unlike AndroidX, this does not throw once state is saved; it behaves just like
     * dismissAllowingStateLoss.
     */
    public void dismiss() {
        dismiss(false);
    }

    public void dismissAllowingStateLoss() {
        dismiss(false);
    }

    private void dismiss(boolean fromOnDismiss) {
        if (dismissed) return;
        dismissed = true;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            if (!fromOnDismiss) onDismiss(dialog);
        }
        if (getParentFragmentManager() != null) getParentFragmentManager().remove(this);
    }
}
