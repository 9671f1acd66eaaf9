/*
 * Builds a compound button by inflating the button layout into this ConstraintLayout and filling
 * its text and icon views. Text, colours, icon and the bold flag come from the XML attributes or
 * from fixed defaults, and init() then uses them. A bold button gets the solid rounded background,
 * any other the bordered one. The icon is tinted with the text colour.
 */
package com.torretor.cards.presentation.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.torretor.cards.R;

public class Button extends ConstraintLayout {

    String text;
    @DrawableRes
    int icon;
    ImageView iconView;
    int borderColor;
    int textColor;
    boolean isBold;
    TextView textView;

    public Button(@NonNull Context context) {
        super(context);
        text = "";
        // Code-built buttons default to the settings icon, while XML ones without an icon
        // attribute default to mathclub.
        icon = R.drawable.ic_settings_black_24dp;
        textColor = Color.WHITE;
        borderColor = Color.WHITE;
        isBold = false;
        init();
    }

    public Button(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The border colour is read but not used here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button, 0, 0);
        text = a.getString(R.styleable.Button_text);
        icon = a.getResourceId(R.styleable.Button_icon, R.drawable.mathclub);
        textColor = a.getColor(R.styleable.Button_textColor, Color.WHITE);
        borderColor = a.getColor(R.styleable.Button_borderColor, Color.WHITE);
        isBold = a.getBoolean(R.styleable.Button_bold, false);

        // Recycled once all values are copied into fields, before init() uses them.
        a.recycle();

        init();
    }

    private void init() {
        // isBold only chooses between the solid and the bordered rounded background.
        if (isBold) {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_bg_rounded_corner_solid));
        } else {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_bg_rounded_corner_border));
        }

        // With this as the root the layout is attached here, and the value returned is this view
        // itself.
        View view = inflate(getContext(), R.layout.button, this);

        textView = view.findViewById(R.id.textView);
        textView.setText(text);
        textView.setTextColor(textColor);
        iconView = view.findViewById(R.id.imageView);
        iconView.setImageDrawable(AppCompatResources.getDrawable(getContext(), icon));
        // The icon is tinted with the same colour as the text.
        iconView.setColorFilter(textColor);
    }

    public void setTextId(int textId) {
        this.textView.setText(textId);
        postInvalidate();
    }

    /**
     * The resource id is kept in the icon field as well as shown.
     */
    public void setIcon(@DrawableRes int icon) {
        this.icon = icon;
        this.iconView.setImageDrawable(AppCompatResources.getDrawable(getContext(), icon));
        postInvalidate();
    }
}
