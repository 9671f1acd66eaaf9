/*
 * Builds a two-column score table for a two-side game. Each finished round in the game history
 * becomes one row of running totals, and an optional round still in progress is added after them
 * with partial scores. A totals row goes into a separate table. Callers set the history, local
 * player index and last round before the view is created, because onCreateView reads these fields
 * only once. Each row puts the opposing side on the left, the highest bid in the middle and the
 * local side on the right, and tapping the dialog dismisses it.
 */
package com.torretor.cards.presentation.fragments.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.model.game.GameHistory;
import com.torretor.cards.model.game.GameRound;
import com.torretor.cards.model.game.GameRoundHistory;

public class ScoreDialogFragment extends ImmersiveDialogFragment {
    LinearLayout contentView;
    GameHistory gameHistory;
    /**
     * Sides are taken as this index % 2, but the hakem check for discarded cards compares the
     * exact index.
     */
    int localPlayerIndex;
    /**
     * The round still in progress. setLastRound sets it together with lastRound, so the two never
     * disagree.
     */
    GameRoundHistory lastGameRoundHistory;
    GameRound lastRound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (LinearLayout) inflater.inflate(R.layout.dialog_scores, container, false);
        final TableLayout tableLayout = contentView.findViewById(R.id.mainTable);

        // Finished rounds pass finalized = true, so their cells show the cumulative totals rather
        // than the per-round score.
        if (gameHistory != null && gameHistory.size() > 0) {
            for (final GameRoundHistory roundHistory : gameHistory.getGameHistories()) {
                tableLayout.addView(getTableRow(roundHistory, true));
            }
        }

        // The in-progress round is added last, below the finished rounds, with finalized = false.
        if (lastGameRoundHistory != null) {
            tableLayout.addView(getTableRow(lastGameRoundHistory, false));
        }

        if(gameHistory != null) {
            final TableLayout totalTable = contentView.findViewById(R.id.totalTable);
            totalTable.addView(getTableRow(gameHistory));
        }

        // dismissAllowingStateLoss does not throw if the tap arrives after the fragment state has
        // been saved.
        contentView.setOnClickListener(view -> dismissAllowingStateLoss());
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public ScoreDialogFragment setGameHistory(GameHistory gameHistory) {
        this.gameHistory = gameHistory;
        return this;
    }

    public ScoreDialogFragment setLocalPlayerIndex(int localPlayerIndex) {
        this.localPlayerIndex = localPlayerIndex;
        return this;
    }

    @Override
    public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs, @Nullable Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    /**
     * Unlike the other setters this does not return the fragment, so it cannot be chained. Passing
     * null clears both fields.
     */
    public void setLastRound(GameRoundHistory roundHistory) {
        lastGameRoundHistory = roundHistory;
        if(lastGameRoundHistory!=null)
            this.lastRound = roundHistory.getLastRound();
        else
            this.lastRound = null;
    }

    /**
     * Truncates toward zero and uses the system display density, e.g. 10 dp at density 2.75 gives
     * 27 px.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private View getTableRow(final GameRoundHistory roundHistory, final boolean finalized) {
        final TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.dialog_score_row, null);

        final TextView left = tableRow.findViewById(R.id.left_score);
        final TextView middle = tableRow.findViewById(R.id.middle_score);
        final TextView right = tableRow.findViewById(R.id.right_score);

        // Index of the opposing side: local 0 gives 1, local 1 gives 0, local 3 gives 0.
        final int otherPlayerIndex = (localPlayerIndex + 1) % 2;

        if (finalized) {
            left.setText(LanguageManager.getNumber(getContext(), roundHistory.getTotalScore(otherPlayerIndex)));
        } else {
            int score = roundHistory.getScore(otherPlayerIndex);
            // The discarded cards belong to the opposing hakem's side and their points are hidden,
            // so the cell shows score + 5 and an unknown marker, e.g. score 30 gives "30 + 5" as
            // "35 + ?".
            if(roundHistory.getDiscarded() != null && roundHistory.getHakemIndex() % 2 != localPlayerIndex % 2)
                left.setText(LanguageManager.getNumber(getContext(), score + 5) + " + ?" );
            else
                left.setText(LanguageManager.getNumber(getContext(), score));
        }

        // The bid is appended only to the hakem's side, e.g. "35 + ? / 120". If the bid is 0, the
        // cell is left as it is.
        if (roundHistory.getBid() > 0 && roundHistory.getHakemIndex() % 2 != localPlayerIndex % 2) {
            String bid = LanguageManager.getNumber(getContext(), roundHistory.getBid());
            left.setText(left.getText() + " / " + bid);
        }

        // With no max bid the middle cell keeps its layout text.
        if (roundHistory.getMaxBid() > 0) {
            middle.setText(LanguageManager.getNumber(getContext(), roundHistory.getMaxBid()));
        }

        if (finalized) {
            right.setText(LanguageManager.getNumber(getContext(), roundHistory.getTotalScore(localPlayerIndex % 2)));
        } else {
            int score = roundHistory.getScore(localPlayerIndex % 2);
            // On the hakem's own side only the hakem player sees the discarded cards' points. A
            // teammate gets "+ ?", while the hakem with score 40 and discarded cards worth 15 sees
            // 60.
            if(roundHistory.getDiscarded() != null && roundHistory.getHakemIndex() % 2 == localPlayerIndex % 2) {
                // only the hakem sees the score of the discarded cards
                if(roundHistory.getHakemIndex() != localPlayerIndex)
                    right.setText(LanguageManager.getNumber(getContext(), score + 5) + " + ?");
                else
                    right.setText(LanguageManager.getNumber(getContext(), score + roundHistory.getDiscarded().getScore() + 5));
            } else
                right.setText(LanguageManager.getNumber(getContext(), score));
        }

        if (roundHistory.getBid() > 0 && roundHistory.getHakemIndex() % 2 == localPlayerIndex % 2) {
            String bid = LanguageManager.getNumber(getContext(), roundHistory.getBid());
            right.setText(right.getText() + " / " + bid);
        }

        return tableRow;
    }

    /**
     * Builds the totals row from the per-side game scores. If any view is missing or gameHistory
     * is null, the row is returned without text.
     */
    private View getTableRow(final GameHistory gameHistory) {
        final TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.dialog_score_row, null);

        final TextView left = tableRow.findViewById(R.id.left_score);
        final TextView middle = tableRow.findViewById(R.id.middle_score);
        final TextView right = tableRow.findViewById(R.id.right_score);

        if(gameHistory != null && left!=null && middle!=null && right!=null) {
            left.setText(LanguageManager.getNumber(getContext(), gameHistory.getScore((localPlayerIndex + 1) % 2)));
            middle.setText(R.string.score_total);
            right.setText(LanguageManager.getNumber(getContext(), gameHistory.getScore(localPlayerIndex % 2)));
        }

        return tableRow;
    }
}
