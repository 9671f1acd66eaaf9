/*
 * Edits the local player's display name. The field is filled with the current name, and both the
 * Go button and the keyboard action run the same check. A valid name is saved to LocalPlayer and
 * reported to the host activity, which must implement OnProfileNameChangedListener.
 */
package com.torretor.cards.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.torretor.cards.R;
import com.torretor.cards.model.player.LocalPlayer;

public class ProfileNameFragment extends Fragment {

    public interface OnProfileNameChangedListener {
        void onProfileNameChanged(String displayName);
    }

    private EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View contentView = inflater.inflate(R.layout.fragment_profile_name, container, false);

        editText = contentView.findViewById(R.id.profile_name_input);
        editText.setText(LocalPlayer.get().getDisplayName());
        // Puts the cursor after the existing name.
        editText.setSelection(editText.getText().length());

        editText.setOnEditorActionListener((v, actionId, event) -> {
            buttonPressed();
            // Returning false leaves the editor action unconsumed, so the keyboard's default
            // handling still runs.
            return false;
        });

        Button button = contentView.findViewById(R.id.goButton);
        button.setOnClickListener(v -> {
            buttonPressed();
        });


        return contentView;
    }

    private void buttonPressed() {
        // The name is trimmed before checking: "  Al " becomes "Al", which is under 3 characters
        // and gets the short-name error. Names containing ' " ; or , are rejected, and anything
        // else is saved in trimmed form.
        String name = editText.getText().toString().trim();
        if (name.length() < 3) {
            editText.setError(getResources().getString(R.string.message_error_name_short));
        } else if (name.contains("'") || name.contains("\"") || name.contains(";") || name.contains(",")) {
            editText.setError(getResources().getString(R.string.message_error_name_invalid_char));
        } else {
            LocalPlayer.get().setDisplayName(name);
            LocalPlayer.save();
            editText.setError(null);
            // A host that does not implement OnProfileNameChangedListener would fail the cast
            // after the name is already saved.
            if (getActivity() != null) {
                ((OnProfileNameChangedListener) getActivity()).onProfileNameChanged(name);
            }
        }
    }
}
