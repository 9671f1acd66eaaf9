/*
 * Shows the bidding panel: one flipping BidCardView per seat direction plus decrease, increase and
 * confirm buttons. onFinishInflate sizes the view with id card from the screen size at a 198:277
 * aspect and looks up all the child views, so it must run before setTheme, showBid or the control
 * toggles touch those fields. setTheme passes the theme on to the four cards and gives the buttons
 * inverted colours, and showBid chooses the card for a direction and flips it to the bid's text.
 */
package com.torretor.cards.presentation.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.model.shop.Theme;

class BidPanel extends ConstraintLayout {
    public BidCardView topCard;
    public BidCardView rightCard;
    public BidCardView leftCard;
    public BidCardView bottomCard;

    public AppCompatImageButton increaseButton;
    public AppCompatImageButton decreaseButton;
    public AppCompatImageButton bidButton;

    public BidPanel(Context context) {
        super(context);
    }

    public BidPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BidPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View view = findViewById(R.id.card);
        // A fifth of the screen width, rounded up, with the height following the 198:277 aspect:
        // on 1080 px, width 216 and height ceil(302.18) = 303.
        int cardWidth = (int) Math.ceil((float) getContext().getResources().getDisplayMetrics().widthPixels / 5f);
        int cardHeight = (int) Math.ceil((float) cardWidth / 198f * 277f);

        double maxHeight = getContext().getResources().getDisplayMetrics().heightPixels / 6f;
        // Capped at a sixth of the screen height: on a 1080 by 1600 screen, 303 exceeds
        // ceil(266.67) = 267, so height becomes 267 and width ceil(190.85) = 191.
        if (cardHeight > (int) Math.ceil(maxHeight)) {
            // Constrained by height, adjust width
            cardHeight = (int) Math.ceil(maxHeight);
            cardWidth = (int) Math.ceil((float) cardHeight / 277f * 198f);
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = cardHeight;
        layoutParams.width = cardWidth;
        // Set back so the parent picks up the changed size.
        view.setLayoutParams(layoutParams);
        topCard = findViewById(R.id.top_card);
        rightCard = findViewById(R.id.right_card);
        leftCard = findViewById(R.id.left_card);
        bottomCard = findViewById(R.id.bottom_card);
        decreaseButton = findViewById(R.id.decrease_button);
        increaseButton = findViewById(R.id.increase_button);
        bidButton = findViewById(R.id.bid_button);
    }

    public void setTheme(Theme theme) {
        topCard.setTheme(theme);
        rightCard.setTheme(theme);
        leftCard.setTheme(theme);
        bottomCard.setTheme(theme);

        // Each button gets its own mutated drawable, so the tint of one does not leak to the
        // others through shared drawable state.
        Drawable bg = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.button_bg_rounded_corner_solid).mutate());
        // Buttons are inverted against the cards: the background takes the text colour and the
        // icons below take the background colour.
        DrawableCompat.setTint(bg, theme.getTextColor());
        decreaseButton.setBackground(bg);
        bg = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.button_bg_rounded_corner_solid).mutate()).mutate();
        DrawableCompat.setTint(bg, theme.getTextColor());
        increaseButton.setBackground(bg);
        bg = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.button_bg_rounded_corner_solid).mutate()).mutate();
        DrawableCompat.setTint(bg, theme.getTextColor());
        bidButton.setBackground(bg);

        Drawable icon = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_remove_24).mutate());
        DrawableCompat.setTint(icon, theme.getBackgroundColor());
        decreaseButton.setImageDrawable(icon);
        icon = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_add_24).mutate());
        DrawableCompat.setTint(icon, theme.getBackgroundColor());
        increaseButton.setImageDrawable(icon);
        icon = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_black_24dp).mutate());
        DrawableCompat.setTint(icon, theme.getBackgroundColor());
        bidButton.setImageDrawable(icon);
    }

    /**
     * Maps a seat direction to its card; any other value yields null.
     */
    private BidCardView getBidCard(BoardView.PlayerDirection direction) {
        switch (direction) {
            case up:
                return topCard;
            case right:
                return rightCard;
            case down:
                return bottomCard;
            case left:
                return leftCard;
            default:
                return null;
        }
    }

    public void showBid(final int bid, BoardView.PlayerDirection direction) {
        // This card needs to show a bid
        BidCardView bidCard = getBidCard(direction);
        // Made visible before the flip, since a card may have been hidden before its first bid.
        bidCard.setVisibility(View.VISIBLE);

        // 95 is the pass option
        if (bid == 95) {
            bidCard.setTitleAnimated(getContext().getString(R.string.bid_pass));
        } else {
            // Any other bid shows as a number formatted by LanguageManager; setTitleAnimated skips
            // the flip when the text is unchanged.
            bidCard.setTitleAnimated(LanguageManager.getNumber(getContext(), bid));
        }
    }

    public void showControls() {
        this.increaseButton.setVisibility(VISIBLE);
        this.decreaseButton.setVisibility(VISIBLE);
        this.bidButton.setVisibility(VISIBLE);
    }

    public void hideControls() {
        // GONE, not INVISIBLE, so the buttons also give up their layout space.
        this.increaseButton.setVisibility(GONE);
        this.decreaseButton.setVisibility(GONE);
        this.bidButton.setVisibility(GONE);
    }
}
