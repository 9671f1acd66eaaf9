/*
 * Shows a vertical panel where the player picks a trump. It has a prompt, a row of four suit
 * icons, a row of three special-trump icons and a caption row under those three. Clicking an icon
 * hides and disables it, then passes that icon's Trump to the registered listener. The seven icons
 * sit in the buttons array in a fixed slot order that setCardFrontStyle and getButton both index
 * into. The constructor applies the current Theme and CardFrontStyle, and setTheme and
 * setCardFrontStyle can restyle the existing views later without rebuilding them.
 */
package com.torretor.cards.presentation.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.torretor.cards.R;
import com.torretor.cards.model.card.Suit;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.shop.CardFrontStyle;
import com.torretor.cards.model.shop.Theme;

public class TrumpSelectorView extends LinearLayout {
    /**
     * Fixed slot order: 0 Spade, 1 Hearts, 2 Club, 3 Diamond, 4 Saras, 5 Naras, 6 ANaras;
     * getButton and setCardFrontStyle rely on these positions.
     */
    ImageView[] buttons = new ImageView[7];
    /**
     * One caption per special-trump icon, in the same order as buttons 4 to 6.
     */
    TextView[] captions = new TextView[3];
    TextView textView;
    BorderedDrawable backgroundDrawable;
    // Listener
    OnTrumpSelectorListener onTrumpSelectorListener;

    interface OnTrumpSelectorListener {
        void trumpSelect(Trump trump);
    }

    /**
     * Must be set before the first icon click, because the click handler calls the listener
     * directly.
     */
    public void setOnTrumpSelectorListener(OnTrumpSelectorListener onTrumpSelectorListener) {
        this.onTrumpSelectorListener = onTrumpSelectorListener;
    }

    public TrumpSelectorView(Context context) {
        super(context);

        setOrientation(VERTICAL);
        // w is the shorter screen side in pixels, so sizing does not change with orientation; e.g.
        // w=1080 gives borderWidth max(1,4)=4, borderRadius min(30,30)=30 and margin 54.
        int w = Math.min(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels);
        int buttonW = TrumpSelectorView.dpToPx(40);

        int borderWidth = Math.max(1, w / 250);
        int borderRadius = Math.min(30, w / 35);
        int margin = w / 20;
        // This translucent white is only the starting fill, because setTheme at the end of the
        // constructor replaces the background color.
        backgroundDrawable = new BorderedDrawable(0x55FFFFFF, borderRadius, Color.BLACK, borderWidth);
        setBackground(backgroundDrawable.getDrawable());
        // Clamped to 16..20 and applied as sp by setTextSize; e.g. w=1080 gives 1080/50=21, which
        // is capped to 20.
        int textSize = Math.min(20, Math.max(16, w / 50));

        float dpiCorrection = TrumpSelectorView.dpToPx(10);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);

        textView = new TextView(getContext());
        textView.setText(R.string.message_choose_hokm);
        textView.setTextSize(textSize);
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.BLACK);
        addView(textView);

        LayoutParams suitRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 10dp top margin separates the suit row from the prompt, with no bottom margin so the
        // special row sits right below.
        suitRowParams.setMargins(margin, (int) dpiCorrection, margin, 0);
        LinearLayout suitRow = new LinearLayout(getContext());
        suitRow.setLayoutParams(suitRowParams);
        addView(suitRow);

        CardFrontStyle cardFrontStyle = CardFrontStyle.get();
        buttons[0] = createImageButton(Suit.Spade.resourceId(cardFrontStyle), new Trump(Suit.Spade), buttonW);
        buttons[1] = createImageButton(Suit.Hearts.resourceId(cardFrontStyle), new Trump(Suit.Hearts), buttonW);
        buttons[2] = createImageButton(Suit.Club.resourceId(cardFrontStyle), new Trump(Suit.Club), buttonW);
        buttons[3] = createImageButton(Suit.Diamond.resourceId(cardFrontStyle), new Trump(Suit.Diamond), buttonW);
        for (int i = 0; i < 4; i++) {
            suitRow.addView(buttons[i]);
        }

        LayoutParams specialRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Indents the three-icon row by half a button plus one and a half margins; e.g.
        // buttonW=120px and margin=54 give 60+54+27=141px. The caption row reuses the same offset
        // so it lines up with these icons.
        int offset = buttonW / 2 + margin + margin / 2;
        specialRowParams.setMargins(offset, 0, margin, 0);
        LinearLayout specialRow = new LinearLayout(getContext());
        specialRow.setLayoutParams(specialRowParams);
        addView(specialRow);

        buttons[4] = createImageButton(new Trump(Trump.Type.Saras).resourceId(cardFrontStyle), new Trump(Trump.Type.Saras), buttonW);
        buttons[5] = createImageButton(new Trump(Trump.Type.Naras).resourceId(cardFrontStyle), new Trump(Trump.Type.Naras), buttonW);
        buttons[6] = createImageButton(new Trump(Trump.Type.ANaras).resourceId(cardFrontStyle), new Trump(Trump.Type.ANaras), buttonW);
        for (int i = 4; i < 7; i++) {
            specialRow.addView(buttons[i]);
        }

        LayoutParams captionRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        captionRowParams.setMargins(offset, 0, margin, (int) dpiCorrection);
        LinearLayout captionRow = new LinearLayout(getContext());
        captionRow.setLayoutParams(captionRowParams);
        addView(captionRow);

        // Each caption is buttonW plus 20dp wide, which equals an icon plus its 10dp left and
        // right margins, so each caption stays centered under its icon.
        captions[0] = createTextView(R.string.trump_saras, buttonW);
        captions[1] = createTextView(R.string.trump_naras, buttonW);
        captions[2] = createTextView(R.string.trump_anaras, buttonW);
        for (TextView textView : captions)
            captionRow.addView(textView);

        // Runs last because setTheme walks every button and caption and needs all of them created.
        setTheme(Theme.get());
    }

    /**
     * Builds one square icon of size by size pixels with 10dp side margins; the click handler
     * captures t, so each icon always reports the same Trump.
     */
    private ImageView createImageButton(int imgId, Trump t, int size) {
        ImageView imageButton = new ImageView(getContext());

        imageButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), imgId));

        LayoutParams params = new LayoutParams(
                size,
                size
        );
        int m = dpToPx(10);
        params.setMargins(m, 0, m, 0);
        imageButton.setLayoutParams(params);
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageButton.setAdjustViewBounds(true);
        imageButton.setOnClickListener(v -> {
            // The icon stays hidden and disabled after it is picked; nothing in this class shows
            // it again, so other code must restore it through getButton.
            imageButton.setVisibility(INVISIBLE);
            imageButton.setEnabled(false);
            onTrumpSelectorListener.trumpSelect(t);
        });
        return imageButton;
    }

    private TextView createTextView(int id, int w) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(10f);
        textView.setText(id);
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        int m = dpToPx(10);
        LayoutParams params = new LayoutParams(
                w + m * 2,
                LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Tints every icon and caption, as well as the prompt, with the theme's text color, and fills
     * the panel background with the theme's background color.
     */
    public void setTheme(Theme theme) {
        backgroundDrawable.setBackgroundColor(theme.getBackgroundColor());
        textView.setTextColor(theme.getTextColor());
        for (ImageView iv : buttons)
            iv.setColorFilter(theme.getTextColor());
        for (TextView textView : captions)
            textView.setTextColor(theme.getTextColor());
    }

    /**
     * Reloads the drawables in the same slot order used by the constructor, so each view keeps its
     * click handler and its Trump.
     */
    public void setCardFrontStyle(CardFrontStyle cardFrontStyle) {
        buttons[0].setImageDrawable(AppCompatResources.getDrawable(getContext(), new Trump(Suit.Spade).resourceId(cardFrontStyle)));
        buttons[1].setImageDrawable(AppCompatResources.getDrawable(getContext(), new Trump(Suit.Hearts).resourceId(cardFrontStyle)));
        buttons[2].setImageDrawable(AppCompatResources.getDrawable(getContext(), new Trump(Suit.Club).resourceId(cardFrontStyle)));
        buttons[3].setImageDrawable(AppCompatResources.getDrawable(getContext(), new Trump(Suit.Diamond).resourceId(cardFrontStyle)));
        buttons[4].setImageDrawable(AppCompatResources.getDrawable(getContext(), new Trump(Trump.Type.Saras).resourceId(cardFrontStyle)));
        buttons[5].setImageDrawable(AppCompatResources.getDrawable(getContext(), new Trump(Trump.Type.Naras).resourceId(cardFrontStyle)));
        buttons[6].setImageDrawable(AppCompatResources.getDrawable(getContext(), new Trump(Trump.Type.ANaras).resourceId(cardFrontStyle)));
    }

    /**
     * Uses the system display density rather than the view's own context and truncates the result;
     * e.g. density 2.75 turns 40dp into 110px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Maps a Trump to its icon slot by type, then by suit for Normal trumps; returns null for any
     * type or suit not listed.
     */
    public ImageView getButton(Trump trump) {
        switch (trump.type) {
            case Normal:
                switch (trump.suit) {
                    case Spade:
                        return buttons[0];
                    case Hearts:
                        return buttons[1];
                    case Club:
                        return buttons[2];
                    case Diamond:
                        return buttons[3];
                    default:
                        return null;
                }
            case Saras:
                return buttons[4];
            case Naras:
                return buttons[5];
            case ANaras:
                return buttons[6];
            default:
                return null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        System.out.println("TrumpSelector detached from window");
    }
}
