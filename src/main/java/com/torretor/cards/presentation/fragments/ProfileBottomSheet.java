/*
 * A bottom sheet whose report button blocks or unblocks the player that the caller assigned before
 * showing it. Blocking calls onSelectListener with the player's uid, shows a confirmation toast
 * and dismisses. Unblocking only dismisses. The sheet's window is set not focusable, and its view
 * and every View ancestor pass window insets through untouched.
 */
package com.torretor.cards.presentation.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.torretor.cards.R;
import com.torretor.cards.managers.BlockUserManager;
import com.torretor.cards.model.player.Player;
import com.torretor.cards.presentation.utils.ToastPresenter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ProfileBottomSheet extends BottomSheetDialogFragment {
    /**
     * Assigned directly by the caller. If player is null, onResume leaves the button with its
     * layout text and no click handler.
     */
    public Player player;
    public OnSelectListener onSelectListener;
    private Button reportButton;

    public interface OnSelectListener {
        void onUserUpdated(long userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.bottom_sheet_profile, container, false);

        reportButton = view.findViewById(R.id.report_button);
        return view;
    }

    @Override
    public void onResume() {
        // The block state is read again on every resume, so the label and action match
        // BlockUserManager at that moment.
        super.onResume();
        if (player == null) return;

        if (BlockUserManager.isBlocked(player.getUid())) {
            reportButton.setText(R.string.bottom_sheet_reported);
            reportButton.setOnClickListener(v -> {
                BlockUserManager.unblockUser(player.getUid());
                dismiss();
            });
        } else {
            reportButton.setText(R.string.bottom_sheet_report);
            reportButton.setOnClickListener(v -> {
                BlockUserManager.blockUser(player.getUid());
                if (onSelectListener != null) {
                    onSelectListener.onUserUpdated(player.getUid());
                }
                String title = getResources().getString(R.string.bottom_sheet_report_title);
                String subtext = getResources().getString(R.string.bottom_sheet_report_subtitle);
                ToastPresenter.showToast(getActivity(), R.drawable.info, title, subtext);
                dismiss();
            });
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        if (dialog.getWindow() == null) {
            return;
        }
        // FLAG_NOT_FOCUSABLE keeps the sheet's window from taking input focus.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() == null) {
            return;
        }

        View view = getView();

        // Walks up from the fragment's root and stops at the first parent that is not a View. Each
        // view stops fitting system windows and gets a listener that returns the insets unchanged
        // instead of applying them. A null getView() skips the loop, because instanceof is false
        // for null.
        while (view instanceof View) {
            view.setFitsSystemWindows(false);
            view.setOnApplyWindowInsetsListener((v, insets) -> {
                return insets;
            });
            if (view.getParent() instanceof View) {
                view = (View) view.getParent();
            } else {
                break;
            }
        }
    }

}
