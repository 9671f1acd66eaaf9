/*
 * Shows the reconnect layout and keeps a reference to its text view.
 */
package com.torretor.cards.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torretor.cards.R;

public class ReconnectFragment extends Fragment {

    /**
     * Set in onCreateView, and null until that runs.
     */
    private TextView textView;

    private boolean isTransitioning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reconnect, container, false);

        textView = view.findViewById(R.id.text);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
