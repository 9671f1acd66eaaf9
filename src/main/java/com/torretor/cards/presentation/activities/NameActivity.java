/*
 * Lets the player set a display name, prefilled with the current one, and continues to
 * StartActivity once the name is accepted. Both the Go button and the keyboard action call submit,
 * which validates the trimmed text, stores it in LocalPlayer and persists it.
 */
package com.torretor.cards.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.torretor.cards.R;
import com.torretor.cards.model.player.LocalPlayer;

public class NameActivity extends ImmersiveActivity {
    EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_profile_name);

        Button goButton = findViewById(R.id.goButton);
        goButton.setOnClickListener(v -> submit());
        editText = findViewById(R.id.profile_name_input);
        editText.setText(LocalPlayer.get().getDisplayName());

        // Puts the cursor after the prefilled name.
        editText.setSelection(editText.getText().length());
        editText.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            // Returning false also lets the default editor action run, even when submit has
            // already opened StartActivity.
            return false;
        });
    }

    /**
     * Rejects a trimmed name shorter than 3 characters, or one containing a single quote, double
     * quote, semicolon or comma, and shows the error on the field. For example, "  ab " trims to
     * "ab" and fails the length check.
     */
    private void submit() {
        String name = editText.getText().toString().trim();
        if (name.length() < 3) {
            editText.setError(getResources().getString(R.string.message_error_name_short));
            return;
        }
        if (name.contains("'") || name.contains("\"") || name.contains(";") || name.contains(",")) {
            editText.setError(getResources().getString(R.string.message_error_name_invalid_char));
            return;
        }
        LocalPlayer.get().setDisplayName(name);
        LocalPlayer.save();
        this.editText.setError(null);

        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        // Finishing keeps Back from returning to the name screen.
        finish();
    }
}
