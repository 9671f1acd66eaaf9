/*
 * Lets the user pick English or Farsi; the choice is saved in Settings and the app moves on to
 * StartActivity, finishing this screen so back does not return to it. While shown, the window
 * keeps the system bars hidden in sticky immersive mode, and when the bars reappear a delayed
 * callback hides them again.
 */
package com.torretor.cards.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.torretor.cards.R;
import com.torretor.cards.model.config.Settings;

public class LanguageActivity extends AppCompatActivity {
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lang);

        findViewById(R.id.image_english).setOnClickListener(v -> {
            Settings.setLanguage(this.getApplicationContext(), "en");
            startActivity(new Intent(this, StartActivity.class));
            finish();
        });

        findViewById(R.id.image_farsi).setOnClickListener(v -> {
            Settings.setLanguage(this.getApplicationContext(), "fa");
            startActivity(new Intent(this, StartActivity.class));
            finish();
        });

        mHandler = new Handler();

        enableImmersiveMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending re-hide so it cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void enableImmersiveMode() {
        final View decorView = getWindow().getDecorView();
        // The flags are ORed into the current ones, so flags already set on the decor view are
        // kept.
        decorView.setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | stickyUIOptions());
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            // Both flags being clear means the bars are visible again; any pending re-hide is
            // removed first, so only one runs, one second after the latest change.
            if((visibility & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) == 0) {
                mHandler.removeCallbacks(hideSystemUiCallback);
                mHandler.postDelayed(hideSystemUiCallback, 1000);
            }
        });

    }

    /**
     * Declared below enableImmersiveMode but assigned as a field initializer, so it is set before
     * onCreate runs and is not null when the listener posts it.
     */
    private final Runnable hideSystemUiCallback = () -> getWindow().getDecorView().setSystemUiVisibility(
            getWindow().getDecorView().getSystemUiVisibility() | stickyUIOptions());

    private int stickyUIOptions() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_VISIBLE |
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
