/*
 * Runs board actions one at a time on the board view in queue order, waiting for an animation or a
 * delay when an action asks to. addActions enqueues actions and starts processNextAction. process
 * dispatches on the action type, and completion arrives either directly or from the animator
 * listener or handler; each path goes through completeAction, which restarts the loop. inProgress
 * keeps two actions from running at once, and actionCode is the sequence number the next action
 * must carry. fastPlayActions applies actions straight to the board model without animation and
 * then redraws. Once invalidate is called, the manager stops for good.
 */
package com.torretor.cards.managers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.HapticFeedbackConstants;

import com.torretor.cards.model.board.BoardAction;
import com.torretor.cards.model.board.CardDiscardAction;
import com.torretor.cards.model.board.CardPlayAction;
import com.torretor.cards.model.board.ClearBoardAction;
import com.torretor.cards.model.board.ClearFloorAction;
import com.torretor.cards.model.board.DealAction;
import com.torretor.cards.model.board.DelayAction;
import com.torretor.cards.model.board.HapticAction;
import com.torretor.cards.model.board.HideBidCardsAction;
import com.torretor.cards.model.board.HideButtons;
import com.torretor.cards.model.board.HokmAction;
import com.torretor.cards.model.board.ShowBidAction;
import com.torretor.cards.model.board.ShowBidCardsAction;
import com.torretor.cards.model.board.ShowDeckAction;
import com.torretor.cards.model.board.ShowHistoryButton;
import com.torretor.cards.model.board.ShowMessageButton;
import com.torretor.cards.model.board.ShowTeammateCardsAction;
import com.torretor.cards.model.board.UpdateStatsAction;
import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.config.Settings;
import com.torretor.cards.model.stats.GameStats;
import com.torretor.cards.presentation.views.BoardView;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BoardActionManager {
    /**
     * Expected code of the next action. It is advanced once per fast-played action and once per
     * processed action, so queued actions must carry consecutive codes starting from the current
     * value. For example, after three fast-played actions it is 3, and the next queued action must
     * have code 3.
     */
    private int actionCode;
    private BoardView boardView;
    private Context context;
    private Handler handler;
    /**
     * True from the moment an action is polled until it completes or is dropped.
     */
    private boolean inProgress;
    private int localPlayerIndex;
    private OnUpdateListener updateListener;
    /**
     * Once set, it is never cleared here, and process, completeAction and processNextAction all
     * return early.
     */
    private boolean isInvalidated = false;
    private Queue<BoardAction> actions = new LinkedList<>();

    public interface OnUpdateListener {
        void increaseStat(GameStats gameStats);

        void onBoardCompletedAllActions();

        void onBoardCompletedProcessingAction(BoardAction boardAction);

        void onBoardStartedProcessingAction(BoardAction boardAction);
    }

    public BoardActionManager(Context context, BoardView boardView, int localPlayerIndex) {
        this.context = context;
        this.boardView = boardView;
        this.localPlayerIndex = localPlayerIndex;
        // Delays run on the main thread, and invalidate removes every callback still pending here.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setUpdateListener(OnUpdateListener onUpdateListener) {
        this.updateListener = onUpdateListener;
    }

    public boolean isIdle() {
        // True only when nothing is running, the manager is not invalidated and the queue is
        // empty.
        return !(this.inProgress || this.isInvalidated || !this.actions.isEmpty());
    }

    public void invalidate() {
        this.isInvalidated = true;
        // Cancels pending delayed completions; animations already running may still end, but
        // completeAction then returns without effect.
        this.handler.removeCallbacksAndMessages(null);
        this.actions.clear();
        this.inProgress = false;
    }

    public void addActions(List<BoardAction> list) {
        // An empty list starts nothing, so the listener is not told that all actions completed.
        if (list.isEmpty()) {
            return;
        }
        for (BoardAction boardAction : list) {
            addAction(boardAction);
        }
        // If an action is already running, this returns at once and the new actions run when the
        // current one completes.
        processNextAction();
    }

    public void fastPlayActions(List<BoardAction> list) {
        System.out.println("FastPlay actions");
        for (BoardAction boardAction : list) {
            fastPlayAction(boardAction);
        }
        this.boardView.presentModel();
        this.boardView.revealCards();
        this.boardView.arrangeLocalPlayerDeck(false);
        // Starts any queued actions, or reports that all actions completed; both paths use
        // updateListener, so setUpdateListener must have been called first.
        processNextAction();
    }

    private void fastPlayAction(BoardAction boardAction) {
        // Advanced for every action, including types with no branch below, so the counter stays
        // aligned with the sequence the queued actions expect.
        this.actionCode++;
        if (boardAction instanceof DealAction) {
            DealAction dealAction = (DealAction) boardAction;
            BoardView.PlayerDirection direction = getDirection(dealAction.playerIndex, this.localPlayerIndex);
            for (Card card : dealAction.deck.cards) {
                this.boardView.model.floorDeck.cards.remove(card);
                this.boardView.model.handDeck.get(direction.ordinal()).add(card);
            }
            // While discarding is in progress, the player being dealt to is recorded as the bid
            // winner.
            if (this.boardView.model.isDiscarding) {
                this.boardView.model.bidWinnerDirection = direction;
            }
        } else if (boardAction instanceof CardPlayAction) {
            CardPlayAction cardPlayAction = (CardPlayAction) boardAction;
            BoardView.PlayerDirection direction = getDirection(cardPlayAction.playerIndex, this.localPlayerIndex);
            this.boardView.model.handDeck.get(direction.ordinal()).cards.remove(cardPlayAction.card);
            this.boardView.model.playedCards.add(new Pair<>(direction.ordinal(), cardPlayAction.card));
        } else if (boardAction instanceof HokmAction) {
            this.boardView.model.hokm = ((HokmAction) boardAction).hokm;
        } else if (boardAction instanceof ClearFloorAction) {
            ClearFloorAction clearFloorAction = (ClearFloorAction) boardAction;
            BoardView.PlayerDirection direction = getDirection(clearFloorAction.playerIndex, this.localPlayerIndex);
            for (Card card : clearFloorAction.deck.cards) {
                this.boardView.model.wonDeck.get(direction.ordinal()).cards.add(card);
                this.boardView.model.floorDeck.cards.remove(card);
            }
            // A cleared floor also ends the current trick, so the list of played cards is emptied.
            this.boardView.model.playedCards.clear();
        } else if (boardAction instanceof ClearBoardAction) {
            // All cards played in the trick go to the won deck of the player in that direction.
            BoardView.PlayerDirection direction = getDirection(((ClearBoardAction) boardAction).playerIndex, this.localPlayerIndex);
            for (Pair<Integer, Card> pair : this.boardView.model.playedCards) {
                this.boardView.model.wonDeck.get(direction.ordinal()).cards.add(pair.second);
            }
            this.boardView.model.playedCards.clear();
        } else if (boardAction instanceof CardDiscardAction) {
            // A discard ends the discarding phase and moves the discarded cards from the hand to
            // the floor.
            this.boardView.model.isDiscarding = false;
            CardDiscardAction cardDiscardAction = (CardDiscardAction) boardAction;
            BoardView.PlayerDirection direction = getDirection(cardDiscardAction.playerIndex, this.localPlayerIndex);
            this.boardView.model.handDeck.get(direction.ordinal()).cards.removeAll(cardDiscardAction.deck.cards);
            this.boardView.model.floorDeck.cards.addAll(cardDiscardAction.deck.cards);
        } else if (boardAction instanceof ShowBidCardsAction) {
            this.boardView.model.isBidding = true;
        } else if (boardAction instanceof HideBidCardsAction) {
            this.boardView.model.isBidding = false;
            this.boardView.model.isDiscarding = true;
        } else if (boardAction instanceof ShowBidAction) {
            ShowBidAction showBidAction = (ShowBidAction) boardAction;
            this.boardView.model.playersBids.put(showBidAction.playerIndex, showBidAction.amount);
        } else if (boardAction instanceof ShowHistoryButton) {
            this.boardView.model.isHistoryButtonShown = true;
        }
    }

    private void addAction(BoardAction boardAction) {
        this.actions.add(boardAction);
    }

    private void processNextAction() {
        if (this.isInvalidated) {
            return;
        }
        if (this.inProgress) {
            return;
        }
        if (this.actions.isEmpty()) {
            // Reached when the queue runs dry; the listener is notified each time this happens.
            this.updateListener.onBoardCompletedAllActions();
            return;
        }
        this.inProgress = true;
        process(this.actions.poll());
    }

    private void process(final BoardAction boardAction) {
        // An action whose code does not match is dropped and the loop moves on with the same
        // expected code. For example, if the expected code is 5, an action with code 4 is skipped
        // and the next one is checked against 5.
        if (boardAction.actionCode != this.actionCode) {
            if (this.isInvalidated) {
                return;
            }
            this.inProgress = false;
            System.out.println("Dropping action : " + boardAction);
            processNextAction();
            return;
        }
        // Advanced before dispatch, so the following action must carry this action's code plus
        // one.
        this.actionCode++;
        this.updateListener.onBoardStartedProcessingAction(boardAction);
        AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Only waiting actions complete here; non-waiting actions have already completed
                // when they started, and their animations keep running alongside the next action.
                if (boardAction.shouldWait) {
                    BoardActionManager.this.completeAction(boardAction);
                }
            }
        };
        if (boardAction instanceof DealAction) {
            DealAction dealAction = (DealAction) boardAction;
            this.boardView.dealCards(dealAction.deck, getDirection(dealAction.playerIndex, this.localPlayerIndex), animatorListenerAdapter);
        } else if (boardAction instanceof DelayAction) {
            // Completes on the main thread after the action's delay; invalidate cancels it.
            this.handler.postDelayed(() -> completeAction(boardAction), ((DelayAction) boardAction).delay);
        } else if (boardAction instanceof CardPlayAction) {
            CardPlayAction cardPlayAction = (CardPlayAction) boardAction;
            this.boardView.play(cardPlayAction.card, getDirection(cardPlayAction.playerIndex, this.localPlayerIndex), animatorListenerAdapter);
        } else if (boardAction instanceof HokmAction) {
            HokmAction hokmAction = (HokmAction) boardAction;
            this.boardView.updateHokmView(getDirection(hokmAction.playerIndex, this.localPlayerIndex), hokmAction.hokm);
        } else if (boardAction instanceof ClearFloorAction) {
            ClearFloorAction clearFloorAction = (ClearFloorAction) boardAction;
            this.boardView.clearBoard(clearFloorAction.deck, getDirection(clearFloorAction.playerIndex, this.localPlayerIndex), animatorListenerAdapter);
        } else if (boardAction instanceof ClearBoardAction) {
            ClearBoardAction clearBoardAction = (ClearBoardAction) boardAction;
            this.boardView.clearBoard(clearBoardAction.deck, getDirection(clearBoardAction.playerIndex, this.localPlayerIndex), animatorListenerAdapter);
        } else if (boardAction instanceof ShowDeckAction) {
            this.boardView.showDeck(((ShowDeckAction) boardAction).deck, animatorListenerAdapter);
        } else if (boardAction instanceof UpdateStatsAction) {
            this.updateListener.increaseStat(((UpdateStatsAction) boardAction).stats);
        } else if (boardAction instanceof ShowBidCardsAction) {
            this.boardView.showBidCards(animatorListenerAdapter);
        } else if (boardAction instanceof HideBidCardsAction) {
            this.boardView.hideBidCards(animatorListenerAdapter);
        } else if (boardAction instanceof ShowBidAction) {
            ShowBidAction showBidAction = (ShowBidAction) boardAction;
            this.boardView.showBid(showBidAction.amount, getDirection(showBidAction.playerIndex, this.localPlayerIndex), animatorListenerAdapter);
        } else if (boardAction instanceof CardDiscardAction) {
            CardDiscardAction cardDiscardAction = (CardDiscardAction) boardAction;
            BoardView.PlayerDirection direction = getDirection(cardDiscardAction.playerIndex, this.localPlayerIndex);
            // The local player's own discard is not animated, so a waiting action completes at
            // once.
            if (direction != BoardView.PlayerDirection.down) {
                this.boardView.discardDeck(cardDiscardAction.deck, direction, animatorListenerAdapter);
            } else if (boardAction.shouldWait) {
                completeAction(boardAction);
            }
        } else if (boardAction instanceof ShowMessageButton) {
            this.boardView.showMessageButton();
        } else if (boardAction instanceof HideButtons) {
            this.boardView.hideButtons();
        } else if (boardAction instanceof ShowHistoryButton) {
            this.boardView.showHistoryButton();
        } else if (boardAction instanceof ShowTeammateCardsAction) {
            this.boardView.showTeammateCards(animatorListenerAdapter);
        } else if (boardAction instanceof HapticAction) {
            HapticAction hapticAction = (HapticAction) boardAction;
            // Vibrates only for actions of other players, and only when haptics are enabled in
            // settings.
            if (Settings.isHapticEnabled(this.context) && hapticAction.playerIndex != this.localPlayerIndex) {
                this.boardView.setHapticFeedbackEnabled(true);
                this.boardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }
        } else {
            // Unsupported action types throw from inside the processing loop.
            throw new RuntimeException("Action is not supported:" + boardAction);
        }
        // Waiting actions complete later through the animator listener or the handler.
        if (boardAction.shouldWait) {
            return;
        }
        completeAction(boardAction);
    }

    public void activateProfile(int playerIndex, int time) {
        this.boardView.activateProfile(getDirection(playerIndex, this.localPlayerIndex), time);
    }

    public void deactivateProfile(int playerIndex) {
        this.boardView.deactivateProfile(getDirection(playerIndex, this.localPlayerIndex));
    }

    /**
     * Completion after invalidate is ignored. Otherwise the slot is released and the next action
     * starts inside this call, so a run of non-waiting actions is processed recursively.
     */
    private void completeAction(BoardAction boardAction) {
        if (this.isInvalidated) {
            return;
        }
        this.inProgress = false;
        this.updateListener.onBoardCompletedProcessingAction(boardAction);
        processNextAction();
    }

    // Maps a seat index to its direction as seen from the local player's seat.
    public static BoardView.PlayerDirection getDirection(int playerIndex, int localPlayerIndex) {
        // Adding 4 keeps the value non-negative for seat indices 0 to 3. For example, seat 1 seen
        // from local seat 3 gives (1-3+4)%4 = 2, and the local seat itself always maps to the
        // first direction.
        return BoardView.PlayerDirection.values()[(playerIndex - localPlayerIndex + 4) % 4];
    }
}
