/*
 * Robolectric tests for SettingsActivity. The first toggles random starter and haptic feedback,
 * records both ad-consent answers and follows the privacy and about buttons. The second switches
 * language twice from a paused home and checks that settings and home are rebuilt with localized
 * texts and the localized about page. consent drives the ad dialog; page opens GuideActivity with
 * a given intent and returns the URL its WebView last loaded.
 */
package com.torretor.cards.presentation.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torretor.cards.R;
import com.torretor.cards.TestSupport;
import com.torretor.cards.model.config.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void consent(SettingsActivity settings, int button) throws Exception {
        settings.findViewById(R.id.adButton).performClick();
        // The idle lets the dialog show; the second idle lets the chosen answer be applied before
        // the setting is read.
        TestSupport.idleFor(50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idleFor(50);
    }

    private String page(Intent intent) {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        return shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void togglesConsentPrivacyAndAbout() throws Exception {
        Settings.setLanguage(app, "en");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View haptic = settings.findViewById(R.id.hapticButton);
        settings.findViewById(R.id.randomStarterButton).performClick();
        haptic.performClick();
        assertTrue(Settings.isRandomStarterEnabled(app));
        assertFalse(Settings.isHapticEnabled(app));
        // -1 means no haptic feedback was performed, since the press turned haptics off.
        assertEquals(-1, shadowOf(haptic).lastHapticFeedbackPerformed());
        haptic.performClick();
        assertTrue(Settings.isHapticEnabled(app));
        // Once haptics are back on, the press performs a feedback constant, which is zero or more.
        assertTrue(shadowOf(haptic).lastHapticFeedbackPerformed() >= 0);

        // Lets queued main-looper work run before the ad button's visibility is read.
        TestSupport.idleFor(50);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adButton).getVisibility());
        consent(settings, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(Settings.isShowPersonalizedAdEnabled(app));
        consent(settings, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Settings.isShowPersonalizedAdEnabled(app));

        settings.findViewById(R.id.privacyButton).performClick();
        // The privacy button opens a view intent rather than an in-app screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        settings.findViewById(R.id.aboutButton).performClick();
        // The about button starts GuideActivity, and the page helper builds it from that intent to
        // read the English asset URL.
        assertEquals("file:///android_asset/about.htm", page(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void languageSwitchBringsTheScreensBackInTheOtherLanguage() throws Exception {
        TestSupport.restart(app);
        Settings.setLanguage(app, "en");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The first pass switches en to fa and the second fa back to en, so each press of the
        // language button flips the language.
        for (String language : new String[]{"fa", "en"}) {
            // Home is paused by hand, as it would be behind settings.
            home.pause();
            ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
            settings.get().findViewById(R.id.languageButton).performClick();
            assertEquals(language, Settings.getLanguage(app));
            assertTrue(settings.get().isFinishing());
            // Settings finishes and queues a fresh copy of itself to come back in the new
            // language.
            assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            settings.pause().stop().destroy();
            home.resume();
            // On resume home sees the change and finishes; the intent it queued rebuilds it on the
            // next line.
            assertTrue(home.get().isFinishing());
            home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            boolean fa = language.equals("fa");
            // In Persian the chip shows the same 250 in Persian digits.
            assertEquals(fa ? "\u06f2\u06f5\u06f0" : "250", ((TextView) home.get().findViewById(R.id.profile_chip)).getText().toString());
            assertEquals(fa ? "تنظیمات" : "Settings", ((TextView) home.get().findViewById(R.id.settingsButton)).getText().toString());
            // The about asset takes a -fa suffix in Persian and none in English.
            assertEquals("file:///android_asset/about" + (fa ? "-fa" : "") + ".htm", page(new Intent(app, GuideActivity.class)));
        }
    }
}
