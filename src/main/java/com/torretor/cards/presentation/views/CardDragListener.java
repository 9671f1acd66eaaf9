/*
 * Starts and tracks one platform drag of a card and reports its outcome to a CardDragDelegate.
 * startDrag asks the delegate to begin a drag with an empty text/plain ClipData and the card view
 * as shadow, and stores the dragged card. onDrag records the last pointer position, and a drop,
 * exit or end reports the card and that position back to the delegate. isStarted and draggingCard
 * are shared by all paths, and clearing them keeps each card from being reported twice.
 */
package com.torretor.cards.presentation.views;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.torretor.cards.model.card.Card;

public class CardDragListener implements View.OnDragListener {
    public CardDragDelegate board;
    public Card draggingCard;
    private float lastX, lastY;
    private boolean isStarted = false;
    private int key = 0;

    public boolean startDrag(@NonNull final CardView cardView) {
        // A drag still marked as started is cancelled first, which reports its old card before the
        // new one replaces it.
        if (isStarted) {
            cancelDrag();
            isStarted = false;
        }

        String label = "";
        final ClipData.Item item = new ClipData.Item(label);
        ClipData data = new ClipData(label, new String[]{"text/plain"}, item);
        View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(cardView);
        // The card view travels as local state; only on success is the card stored and the
        // delegate told which view is being dragged.
        if (board.startDragging(data, dragShadow, cardView, 0)) {
            isStarted = true;
            draggingCard = cardView.card;
            board.startedDragForView(cardView);
            return true;
        } else {
            draggingCard = null;
            isStarted = false;
            return false;
        }
    }

    public void cancelDrag() {
        // Cancelling still reports the card, at the last recorded position, so the delegate can
        // place it back.
        if (draggingCard != null) {
            board.completedDragForCard(draggingCard, lastX, lastY);
        }
        this.draggingCard = null;

        if (isStarted) {
            // A builder with no view draws an empty shadow, hiding the one from the started drag.
            board.updateDraggingShadow(new View.DragShadowBuilder());
        }
        isStarted = false;
    }

    private void completeDrag() {
        if (draggingCard != null) {
            board.completedDragForCard(draggingCard, lastX, lastY);
        }
        draggingCard = null;
        isStarted = false;
    }

    @Override
    public boolean onDrag(View v, @NonNull DragEvent ev) {
        switch (ev.getAction()) {
            case (DragEvent.ACTION_DRAG_ENTERED):
                // Do nothing
                return true;
            case (DragEvent.ACTION_DRAG_STARTED):
            // Only STARTED and LOCATION carry a position worth keeping; it is what the later
            // report uses.
            case (DragEvent.ACTION_DRAG_LOCATION):
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case (DragEvent.ACTION_DRAG_EXITED):
            // After a DROP the card and flag are already cleared, so the ENDED event that follows
            // reports nothing more and leaves the shadow alone.
            case (DragEvent.ACTION_DRAG_ENDED):
                cancelDrag();
                return true;
            case (DragEvent.ACTION_DROP):
                // Reports the card at the last recorded position and clears the state without
                // touching the shadow.
                completeDrag();
                return true;
            default:
                System.out.println("Unknown drag event: " + ev.getAction());
                cancelDrag();
                return true;
        }
    }

    /**
     * Implemented by the board: starts the system drag, receives the final card position, swaps
     * the shadow and learns which view is being dragged.
     */
    interface CardDragDelegate {
        boolean startDragging(ClipData data, View.DragShadowBuilder dragShadow, Object localState, int flags);

        void completedDragForCard(Card card, float x, float y);

        void updateDraggingShadow(View.DragShadowBuilder shadowBuilder);

        void startedDragForView(CardView cardView);
    }
}
