/*
 * Robolectric tests for HomeActivity and the screens it opens. setUp resets the app through
 * TestSupport.restart, then seeds English, the name Alice, Avatar1 and uid 5 before building a
 * resumed home. The click helper presses a view and returns the intent the app recorded, or null.
 * The field helper reads private fields by reflection, which reaches the stub server's user map
 * and the music player. The tests cover the share, Telegram and bug buttons and where the game
 * buttons lead, a rename and avatar change reaching home and the server, lobby music across the
 * lifecycle, and paging through the tutorial.
 */
package com.torretor.cards.presentation.activities;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretor.cards.R;
import com.torretor.cards.TestSupport;
import com.torretor.cards.managers.TutorialManager;
import com.torretor.cards.managers.sound.MusicManager;
import com.torretor.cards.model.config.Settings;
import com.torretor.cards.model.player.LocalPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so tests can pause and resume home around the other activities they
     * drive.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        TestSupport.restart(app);
        Settings.setLanguage(app, "en");
        LocalPlayer.get().setDisplayName("Alice");
        LocalPlayer.get().setAvatarId("Avatar1");
        LocalPlayer.get().setUid(5);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private Intent click(int id) {
        home.get().findViewById(id).performClick();
        // Returns null when the click started no activity, which is how the tests assert that
        // nothing opened.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses, so
        // the field must be declared there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Each text in the view shows all its lines: none is squeezed into a narrower or shorter box. */
    private static void assertTextsShowWhole(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The laid-out text must fit the view's inner height, its height minus top and bottom
            // padding: a 100 px view with 10 px padding on each side allows at most 80 px of text.
            assertTrue(text.getText() + " is clipped", text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Recursion walks every descendant; views that are neither text nor groups are
                // skipped.
                assertTextsShowWhole(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // lays texts out as a device does
    public void buttonsShareReportAndShowTheTutorialOnce() throws Exception {
        // The share click's recorded intent carries the actual send intent in EXTRA_INTENT, the
        // way a chooser wraps it.
        Intent share = click(R.id.shareButton).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(app).checkActivities(true); // nothing handles tg:
        // With resolution checking on, a start that nothing can handle is not recorded, so the
        // click yields null.
        assertNull(click(R.id.telegramButton));
        // The bug button opens a dialog instead of an activity, checked next.
        assertNull(click(R.id.bug_button));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Lets the dialog finish laying out before its texts are measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertTextsShowWhole(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Multiplayer leads to the tutorial the first time and to the loading screen the second,
        // with a single-player visit in between; the guide button still opens the tutorial
        // afterwards.
        int[] buttons = {R.id.multiplayerButton, R.id.singlePlayerButton, R.id.multiplayerButton, R.id.guideButton};
        Class<?>[] opened = {TutorialActivity.class, SinglePlayerListActivity.class, MultiPlayerLoadingActivity.class, TutorialActivity.class};
        // Turned off again so these starts are recorded without resolution checks.
        shadowOf(app).checkActivities(false);
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(opened[i].getName(), click(buttons[i]).getComponent().getClassName());
        }
    }

    @Test
    public void profileRenameAndAvatarShowOnHomeAndReachTheServer() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            Intent intent = click(R.id.profile_image_button);
            // Home is paused by hand, since Robolectric does not do it when another activity is
            // built.
            home.pause();
            ActivityController<ProfileActivity2> profile = Robolectric.buildActivity(ProfileActivity2.class, intent).setup();
            EditText input = profile.get().findViewById(R.id.profile_name_input);
            input.setText("Bob");
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            ((ViewGroup) profile.get().findViewById(R.id.fragment_profile_avatar_grid)).getChildAt(3).performClick();
            // The stub server's private users map is keyed by Long uid, hence the lookup with 5L
            // for the uid seeded in setUp.
            Map<?, ?> users = (Map<?, ?>) field(server, "users");
            // Polls for up to 10000 until user 5's record contains the new avatar, so the update
            // reached the server.
            TestSupport.waitFor(() -> String.valueOf(users.get(5L)).contains("\"a\":\"Avatar12\""), 10000);
            profile.get().findViewById(R.id.backButton).performClick();
            assertTrue(profile.get().isFinishing());
            // The profile is taken fully down before home resumes, so home redraws with the new
            // name and avatar.
            profile.pause().stop().destroy();
            home.resume();
            assertEquals("Bob", ((TextView) home.get().findViewById(R.id.profile_name)).getText().toString());
            assertEquals(R.drawable.avatar12, shadowOf(((ImageView) home.get().findViewById(R.id.profile_image_button)).getDrawable()).getCreatedFromResId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void lobbyMusicPausesInTheBackgroundAndResumes() throws Exception {
        // Every data source gets default media info, so ShadowMediaPlayer can prepare and play
        // whatever the music service loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        home.pause();
        home.resume();
        // The synthetic this$0 field leads from the binder to the instance that holds mediaPlayer.
        MediaPlayer player = (MediaPlayer) field(field(field(MusicManager.getInstance(), "binder"), "this$0"), "mediaPlayer");
        assertTrue(player.isPlaying());
        // The player must stop once home is stopped, and play again after start and resume.
        home.pause().stop();
        assertFalse(player.isPlaying());
        home.start().resume();
        assertTrue(player.isPlaying());
    }

    /** Clicks a tutorial button and lets its slide finish. */
    private static void tap(TutorialActivity tutorial, int id) {
        tutorial.findViewById(id).performClick();
        // The 400 ms idle must outlast the slide so the next assertion sees the new screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void tutorialWalksEveryScreenAndClosesPastEitherEnd() throws Exception {
        ArrayList<TutorialActivity.TutorialModel> screens = TutorialManager.createTutorialScreens();
        // Two runs from a fresh guide click: yes 1 pages forward to the specials title and one
        // screen further until the tutorial closes; yes 0 moves back and forth first, then walks
        // to the end.
        for (int yes = 0; yes < 2; yes++) {
            TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, click(R.id.guideButton)).setup().get();
            if (yes == 1) {
                tap(tutorial, R.id.nextButton);
                assertEquals(app.getString(R.string.tutorial_know_specials), ((TextView) tutorial.findViewById(R.id.titleView)).getText().toString());
                tap(tutorial, R.id.nextButton);
            } else {
                tap(tutorial, R.id.prevButton);
                tap(tutorial, R.id.nextButton);
                tap(tutorial, R.id.prevButton);
                // From index 2 on, each screen's text is checked and one next is pressed, so the
                // last next runs past the final screen and must finish the activity.
                for (int i = 2; i < screens.size(); i++) {
                    assertEquals(app.getString(screens.get(i).text), ((TextView) tutorial.findViewById(R.id.textView)).getText().toString());
                    tap(tutorial, R.id.nextButton);
                }
            }
            assertTrue(tutorial.isFinishing());
        }
    }
}
