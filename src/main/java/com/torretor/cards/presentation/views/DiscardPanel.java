/*
 * Holds a themed discard area made of a drop region, a confirm button and a message text. After
 * inflation it finds the three by id, sizes the region from the screen and disables the button.
 * applyTheme later colours all three from a Theme and reads those fields, so it must run after
 * inflation has finished.
 */
package com.torretor.cards.presentation.views;

import static java.lang.Math.ceil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torretor.cards.R;
import com.torretor.cards.model.shop.Theme;

class DiscardPanel extends LinearLayoutCompat {
    FrameLayout dropRegion;
    AppCompatImageButton button;
    TextView messageView;

    public DiscardPanel(@NonNull Context context) {
        super(context);
    }

    public DiscardPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscardPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dropRegion = findViewById(R.id.discard_panel);
        button = findViewById(R.id.discard_button);
        messageView = findViewById(R.id.discard_text);
        // The region is a fifth of the screen width at a 198 by 277 card ratio, capped at a sixth
        // of the screen height. On 1080 by 1920, a width of 216 gives a height of 303, under the
        // cap of 320; on 1080 by 1600 the cap of 267 wins.
        int targetWidth = (int) ceil(getContext().getResources().getDisplayMetrics().widthPixels / 5f);
        int targetHeight = (int) ceil(targetWidth / 198f * 277f);
        int maxHeight = (int) ceil(getContext().getResources().getDisplayMetrics().heightPixels / 6f);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight > maxHeight ? maxHeight : targetHeight);
        dropRegion.setLayoutParams(layoutParams);
        // The button starts disabled each time the panel is inflated.
        button.setEnabled(false);
    }

    public void applyTheme(Theme theme) {
        // Mutating the drawable lets it take a tint per instance, since the same resource is
        // loaded for both the region and the button.
        Drawable dropRegionDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.button_bg_rounded_corner_solid).mutate());
        DrawableCompat.setTint(dropRegionDrawable, theme.getBackgroundColor());
        dropRegion.setBackground(dropRegionDrawable);

        messageView.setTextColor(theme.getTextColor());

        Drawable buttonDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.button_bg_rounded_corner_solid).mutate());
        // The button is filled with the theme's text colour and its check icon with the background
        // colour, the reverse of the region's scheme, so the icon stands out against its fill.
        DrawableCompat.setTint(buttonDrawable, theme.getTextColor());
        button.setBackground(buttonDrawable);

        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_black_24dp));
        DrawableCompat.setTint(drawable, theme.getBackgroundColor());
        button.setImageDrawable(drawable);
    }

}
