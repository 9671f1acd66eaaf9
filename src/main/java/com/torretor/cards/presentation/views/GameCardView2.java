/*
 * Inflates a single-player card layout into itself and styles it from XML attributes. A background
 * colour tints the card background and the start button's icon and text, the title sets the text,
 * and the price picks the button's label and icon. Only the constructors taking an AttributeSet
 * run init; the one-argument constructor inflates the layout without any styling.
 */
package com.torretor.cards.presentation.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.torretor.cards.R;
import com.google.android.material.button.MaterialButton;

public class GameCardView2 extends ConstraintLayout {
    int backgroundColor;
    String title;
    int price;

    public GameCardView2(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.card_singleplayer, this, true);
    }

    public GameCardView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public GameCardView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs);
    }

    public void init(@Nullable AttributeSet attrs) {
        // The TypedArray is recycled in finally so it is released even if reading an attribute
        // throws.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.GameCardView2, 0, 0);

        try {
            // The default 0x000000 has zero alpha, so a card without the attribute gets a fully
            // transparent colour.
            backgroundColor = ta.getColor(R.styleable.GameCardView2_card_backgroundColor, 0x000000);
            title = ta.getString(R.styleable.GameCardView2_card_title);
            price = ta.getInt(R.styleable.GameCardView2_card_price, 0);
        } finally {
            ta.recycle();
        }

        View v = LayoutInflater.from(getContext()).inflate(R.layout.card_singleplayer, this, true);

        v.findViewById(R.id.background).getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        ((TextView) v.findViewById(R.id.title)).setText(title);
        MaterialButton startButton = v.findViewById(R.id.startButton);
        startButton.setIconTint(ColorStateList.valueOf(backgroundColor));
        startButton.setTextColor(backgroundColor);
        // A negative price shows LOCKED with a lock icon, and zero shows FREE with no icon. A
        // positive price shows its number with a chip icon, so 250 becomes "250".
        if (price < 0) {
            startButton.setText("LOCKED");
            startButton.setIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.lock, this.getContext().getTheme()));
        }
        else if (price == 0) {
            startButton.setText("FREE");
            startButton.setIcon(null);
        } else {
            startButton.setText(this.price + "");
            startButton.setIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_chip, this.getContext().getTheme()));
        }
    }

    public Button getButton() {
        // Looks the button up by id on every call.
        return findViewById(R.id.startButton);
    }
}
