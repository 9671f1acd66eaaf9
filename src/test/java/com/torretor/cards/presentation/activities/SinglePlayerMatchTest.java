/*
 * Robolectric tests for single-player games. The first starts a Quicky from the list and plays
 * every local turn by dragging cards on the board until the prize dialog shows. Along the way it
 * checks diamonds, trump choice, hand size, the score view, refused moves and the hand-to-hand
 * chaining of GameActivity. The second checks the list's cost, prize and lock labels and that a
 * start is charged once, and the third replays a match's last hand to check the ×2 prize button.
 * Activities are started through start(), which parcels the intent as Android would, and the main
 * looper is advanced by hand with idle.
 */
package com.torretor.cards.presentation.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.torretor.cards.R;
import com.torretor.cards.TestSupport;
import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.managers.sound.MusicManager;
import com.torretor.cards.model.card.*;
import com.torretor.cards.model.game.*;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.shop.Diamond;
import com.torretor.cards.model.stats.GameStats;
import com.torretor.cards.presentation.views.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.torretor.cards.model.game.GameRulesTest.playHand;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerMatchTest {

    @Before
    public void reset() throws Exception {
        // LocalStore keeps the first test's preferences; give it this test's fresh ones.
        TestSupport.restart(RuntimeEnvironment.getApplication());
        // Win counts are zeroed so that unlocks from earlier tests do not change which list
        // entries are locked.
        for (GameStats stat : GameStats.values()) stat.setStat(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String diamonds(int count) {
        // The count is also the format argument, so the text matches what the game shows for a
        // prize of that size.
        return RuntimeEnvironment.getApplication().getResources().getQuantityString(R.plurals.message_diamonds_count, count, "" + count);
    }

    /** Android hands an activity a parcelled copy of its intent; Robolectric passes the objects, so parcel here. */
    private static GameActivity start(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // The extras are unparcelled lazily, and the Game object in them needs the app's class
        // loader.
        delivered.setExtrasClassLoader(Game.class.getClassLoader());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, delivered).setup().get();
        // Gives the new activity 100 ms of looper time to run what it posted at start-up.
        idle(100);
        return activity;
    }

    /**
     * Depth-first: the root is added before its descendants, all into the one list, which is
     * returned for chaining.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        return found;
    }

    private static String texts(View root) {
        StringBuilder text = new StringBuilder();
        // Every text is followed by '|', so searches cannot join the end of one text to the start
        // of the next.
        for (TextView view : views(root, TextView.class, new ArrayList<>())) text.append(view.getText()).append('|');
        return text.toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog or a hidden one this is empty, so every contains check on it is false.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    private static void clickInDialog(String label) {
        for (TextView button : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // Every TextView with the exact label is clicked, buttons included, since Button
            // extends TextView.
            if (button.getText().toString().equals(label)) button.performClick();
        }
        idle(500);
    }

    /** The board's gesture: the card is pressed in the hand and dragged to the centre. */
    private static void drag(BoardView board, Card card) {
        for (View view : views(board, View.class, new ArrayList<>())) {
            if (!card.equals(view.getTag())) continue;
            // The drop point is the board's horizontal centre at a third of its height: a
            // 1080×1920 board gives (540, 640).
            float x = board.getWidth() / 2f, y = board.getHeight() / 3f;
            // Down at the card's translation, then move and up at the drop point, 50 ms apart,
            // forms one drag.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getTranslationX(), view.getTranslationY(), 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
        }
        // 300 ms lets the board animate and apply the play before the caller checks it.
        idle(300);
    }

    private static Card first(List<Card> hand, boolean valid) {
        // Returns the first card whose legality equals valid, or null when none matches, for
        // example when every card may be played.
        for (Card card : hand) if (LocalPlayer.get().isValidPlay(card) == valid) return card;
        return null;
    }

    @Test
    public void aQuickyMatchIsPlayedFromTheListToThePrize() {
        SinglePlayerListActivity list = Robolectric.buildActivity(SinglePlayerListActivity.class).setup().get();
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.startButton).performClick();
        assertEquals(240, Diamond.get());
        GameActivity activity = start(shadowOf(list).getNextStartedActivity());
        assertEquals(GameType.Quicky, activity.game.gameType());
        assertEquals(260, Diamond.get()); // the first game of the day adds 20
        assertEquals(MusicManager.Song.Game, ReflectionHelpers.getField(ReflectionHelpers.getField(MusicManager.getInstance(), "binder"), "currentSong"));
        boolean sawScore = false;
        // Runs until the dialog shows 12 or 25 diamonds, the loser's or winner's prize; 20000
        // steps of 100 ms is the bound.
        for (int step = 0; !dialogText().contains(diamonds(12)) && !dialogText().contains(diamonds(25)); step++) {
            assertTrue(step < 20000);
            idle(100);
            Game game = activity.game;
            BoardView board = activity.findViewById(R.id.board_view);
            List<TrumpSelectorView> selector = views(board, TrumpSelectorView.class, new ArrayList<>());
            Intent next = shadowOf(activity).getNextStartedActivity();
            sawScore |= dialogText().contains(str(R.string.score_total));
            // A recorded start means this hand ended and the next hand's activity was launched.
            if (next != null) { // the next hand
                GameActivity following = start(next);
                // A hand ends when one side reaches 7, the next first player is the one the
                // finished game chose, the match history carries over and no further cost is
                // charged.
                assertEquals(7, Math.max(game.getLocalPlayerScore(), game.getOpponentScore()));
                assertEquals(game.getNextGameFirstPlayerIndex(), following.game.getFirstPlayerIndex());
                assertEquals(activity.gameHistory.getScore(1), following.gameHistory.getScore(1));
                assertEquals(260, Diamond.get());
                activity = following;
            } else if (!selector.isEmpty() && LocalPlayer.get().hasPendingRequest()) {
                assertEquals(0, game.getRulerIndex());
                assertEquals(5, board.model.handDeck.get(0).size());
                selector.get(0).getButton(new Trump(Suit.Club)).performClick();
            } else if (LocalPlayer.get().hasPendingRequest()) {
                List<Card> hand = new ArrayList<>(board.model.handDeck.get(0).cards);
                // Each finished round takes one card from the 13: after 4 rounds 9 remain.
                assertEquals(13 - game.getRoundHistory().size(), hand.size());
                assertEquals(game.getTrump(), ((ScoreView) activity.findViewById(R.id.scoreView)).getTrump());
                View fill = activity.findViewById(R.id.score_view_fill);
                assertEquals(game.getLocalPlayerScore(), (int) ReflectionHelpers.getField(fill, "rightScore"));
                assertEquals(game.getOpponentScore(), (int) ReflectionHelpers.getField(fill, "leftScore"));
                // In the first round, if another player chose trump, a toast names the choice.
                if (game.getRoundHistory().size() == 0 && game.getRulerIndex() != 0) {
                    assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(str(R.string.message_hokm_chosen)));
                }
                String events = game.getEventString();
                // An illegal card dropped on the board must leave the event string and the hand
                // unchanged.
                Card refused = first(hand, false); // one not following the led suit
                if (refused != null) {
                    drag(board, refused);
                    assertEquals(events, game.getEventString());
                    assertTrue(board.model.handDeck.get(0).cards.contains(refused));
                }
                Card played = first(hand, true);
                drag(board, played);
                // A legal card must be appended to the event string.
                assertTrue(game.getEventString().startsWith(events + played));
            }
        }
        // The score dialog must have been seen between hands.
        assertTrue(sawScore);
        assertTrue(activity.gameHistory.isGameFinished(3));
        // Team 0, the local player's team, gets 25 for winning and the other outcome gets 12.
        int prize = activity.gameHistory.getWinnerTeam() == 0 ? 25 : 12;
        assertEquals(260 + prize, Diamond.get());
        clickInDialog(str(R.string.dialog_btn_ok));
        // OK starts a new match with an empty history and no new charge.
        assertEquals(0, start(shadowOf(activity).getNextStartedActivity()).gameHistory.size());
        assertEquals(260 + prize, Diamond.get());
    }

    private static String card(RecyclerView cards, int index) {
        View prize = cards.getChildAt(index).findViewById(R.id.prize);
        // Yields "button text/prize", with "-" when the prize is hidden: a locked entry with empty
        // button text reads "/-".
        return ((TextView) cards.getChildAt(index).findViewById(R.id.startButton)).getText() + "/" + (prize.getVisibility() == View.VISIBLE ? ((TextView) prize).getText() : "-");
    }

    private static GameType click(SinglePlayerListActivity list, int index) {
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(index).findViewById(R.id.startButton).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Null when the click started nothing; otherwise the game type is read from the parcelled
        // GAME extra.
        return intent == null ? null : ((Game) intent.getParcelableExtra("GAME")).gameType();
    }

    @Test
    public void theListShowsCostPrizeAndLockAndTakesTheCostOnce() {
        ActivityController<SinglePlayerListActivity> controller = Robolectric.buildActivity(SinglePlayerListActivity.class).setup();
        SinglePlayerListActivity list = controller.get();
        RecyclerView cards = list.findViewById(R.id.recyclerView);
        assertEquals("10/25 Free/100 /- /-", card(cards, 0) + " " + card(cards, 1) + " " + card(cards, 2) + " " + card(cards, 3));
        // Classic and memory entries are locked at first, and clicking one shows its unlock
        // message.
        assertNull(click(list, 2));
        assertTrue(dialogText().contains(str(R.string.message_error_single_finish_classic)));
        assertNull(click(list, 3));
        assertTrue(dialogText().contains(str(R.string.message_error_single_finish_memory)));
        assertEquals(GameType.Quicky, click(list, 0));
        // A second click on the Quicky starts nothing and takes nothing; the balance stays 240.
        assertNull(click(list, 0));
        assertEquals(240, Diamond.get());

        GameStats.classicMatchesWon.setStat(1);
        GameStats.memoryMatchesWon.setStat(1);
        // 240 − 235 leaves 5, below the 10 the unlocked entries cost.
        Diamond.decrease(235);
        // Pause and resume make the list redraw with the new win counts.
        controller.pause().resume();
        idle(100);
        assertEquals("10/25 10/25", card(cards, 2) + " " + card(cards, 3));
        assertNull(click(list, 3));
        assertTrue(dialogText().contains(str(R.string.message_error_not_enough_money)));
        // The free Classic entry still starts, leaving the balance at 5.
        assertEquals(GameType.Classic, click(list, 1));
        assertEquals(5, Diamond.get());
    }

    @Test
    public void theDoubleUpPaysThePrizeTwice() {
        GameHistory match = new GameHistory();
        Game last;
        do {
            // Whole hands are played by GameRulesTest.playHand until the match is finished.
            last = playHand(new Game(new Deck(GameType.Quicky, true), GameType.Quicky));
            match.add(last.getRoundHistory());
        } while (!match.isGameFinished(3));
        // The activity plays the match's last hand; the local player sits in its winning team.
        match.getGameHistories().remove(match.size() - 1);
        last.setPlayer(LocalPlayer.get(), last.getRoundHistory().getWinnerTeam());
        GameActivity activity = start(GameActivity.createIntent(RuntimeEnvironment.getApplication(), last, match));
        int balance = Diamond.get();
        // 11 s of looper time lets the hand end and the prize dialog appear.
        idle(11000);
        assertTrue(dialogText().contains(diamonds(25)));
        assertEquals(balance + 25, Diamond.get());
        // The ×2 button doubles the shown prize from 25 to 50, and OK then credits 50 in all.
        clickInDialog("\u00d72");
        assertTrue(dialogText().contains(diamonds(50)));
        clickInDialog(str(R.string.dialog_btn_ok));
        assertEquals(balance + 50, Diamond.get());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
