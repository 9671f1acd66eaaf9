/*
 * Robolectric tests open the shop dialog from the profile, single-player list and game screens and
 * click through its real views, answering the confirm and alert dialogs by their button text. They
 * check the diamond balance, the selected item and the unlocked state, and use TestSupport.restart
 * to check that purchases survive a restart. The helpers share one flow: item idles the main
 * looper and picks a child of a row's inner RecyclerView, tap clicks that item's card and returns
 * the newest dialog, press clicks a button by its label, and close clicks the back button. setUp
 * saves a player named Me with Avatar1 before each test.
 */
package com.torretor.cards.shop;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torretor.cards.R;
import com.torretor.cards.TestSupport;
import com.torretor.cards.model.game.GameType;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.shop.Avatar;
import com.torretor.cards.model.shop.CardBackStyle;
import com.torretor.cards.model.shop.CardFrontStyle;
import com.torretor.cards.model.shop.Diamond;
import com.torretor.cards.model.shop.Theme;
import com.torretor.cards.presentation.activities.GameActivity;
import com.torretor.cards.presentation.activities.ProfileActivity2;
import com.torretor.cards.presentation.activities.SinglePlayerListActivity;
import com.torretor.cards.presentation.views.CardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop dialog, opened from the screens that offer it, clicked through its real views. */
@RunWith(RobolectricTestRunner.class)
public class ShopDialogFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.restart(RuntimeEnvironment.getApplication());
        LocalPlayer.get().setDisplayName("Me");
        LocalPlayer.get().setAvatarId("Avatar1");
        LocalPlayer.save();
    }

    /** The item at index in a shop row: 0 avatars, 1 themes, 2 deck styles, 3 card fronts, 4 card backs. */
    private static View item(Dialog shop, int row, int index) {
        // Idling runs the posted layout and adapter work, so the RecyclerViews have children;
        // getChildAt counts attached views, so index matches the item position only while a row is
        // unscrolled.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = shop.findViewById(R.id.parent_recyclerView);
        return ((RecyclerView) rows.getChildAt(row).findViewById(R.id.category_recyclerView)).getChildAt(index);
    }

    /** The selected item is drawn with its own, highlighted layout. */
    private static boolean selected(View item) {
        return item.getBackground() != null;
    }

    private static String label(View item) {
        // Returns null when the price panel is hidden. An owned item shows no price, so it gives
        // null.
        return item.findViewById(R.id.price_panel).getVisibility() == View.VISIBLE ? ((TextView) item.findViewById(R.id.item_name)).getText().toString() : null;
    }

    /** Clicks the item and returns the dialog on top afterwards. */
    private static Dialog tap(View item) {
        item.findViewById(R.id.card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If the click opened no dialog, the latest dialog is still the shop itself; the restart
        // test relies on this.
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        // Assumes the title is the second child of the dialog's content layout.
        return ((TextView) content(dialog).getChildAt(1)).getText().toString();
    }

    private static ViewGroup content(Dialog dialog) {
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void press(Dialog dialog, String button) {
        ViewGroup content = content(dialog);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Clicks every TextView whose text matches; if none matches, nothing is clicked and
            // nothing fails.
            if (content.getChildAt(i) instanceof TextView && ((TextView) content.getChildAt(i)).getText().toString().equals(button)) {
                content.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void close(Dialog shop) {
        shop.findViewById(R.id.backButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boughtAvatarStaysOwnedAndSelectedAfterRestart() throws Exception {
        ActivityController<ProfileActivity2> profile = Robolectric.buildActivity(ProfileActivity2.class).setup();
        GridLayout grid = profile.get().findViewById(R.id.fragment_profile_avatar_grid);
        assertEquals(8, grid.getChildCount()); // the six first avatars, a spacer and the shop tile
        // Child 7 is the shop tile, as counted above.
        grid.getChildAt(7).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(selected(item(shop, 0, 0)));
        assertEquals("80", label(item(shop, 0, 6)));
        Dialog confirm = tap(item(shop, 0, 6));
        assertEquals("Unlock for 80 diamonds?", title(confirm));
        press(confirm, "Yes");
        // The price of 80 leaves 170, so the balance after setUp is 250.
        assertEquals("170", ((TextView) shop.findViewById(R.id.coin_title)).getText().toString());
        assertTrue(selected(item(shop, 0, 6)));
        assertFalse(selected(item(shop, 0, 0)));
        close(shop);
        assertEquals(8, grid.getChildCount());
        // The activity is torn down before the restart, so the next one is built from saved state
        // only.
        profile.pause().stop().destroy();

        TestSupport.restart(RuntimeEnvironment.getApplication());
        // Avatar7 is the item at index 6, the one just bought.
        assertEquals("Avatar7", LocalPlayer.get().getAvatarId());
        assertEquals(170, (int) Diamond.get());
        grid = Robolectric.buildActivity(ProfileActivity2.class).setup().get().findViewById(R.id.fragment_profile_avatar_grid);
        assertEquals(8, grid.getChildCount());
        grid.getChildAt(7).performClick();
        shop = ShadowDialog.getLatestDialog();
        assertTrue(selected(item(shop, 0, 6)));
        // The owned avatar shows no price, tapping it opens no dialog, and the balance stays at
        // 170.
        assertEquals(null, label(item(shop, 0, 6)));
        assertSame(shop, tap(item(shop, 0, 6)));
        assertEquals(170, (int) Diamond.get());
    }

    @Test
    public void lockedItemNeedsEnoughDiamondsOrItsChallenge() throws Exception {
        // 250 - 200 leaves 50 diamonds, fewer than the 80 the avatar at index 6 costs.
        Diamond.decrease(200);
        SinglePlayerListActivity list = Robolectric.buildActivity(SinglePlayerListActivity.class).setup().get();
        list.findViewById(R.id.profile_image).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        Dialog alert = tap(item(shop, 0, 6));
        assertEquals(list.getString(R.string.message_error_not_enough_money), title(alert));
        press(alert, "OK");
        // This item shows a challenge count instead of a price.
        assertEquals("0/1", label(item(shop, 0, 12)));
        alert = tap(item(shop, 0, 12));
        assertEquals(list.getString(R.string.message_challenge_win_game), title(alert));
        press(alert, "OK");
        // Neither alert may spend diamonds, unlock an item or change the selected avatar.
        assertEquals(50, (int) Diamond.get());
        assertEquals("50", ((TextView) shop.findViewById(R.id.coin_title)).getText().toString());
        assertFalse(Avatar.getAll()[6].isUnlocked());
        assertFalse(Avatar.getAll()[12].isUnlocked());
        assertEquals("Avatar1", LocalPlayer.get().getAvatarId());
        assertTrue(selected(item(shop, 0, 0)));
    }

    @Test
    public void gameBoardShowsBoughtThemeAndCardsWhenTheShopCloses() throws Exception {
        // The balance is snapshotted after the game starts, and only the 600 spent on the three
        // purchases is asserted.
        Diamond.increase(350);
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                GameActivity.createSinglePlayerIntent(RuntimeEnvironment.getApplication(), GameType.Quicky)).setup().get();
        List<CardView> cards = new ArrayList<>();
        // Polls until a face-up card is on the board; collect re-walks the whole view tree on each
        // poll.
        TestSupport.waitFor(() -> {
            collect(game.findViewById(android.R.id.content), cards);
            return cards.stream().anyMatch(CardView::isFacedUp);
        }, 20000);
        int diamonds = Diamond.get();
        game.findViewById(R.id.shopping_button).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        press(tap(item(shop, 0, 12)), "OK"); // a look at a challenge first
        // Index 1 in the themes, card fronts and card backs rows; each purchase is confirmed with
        // Yes.
        press(tap(item(shop, 1, 1)), "Yes");
        press(tap(item(shop, 3, 1)), "Yes");
        press(tap(item(shop, 4, 1)), "Yes");
        assertEquals(diamonds - 600, (int) Diamond.get());
        close(shop);

        // Closing the shop must apply the theme to the game screen's content background.
        assertEquals(R.drawable.theme2bg, resId(game.findViewById(android.R.id.content)));
        for (CardView card : cards) {
            String name = game.getResources().getResourceEntryName(resId(card));
            // Face-up cards must use the Light front drawable named after the card, and face-down
            // cards the theme6cb back.
            assertEquals(card.isFacedUp() ? "light_" + card.card.toString().toLowerCase() : "theme6cb", name);
        }
        TestSupport.restart(RuntimeEnvironment.getApplication());
        // The chosen theme, front and back, and their unlocked state, must be read back after the
        // restart.
        assertEquals("Theme2", Theme.get().getId());
        assertEquals("Light", CardFrontStyle.get().getId());
        assertEquals("Card6", CardBackStyle.get().getId());
        assertTrue(Theme.get().isUnlocked() && CardFrontStyle.get().isUnlocked() && CardBackStyle.get().isUnlocked());
    }

    private static int resId(View view) {
        // ShadowDrawable records the resource id the drawable was loaded from, which lets the test
        // compare backgrounds by resource.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void collect(View view, List<CardView> cards) {
        if (view instanceof CardView) cards.add((CardView) view);
        // The instanceof test in the loop condition gives zero passes for views that are not
        // ViewGroups; the walk is depth-first, so a parent comes before its children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), cards);
        }
    }
}
