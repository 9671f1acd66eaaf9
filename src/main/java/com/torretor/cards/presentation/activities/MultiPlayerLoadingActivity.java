/*
 * Fetches the server configuration before the multiplayer list can open. A result that parses is
 * loaded and saved into ServerConfig, and this screen replaces itself with
 * MultiplayerListActivity. A null result or a parse error swaps the progress bar for an error
 * icon, a connection message and the back button.
 */
package com.torretor.cards.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.torretor.cards.R;
import com.torretor.cards.managers.net.config.GetConfigDataTask;
import com.torretor.cards.model.config.ServerConfig;

import org.json.JSONException;

public class MultiPlayerLoadingActivity extends ImmersiveActivity {

    AppCompatButton backButton;

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.activity_multiplayer_loading);
        backButton = findViewById(R.id.backButton);
        // showFailure makes this button visible; a press runs the normal back handling, which
        // closes the screen.
        backButton.setOnClickListener(v -> onBackPressed());
        new GetConfigDataTask(this, (result, error) -> {
            if (result != null) {
                try {
                    // The config is loaded first, so it is saved only if it parsed. A
                    // JSONException shows the failure state with its back button.
                    ServerConfig.getInstance().loadConfig(result);
                    ServerConfig.getInstance().saveConfig(result);
                    showSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showFailure();
                }
            } else showFailure();
        }).execute();
    }

    private void showSuccess() {
        startActivity(new Intent(MultiPlayerLoadingActivity.this, MultiplayerListActivity.class));
        overridePendingTransition(0, 0);
        // Finishing removes the loading screen, so Back from the list does not return to it.
        finish();
    }

    private void showFailure() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.message_error_connection);
        backButton.setVisibility(View.VISIBLE);
    }
}
