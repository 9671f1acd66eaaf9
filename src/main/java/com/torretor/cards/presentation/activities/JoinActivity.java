/*
 * Lets the user type a friend's game code, decodes it into a game id and, if the server returns
 * game data for that id, opens the chat screen for that game and closes itself. A code that fails
 * decoding, or a lookup that returns null, shows an error on the text field, and that error is
 * cleared as soon as the text changes.
 */
package com.torretor.cards.presentation.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torretor.cards.R;
import com.torretor.cards.managers.net.game.GetGameDataTask;

import java.util.Locale;

public class JoinActivity extends AppCompatActivity {
    EditText editText;
    Button joinButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        editText = findViewById(R.id.editText);
        joinButton = findViewById(R.id.startButton);

        joinButton.setOnClickListener(v -> {
            join();
        });
        // Returning true for every action id consumes all editor actions, but only Done starts a
        // join.
        editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    join();
                }
                return true;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error so it stays visible only until the next edit.
                editText.setError(null);
            }
        });
        editText.requestFocus();
    }

    private void join() {
        long gameId = decode(editText.getText().toString().toUpperCase(Locale.US));
        // Zero is decode's reject value, so a code that would mean game id zero cannot be joined.
        if(gameId == 0) {
            showError();
        } else {
            // The task reports back asynchronously; a null gameData gets the same invalid-code
            // error as a code that fails decoding.
            new GetGameDataTask(this, (gameData, seat) -> {
                if(gameData == null) {
                    showError();
                } else {
                    startActivity(ChatActivity.createIntent(this, gameData, null,  false));
                    finish();
                }
            }, gameId, null).execute();
        }
    }

    private void showError() {
        editText.setError(getResources().getString(R.string.matchmacking_friendly_code_invalid));
    }


    // Base-26 code (A..Z, last letter most significant) that must be a multiple of 719
    static long decode(String inputVal) {
        // Example: RBB is read from its last letter, B gives 1, then B gives 1*26+1=27, then R
        // gives 27*26+17=719; 719 divides evenly, so the game id is 1. Any non-letter, or a total
        // that is not a multiple, yields 0, and an empty string also yields 0.
        String s = inputVal.toUpperCase(Locale.US);
        long value = 0;
        for (int i = s.length() - 1; i >= 0; i--) {
            int c = s.charAt(i);
            if(c < 'A' || c > 'Z') {
                return 0;
            }
            int val = c - 'A';
            value = value * 26 + val;
        }
        if(value % 719 != 0) {
            return 0;
        }
        return value / 719;
    }
}
