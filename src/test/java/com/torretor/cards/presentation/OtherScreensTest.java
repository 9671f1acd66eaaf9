/*
 * Robolectric tests of screens outside online play: login, the menu header, first-time profile
 * setup and the single-player list. reset() clears the local player's uid, name and avatar and
 * signs out of Firebase, so each test starts with no identity. The login test answers the sign-in
 * request with a crafted result, the profile test runs against a StubServer, and the list test
 * rebinds a view holder after a stat changes.
 */
package com.torretor.cards.presentation;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.torretor.cards.R;
import com.torretor.cards.TestSupport;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.stats.GameStats;
import com.torretor.cards.presentation.activities.HomeActivity;
import com.torretor.cards.presentation.activities.LeagueRankingActivity;
import com.torretor.cards.presentation.activities.LoginActivity;
import com.torretor.cards.presentation.activities.ProfileActivity;
import com.torretor.cards.presentation.activities.SinglePlayerListActivity;
import com.torretor.cards.presentation.views.ProfileView;
import com.torretor.cards.presentation.v2.menu.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Before
    public void reset() {
        // Clearing the player and the Firebase session keeps one test's sign-in or profile from
        // carrying into the next.
        LocalPlayer me = LocalPlayer.get();
        me.setUid(0);
        me.setDisplayName("");
        me.setAvatarId("");
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void loginSignsInShowsUserAndLogsOut() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.text_message);
        assertEquals("Please login to continue!", message.getText().toString());
        activity.findViewById(R.id.button_login).performClick();
        // The login click starts an activity for result; the test takes that request and answers
        // it itself below.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The token's middle part is base64url JSON claims; the screen is expected to show the
        // email claim from it once the result is handled.
        String claims = Base64.encodeToString("{\"sub\":\"u42\",\"email\":\"a@b.c\"}".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        Intent data = new Intent().putExtra("account_id", "g1").putExtra("id_token", "h." + claims + ".s");
        // RESULT_OK with an account id and a three-part token stands for a completed sign-in.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        TestSupport.idleFor(50);
        assertEquals("a@b.c", message.getText().toString());
        // While signed in the login button is disabled; logging out restores the prompt and
        // enables it again.
        assertFalse(activity.findViewById(R.id.button_login).isEnabled());
        activity.findViewById(R.id.button_logout).performClick();
        assertEquals("Please login to continue!", message.getText().toString());
        assertTrue(activity.findViewById(R.id.button_login).isEnabled());
        // Subscribing reports "Subscribed" after the main thread runs.
        activity.findViewById(R.id.button_subscribe).performClick();
        TestSupport.idleFor(50);
        assertEquals("Subscribed", message.getText().toString());
        activity.findViewById(R.id.button_send).performClick();
    }

    @Test
    public void menuHeaderOpensScreensAndAvatarPageUpdatesIt() throws Exception {
        LocalPlayer.get().setUid(7);
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TestSupport.idleFor(50);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The tab strip is the TabLayout's first child; it must hold two tabs.
        assertEquals(2, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
        GridLayout grid = pager.findViewById(R.id.fragment_profile_avatar_grid);
        // The third avatar cell (index 2) must select Avatar3 and switch the header's ProfileView
        // image to avatar3.
        grid.getChildAt(2).performClick();
        assertEquals("Avatar3", LocalPlayer.get().getAvatarId());
        // The header's image resource is only readable through its private field.
        Field image = ProfileView.class.getDeclaredField("profileImageResource");
        image.setAccessible(true);
        assertEquals(R.drawable.avatar3, image.getInt(activity.findViewById(R.id.profile)));
        // Left opens the league ranking, middle the profile, and right shows a dialog.
        activity.findViewById(R.id.leftButton).performClick();
        assertEquals(LeagueRankingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.middleButton).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rightButton).performClick();
        TestSupport.idleFor(50);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileTakesValidNameThenAvatarSendsItAndGoesHome() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.restart(RuntimeEnvironment.getApplication());
            ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            EditText name = activity.findViewById(R.id.profile_name_input);
            // A two-letter name is rejected with an error on the field.
            name.setText("ab");
            activity.findViewById(R.id.goButton).performClick();
            assertNotNull(name.getError());
            // Leading and trailing spaces are dropped: the stored name is checked as "Ali" below.
            name.setText(" Ali ");
            activity.findViewById(R.id.goButton).performClick();
            activity.onBackPressed(); // back to the name step
            assertFalse(activity.isFinishing());
            // A second go moves from the name step back to the avatar step.
            activity.findViewById(R.id.goButton).performClick();
            GridLayout grid = activity.findViewById(R.id.fragment_profile_avatar_grid);
            grid.getChildAt(7).performClick(); // the six first avatars, a spacer, the shop cell
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Cell 1 picks Avatar2, which ends setup by opening home and finishing this screen.
            grid.getChildAt(1).performClick();
            assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // The uid is assigned once the server registers the new player, so the test waits for
            // any uid of 2 or more.
            TestSupport.waitFor(() -> LocalPlayer.get().getUid() >= 2, 10000);
            assertEquals("Ali", LocalPlayer.get().getDisplayName());
            assertEquals("Avatar2", LocalPlayer.get().getAvatarId());
        } finally {
            server.stop();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aHolderThatShowedALockedCardShowsThePrizeOnceItUnlocks() throws Exception {
        TestSupport.restart(RuntimeEnvironment.getApplication());
        ActivityController<SinglePlayerListActivity> list = Robolectric.buildActivity(SinglePlayerListActivity.class).setup();
        RecyclerView cards = list.get().findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = cards.getAdapter();
        // The holder is created and bound by hand so the same holder can be bound twice.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(cards, 0);
        adapter.onBindViewHolder(holder, 2); // the memory card, locked
        // One classic match won unlocks the card at position 2; pause and resume let the list pick
        // up the new stat.
        GameStats.classicMatchesWon.setStat(1);
        list.pause().resume();
        // Rebinding the holder that first showed the locked card must now show the prize.
        adapter.onBindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.prize).getVisibility());
    }
}
