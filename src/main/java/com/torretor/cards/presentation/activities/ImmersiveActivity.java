package com.torretor.cards.presentation.activities;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.torretor.cards.model.config.Settings;

import java.util.Locale;

/**
 * Base of the full-screen screens: the system bars stay hidden, and the screen loads its strings
 * in the language stored in Settings (en when none was chosen), read when the activity starts.
 */
public class ImmersiveActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // This must happen in attachBaseContext, before any resource is read. A language changed
        // later shows only in activities started or recreated afterwards.
        String locale = Settings.getLanguage(newBase);
        if (locale == null) locale = "en";
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(locale)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
    }

    /**
     * The bars come back when the window loses focus (dialogs, the notification shade), so they
     * are hidden again when it regains it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) hideSystemUI();
    }

    protected void hideSystemUI() {
        // The layout flags keep the content sized as if the bars were hidden, so it does not jump
        // when they appear. With STICKY, a swipe shows the bars briefly and they hide again by
        // themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
