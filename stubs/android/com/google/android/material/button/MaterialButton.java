// Stand-in for com.google.android.material.button.MaterialButton (Material components): an AppCompatButton whose
// icon is the start compound drawable.
package com.google.android.material.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MaterialButton extends AppCompatButton {
    private ColorStateList iconTint;

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(Drawable icon) {
        if (icon != null && iconTint != null) {
            icon = icon.mutate();
            icon.setTintList(iconTint);
        }
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    public void setIconTint(ColorStateList tint) {
        iconTint = tint;
        setIcon(getCompoundDrawablesRelative()[0]);
    }

    /** Strokes a shape background in the text colour. */
    public void setStrokeWidth(int width) {
        // Other backgrounds get no stroke; Material strokes its own shape in strokeColor.
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground().mutate()).setStroke(width, getTextColors());
        }
    }
}
