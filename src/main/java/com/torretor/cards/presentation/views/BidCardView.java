package com.torretor.cards.presentation.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torretor.cards.R;
import com.torretor.cards.model.shop.Theme;

/**
 * Frame whose single title TextView is looked up after inflation, so it must be inflated from XML
 * holding a view with id "text"; built in code, titleView stays null.
 */
class BidCardView extends FrameLayout {
    TextView titleView;
    // The title asked for last; while a flip runs, the view still shows the one before.
    private String title;

    public BidCardView(@NonNull Context context) {
        this(context, null);
    }

    public BidCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BidCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = findViewById(R.id.text);
        title = titleView.getText().toString();
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * Flips the card edge-on, swaps the text while it is invisible, then flips it back; each half
     * takes 150 ms, so about 300 ms in all.
     */
    public void setTitleAnimated(@NonNull final String text) {
        // Skips the flip when the text asked for last is unchanged, so repeating the same bid does
        // not re-animate.
        if (text.equals(title)) {
            return;
        }
        title = text;

        final ObjectAnimator revealAnimation = ObjectAnimator.ofFloat(this, "rotationY", -90f, 0f);
        revealAnimation.setDuration(150);
        revealAnimation.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator hideAnimation = ObjectAnimator.ofFloat(this, "rotationY", 0f, 90f);
        hideAnimation.setDuration(150);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The text changes only at the 90 degree point, when the card is edge-on and the
                // change cannot be seen.
                titleView.setText(text);
                revealAnimation.start();
            }
        });
        hideAnimation.start();
    }

    public void setTheme(Theme theme) {
        this.titleView.setTextColor(theme.getTextColor());
        // The drawable is mutated first, so the tint stays on this card and leaves other users of
        // the same shared drawable state unchanged.
        Drawable bg = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.button_bg_rounded_corner_solid).mutate());
        DrawableCompat.setTint(bg, theme.getBackgroundColor());
        setBackground(bg);
    }
}
