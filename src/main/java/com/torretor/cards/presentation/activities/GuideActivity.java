/*
 * Shows the bundled guide page in a WebView, choosing the Persian page when the app language is
 * "fa" and the default page otherwise; if the layout or page fails to load, the screen closes.
 */
package com.torretor.cards.presentation.activities;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.torretor.cards.R;
import com.torretor.cards.model.config.Settings;

public class GuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_guide);
            WebView webView = findViewById(R.id.webView);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultTextEncodingName("utf-8");
            if ("fa".equals(Settings.getLanguage(this))) {
                webView.loadUrl("file:///android_asset/about-fa.htm");
            } else {
                webView.loadUrl("file:///android_asset/about.htm");
            }
        } catch (Exception | Error ignored) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // disable option menu
        return false;
    }
}
