// Stand-in for com.google.android.material.bottomsheet.BottomSheetDialogFragment (Material): a full-width dialog at the bottom.
package com.google.android.material.bottomsheet;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * No drag to dismiss, which the Material sheet allows.
 */
public class BottomSheetDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
