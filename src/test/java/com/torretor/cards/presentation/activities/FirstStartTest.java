/*
 * Robolectric tests for the first run and for name checks. The first test starts StartActivity
 * against a stub server, picks English, enters a name and picks an avatar. It follows each
 * screen's queued intent until HomeActivity shows the profile, then restarts and checks that the
 * same profile, uid, language and Firebase token come back. The second runs one shared check on
 * the name screen and on the profile screen: bad names are refused with the right error, and a
 * padded good name is trimmed and stored.
 */
package com.torretor.cards.presentation.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.torretor.cards.R;
import com.torretor.cards.TestSupport;
import com.torretor.cards.model.config.Settings;
import com.torretor.cards.model.player.LocalPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity; one that finishes at once is taken through to destroyed. */
    private Activity open(Intent intent) throws Exception {
        // The class is looked up from the intent's component, so the intent must be explicit; a
        // null intent or one without a component throws here. setup() runs the activity through
        // create, start and resume.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        if (c.get().isFinishing()) c.pause().stop().destroy();
        return c.get();
    }

    private Activity next() throws Exception {
        // Takes the next intent the app recorded as started; if none was recorded it is null and
        // open fails on it.
        return open(shadowOf(app).getNextStartedActivity());
    }

    private Activity launch() throws Exception {
        open(new Intent(app, StartActivity.class));
        return next();
    }

    private static void assertHeader(Activity home) {
        assertTrue(home instanceof HomeActivity);
        assertEquals("Alice", ((TextView) home.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("250", ((TextView) home.findViewById(R.id.profile_chip)).getText().toString());
        // The avatar is compared by the resource id its drawable was made from, not by pixels.
        assertEquals(R.drawable.avatar3, shadowOf(((ImageView) home.findViewById(R.id.profile_image_button)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void firstStartSetsUpTheProfileAndARestartKeepsIt() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.restart(app);
            Activity language = launch();
            assertTrue(language instanceof LanguageActivity);
            language.findViewById(R.id.image_english).performClick();
            // Two hops: the intent the click queued is opened first, and the screen that one
            // starts in turn is the name screen.
            next();
            Activity name = next();
            ((EditText) name.findViewById(R.id.profile_name_input)).setText("Alice");
            name.findViewById(R.id.goButton).performClick();
            next();
            Activity avatar = next();
            ViewGroup grid = avatar.findViewById(R.id.fragment_profile_avatar_grid);
            assertEquals(8, grid.getChildCount()); // the six first avatars, a spacer and the shop button
            // Child 2 of the grid is the avatar the header later shows as avatar3.
            grid.getChildAt(2).performClick();
            next();
            // Polls for up to 10000 until the server has given the player a uid above 1; that uid
            // is kept for comparison after the restart.
            TestSupport.waitFor(() -> LocalPlayer.get().getUid() > 1, 10000);
            int uid = LocalPlayer.get().getUid();
            assertHeader(next());

            TestSupport.restart(app);
            // After a restart a single hop from StartActivity reaches HomeActivity, so the
            // language, name and avatar screens are skipped.
            assertHeader(launch());
            assertEquals(uid, LocalPlayer.get().getUid());
            assertEquals("en", Settings.getLanguage(app));
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            // The player must end up holding the same token FirebaseMessaging reports; polling
            // covers an update that lands after the restart.
            TestSupport.waitFor(() -> token.equals(LocalPlayer.get().getFirebaseToken()), 10000);
        } finally {
            server.stop();
        }
    }

    /** Each bad name shows its error and changes nothing; a good one is trimmed and kept over a restart. */
    private void check(EditText input, Runnable submit, String good) throws Exception {
        // A known name is set first so that every refused attempt can be shown to leave it
        // untouched.
        LocalPlayer.get().setDisplayName("Old");
        for (String bad : new String[]{"ab", "  ab  ", "Al'i", "Al\"i", "Al;i", "Al,i"}) {
            input.setText(bad);
            submit.run();
            // The error is picked on the trimmed length: "  ab  " trims to "ab" (2 < 3) and gets
            // the short-name error, while "Al'i" (4) gets the invalid-character error.
            int error = bad.trim().length() < 3 ? R.string.message_error_name_short : R.string.message_error_name_invalid_char;
            // The bad input is the assertion message, so a failure names the case that broke.
            assertEquals(bad, app.getString(error), String.valueOf(input.getError()));
            assertEquals("Old", LocalPlayer.get().getDisplayName());
        }
        // The surrounding spaces test trimming: the stored name must equal good exactly.
        input.setText("  " + good + " ");
        submit.run();
        assertNull(input.getError());
        TestSupport.restart(app);
        assertEquals(good, LocalPlayer.get().getDisplayName());
    }

    @Test
    public void nameScreenAndProfileRejectShortNamesAndQuotesSemicolonsCommas() throws Exception {
        TestSupport.restart(app);
        NameActivity name = Robolectric.buildActivity(NameActivity.class).setup().get();
        check(name.findViewById(R.id.profile_name_input), () -> name.findViewById(R.id.goButton).performClick(), "Bob");
        ProfileActivity2 profile = Robolectric.buildActivity(ProfileActivity2.class).setup().get();
        EditText input = profile.findViewById(R.id.profile_name_input);
        // The profile screen has no go button here; the name is submitted through the keyboard's
        // Done action.
        check(input, () -> input.onEditorAction(EditorInfo.IME_ACTION_DONE), "Carol");
    }
}
