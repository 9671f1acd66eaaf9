/*
 * Shows the settings screen. Each toggle button writes its flag through Settings and then calls
 * update, which redraws every toggle icon from the stored values. onCreate wires the buttons and
 * onResume redraws them. The ad-consent button is revealed only after an asynchronous consent-info
 * update reports an EEA or unknown location. Tapping it builds and loads a consent form; the load
 * callback shows the form, and the close callback stores the personalized-ads choice and redraws.
 */
package com.torretor.cards.presentation.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Toast;

import com.torretor.cards.R;
import com.torretor.cards.model.config.Settings;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.shop.Diamond;
import com.torretor.cards.model.shop.Theme;
import com.torretor.cards.presentation.views.Button;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingsActivity extends ImmersiveActivity {




    /**
     * Resets progress by calling Diamond.reset and Theme.clear; the View argument is not read.
     */
    private static void resetProgress(View view){
        Diamond.reset();
        Theme.clear();
    }

    /**
     * Holds the form built by the latest tap on the ad button, so showAdConsentForm can show it
     * once its asynchronous load finishes; it is replaced on every tap.
     */
    private ConsentForm adConsentForm;
    /**
     * Builds a form that offers both personalized and non-personalized ads. If the policy URL
     * cannot be parsed it stays null, and any Error or Exception from the builder is caught, so
     * the method can return null and callers must check for it, as the ad button's listener does.
     */
    private ConsentForm createConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.appmaker.example/privacy-policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm form = null;

        try {
             form= new ConsentForm.Builder(this, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        // Loading is started by load() in the ad button's listener, and the form
                        // is shown only from this callback, after it has loaded.
                        @Override
                        public void onConsentFormLoaded() {
                            // Consent form loaded successfully.
                            showAdConsentForm();
                        }

                        @Override
                        public void onConsentFormOpened() {
                            // Consent form was displayed.
                        }

                        @Override
                        public void onConsentFormClosed(
                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            // Only an explicit PERSONALIZED choice stores true; NON_PERSONALIZED
                            // or UNKNOWN stores false, and update then redraws the ad icon from
                            // the new value.
                            if (consentStatus == ConsentStatus.PERSONALIZED) {
                                Settings.setShowPersonalizedAdEnabled(SettingsActivity.this, true);
                            } else {
                                Settings.setShowPersonalizedAdEnabled(SettingsActivity.this, false);
                            }
                            update();
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            // Consent form error.
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();


        } catch (Error error){
        } catch (Exception error){
        }

        return form;
    }

    /**
     * Redraws each toggle's check or close icon from Settings. It runs after every toggle, after
     * the consent form closes, after the consent info arrives and in onResume, so the icons follow
     * the stored values rather than button state.
     */
    private void update() {
        {
            Button button = findViewById(R.id.jokerButton);
            button.setIcon(Settings.isJokerEnabled(getApplicationContext()) ? R.drawable.ic_check_black_24dp : R.drawable.ic_close_black_24dp);
        }
        {
            Button button = findViewById(R.id.randomStarterButton);
            button.setIcon(Settings.isRandomStarterEnabled(getApplicationContext()) ? R.drawable.ic_check_black_24dp : R.drawable.ic_close_black_24dp);
        }
        {
            Button button = findViewById(R.id.hapticButton);
            button.setIcon(Settings.isHapticEnabled(getApplicationContext()) ? R.drawable.ic_check_black_24dp : R.drawable.ic_close_black_24dp);
        }

        {
            Button button = findViewById(R.id.adButton);
            button.setIcon(Settings.isShowPersonalizedAdEnabled(getApplicationContext()) == false ? R.drawable.ic_close_black_24dp : R.drawable.ic_check_black_24dp);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);


        {
            View view = findViewById(R.id.backButton);
            view.setOnClickListener(v -> finish());
        }


        /* START JOKER BUTTON */
        {
            View jokerButton = findViewById(R.id.jokerButton);
            jokerButton.setOnClickListener(v -> {
                // Reads the stored value and writes its negation, so repeated taps alternate the
                // setting before update redraws the icon.
                Settings.setJokerEnabled(this, !Settings.isJokerEnabled(getApplicationContext()));
                update();
            });
            // The joker and random-starter buttons take opposite visibility from
            // Game.supportsJoker, so exactly one of the two is shown.
            jokerButton.setVisibility(Game.supportsJoker() ? View.VISIBLE : View.GONE);
        }
        /* END  JOKER BUTTON */

        /* START RANDOM STARTER BUTTON */
        {
            View randomStarterButton = findViewById(R.id.randomStarterButton);
            randomStarterButton.setOnClickListener(v -> {
                Settings.setRandomStarterEnabled(this, !Settings.isRandomStarterEnabled(getApplicationContext()));
                update();
            });

            randomStarterButton.setVisibility(Game.supportsJoker() ? View.GONE : View.VISIBLE);

        }
        /* END  RANDOM STARTER BUTTON */


        /*====== START HAPTIC FEEDBACK BUTTON ======*/
        {
            final View hapticButton = findViewById(R.id.hapticButton);
            // Haptics are enabled on this view so that the view's own flag does not block the
            // confirming tap below.
            hapticButton.setHapticFeedbackEnabled(true);
            hapticButton.setOnClickListener(v -> {
                boolean enabled = !Settings.isHapticEnabled(getApplicationContext());
                // The tap plays only when switching on, before the new value is saved; switching
                // off is silent.
                if (enabled) {
                    hapticButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }

                Settings.setHapticEnabled(this, enabled);
                update();
            });
        }
        /*====== END  HAPTIC FEEDBACK BUTTON ======*/

        /*====== START LANGUAGE BUTTON ======*/
        {
            final View languageButton = findViewById(R.id.languageButton);
            languageButton.setOnClickListener(v -> {
                String currentLanguage = Settings.getLanguage(getApplicationContext());
                // No stored language gives fa, en gives fa, and any other value gives en, so en
                // and fa alternate on each tap.
                String newLanguage = "fa";
                if (currentLanguage != null){
                    if (currentLanguage.equals("en")){
                        newLanguage = "fa";
                    } else {
                        newLanguage = "en";
                    }
                }

                Settings.setLanguage(this, newLanguage);
                // The activity restarts with its own intent and no transition animation, so the
                // screen is rebuilt after the language change.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                overridePendingTransition(0, 0);
            });

            // Hidden on API 26 and below, where StartActivity forces English.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                languageButton.setVisibility(View.GONE);
            }

        }
        /*====== END  LANGUAGE BUTTON ======*/

        /*====== START AD CONSENT BUTTON ======*/
        final View adButton = findViewById(R.id.adButton);
        {
            adButton.setOnClickListener(v -> {
                adConsentForm = createConsentForm();
                if (adConsentForm != null){
                    adConsentForm.load();
                }
            });
        }
        /*====== END  AD CONSENT BUTTON ======*/

        {
            final View view = findViewById(R.id.privacyButton);
            view.setOnClickListener(v -> {
                // Tries a direct view intent first, then a chooser, and finally shows a toast when
                // startActivity throws ActivityNotFoundException both times.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://appmaker.example/privacy-policy"));
                try {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e) {
                    try {
                        startActivity(
                                Intent.createChooser(i, getResources().getText(R.string.menu_btn_privacy)));
                    }
                    catch (ActivityNotFoundException ex) {
                        Toast.makeText(this,
                                "No application can handle this request."
                                        + " Please install a browser",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        View aboutButton = findViewById(R.id.aboutButton);
        aboutButton.setOnClickListener(v -> {
            startActivity(new Intent(this, GuideActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });

        View resetButton = findViewById(R.id.resetButton);
        // The consent status arrives later through the listener. Only an EEA or unknown location
        // makes the ad button visible and sets its icon through update; a failed update changes
        // nothing.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    adButton.setVisibility(View.VISIBLE);
                    update();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings may have changed while the screen was in the background, so the icons are
        // redrawn on every resume.
        update();
        updateHeader();
    }

    private void updateHeader(){

    }

    /**
     * The load callback can arrive after the user has left, so a finishing or destroyed activity
     * skips showing the form, as does a null form.
     */
    private void showAdConsentForm(){
        if(isFinishing() || isDestroyed()) {
            return;
        }

        if (adConsentForm != null){
            adConsentForm.show();
        }
    }
}
