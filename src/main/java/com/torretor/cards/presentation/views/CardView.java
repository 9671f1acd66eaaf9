/*
 * Shows one playing card as the view's background, switching between a face drawable and a back
 * drawable and flipping between them with a two-stage rotation. Face art comes from a drawable
 * resource found by reflection from the front style's id and the card's text. For bitmaps, a face
 * drawable class is instead picked by the style id and rendered onto a canvas, and saved bitmaps
 * go to app-private files. Dragging is a touch listener that moves the view by translation and
 * reports start and end to a listener. Every constructor and setCard call setCardStyle with the
 * globally selected styles at that moment.
 */
package com.torretor.cards.presentation.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.torretor.cards.R;
import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Suit;
import com.torretor.cards.model.shop.CardBackStyle;
import com.torretor.cards.model.shop.CardFrontStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class CardView extends View {
    public Card card;
    private Drawable frontDrawable;
    private Drawable backDrawable;
    /**
     * Faced up by default; updateDrawable reads this to choose which drawable becomes the
     * background.
     */
    private boolean facedUp = true;

    public CardView(Context context, Card card, boolean facedUp) {
        super(context);
        this.card = card;
        this.facedUp = facedUp;
        // Loads both drawables for the current global styles and shows the side named by facedUp,
        // which must be assigned first.
        setCardStyle(CardBackStyle.get(), CardFrontStyle.get());
    }

    public CardView(Context context) {
        // Falls back to Card(1, Suit.Club) shown face up.
        this(context, new Card(1, Suit.Club), true);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        card = new Card(1, Suit.Club);
        facedUp = true;
        setCardStyle(CardBackStyle.get(), CardFrontStyle.get());
    }

    public void setCard(Card card) {
        this.card = card;
        // Reloads from the global styles rather than any style last passed to setCardStyle,
        // because the face drawable depends on the card.
        setCardStyle(CardBackStyle.get(), CardFrontStyle.get());
    }

    public boolean isFacedUp() {
        return facedUp;
    }

    public void setHighlighted(boolean on) {
        // LightingColorFilter multiplies each colour channel by 0xe0/0xff and adds nothing, so a
        // white 255 channel becomes 224. Only the front drawable is filtered, so a face-down card
        // looks unchanged.
        if (on) {
            LightingColorFilter colorFilter = new LightingColorFilter(0xffe0e0e0, 0x00000000);
            frontDrawable.setColorFilter(colorFilter);

        } else {
            frontDrawable.setColorFilter(null);
        }
    }

    public void setFacedUp(boolean facedUp, boolean animated) {
        // Returns early when the side is unchanged, so no flip animation starts for a no-op.
        if (this.facedUp == facedUp) return;
        // The new side is stored before drawing or animating, because updateDrawable, also run at
        // the midpoint of flip, reads it.
        this.facedUp = facedUp;
        if (!animated) {
            updateDrawable();
        } else {
            flip();
        }
    }

    private void updateDrawable() {
        if (isFacedUp()) {
            this.setBackground(frontDrawable);
        } else {
            this.setBackground(backDrawable);
        }
    }

    /**
     * Does not change facedUp itself; it only animates and redraws whichever side facedUp already
     * names.
     */
    public void flip() {
        ObjectAnimator revealAnimation = ObjectAnimator.ofFloat(this, "rotationY", -90f, 0f);
        revealAnimation.setDuration(150);
        revealAnimation.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator hideAnimation = ObjectAnimator.ofFloat(this, "rotationY", 0f, 90f);
        hideAnimation.setDuration(150);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        // When the hide half ends, the card is edge-on at 90 degrees, so the background is swapped
        // unseen. The reveal half then turns from -90 back to 0, for 300 ms in total.
        hideAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateDrawable();
                revealAnimation.start();
            }
        });
        hideAnimation.start();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        CardView other = (CardView) o;
        // Two views are equal when their cards are equal, whatever their side or style.
        return card.equals(other.card);
    }

    /**
     * Offset from the finger's raw position to the view's translation, set on ACTION_DOWN.
     * Translation there is raw minus half the size, so dX is minus half the width: -50 for a 100
     * px wide card, which keeps the finger at the card's centre while moving.
     */
    float dX;
    float dY;

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCardStyle(CardBackStyle cardBackStyle, CardFrontStyle cardFrontStyle) {
        frontDrawable = getCardFaceDrawable(card, cardFrontStyle, getContext());
        backDrawable = ContextCompat.getDrawable(getContext(), cardBackStyle.getResourceId());

        updateDrawable();
    }

    public void startDrag(CardViewDragListener cardViewDragListener) {
        this.dragListener = cardViewDragListener;

        // Replaces any touch listener already set; stopDrag removes it again.
        this.setOnTouchListener((View view, MotionEvent motionEvent) -> {
            performClick();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cardViewDragListener.startedDragging(this);
                    view.setTranslationX(motionEvent.getRawX() - this.getWidth() / 2f);
                    view.setTranslationY(motionEvent.getRawY() - this.getHeight() / 2f);
                    view.setRotation(0f);
                    dX = view.getTranslationX() - motionEvent.getRawX();
                    dY = view.getTranslationY() - motionEvent.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setTranslationX(motionEvent.getRawX() + dX);
                    view.setTranslationY(motionEvent.getRawY() + dY);
                    return true;
                // Up and cancel notify the listener and then fall through to default, so they
                // return false.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cardViewDragListener.completedDragging(this);
                default:
                    return false;
            }
        });
    }

    public void stopDrag() {
        this.dragListener = null;
        this.setOnTouchListener(null);
    }

    /**
     * Set by startDrag and cleared by stopDrag.
     */
    private CardViewDragListener dragListener;

    public interface CardViewDragListener {
        void startedDragging(CardView cardView);

        void completedDragging(CardView cardView);
    }

    public static Drawable getCardFaceDrawable(Card card, CardFrontStyle cardFrontStyle, Context context) {
        // The resource name is the lower-cased style id, an underscore and the lower-cased card
        // text; the same key plus .png names saved image files.
        int resId = getResId(cardFrontStyle.getId().toLowerCase() + "_" + card.toString().toLowerCase(), R.drawable.class);

        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (Exception e) {
            return ContextCompat.getDrawable(context, R.drawable.theme1cb);
        }
    }

    /**
     * Finds a drawable id by its field name using reflection. For a missing name it returns
     * 0, so the caller's lookup fails and falls back to its fixed face drawable.
     */
    private static int getResId(String resName, Class<?> resClass) {
        try {
            Field idField = resClass.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap getBitmapForCard(int width, int height, Card card, CardFrontStyle cardFrontStyle, Context context) {
        Drawable drawable;
        // The style id must match one of these four exactly, case included; any other id yields
        // null, which saveBitmap reports as false.
        switch (cardFrontStyle.getId()) {
            case "Light":
                drawable = new LightCardFaceDrawable(card).getDrawable();
                break;
            case "Dark":
                drawable = new DarkCardFaceDrawable(card).getDrawable();
                break;
            case "Math":
                drawable = new MathCardFaceDrawable(card).getDrawable();
                break;
            case "Modern":
                drawable = new LightModernCardFaceDrawable(card).getDrawable();
                break;
            default:
                return null;
        }

        // ARGB_8888 uses four bytes per pixel, so a 200 by 280 card allocates 224,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static String getImageFileName(Card card, CardFrontStyle cardFrontStyle) {
        return cardFrontStyle.getId().toLowerCase() + "_" + card.toString().toLowerCase() + ".png";
    }

    public static boolean saveBitmap(int width, int height, String relativePath, Card card, CardFrontStyle cardFrontStyle, Context context) {
        Bitmap bitmap = getBitmapForCard(width, height, card, cardFrontStyle, context);
        if (bitmap == null) return false;

        try {
            // Files go to relativePath under the app's files directory. The result of mkdirs is
            // not checked; a failure surfaces only if opening the stream throws.
            File directory = new File(context.getFilesDir(), relativePath);
            directory.mkdirs();

            FileOutputStream os = new FileOutputStream(new File(directory, getImageFileName(card, cardFrontStyle)));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch (Exception e) {
            // An exception from creating, writing or closing the file makes the method return
            // false.
            return false;
        }
        return true;
    }

    public static Bitmap loadBitmap(Card card, CardFrontStyle cardFrontStyle, Context context) {
        try {
            // Looks the file up directly in the app's files directory by the same file name, with
            // no subdirectory.
            File path = context.getFileStreamPath(getImageFileName(card, cardFrontStyle));
            try (FileInputStream stream = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            // A missing or unreadable file gives null; decodeStream also returns null for data it
            // cannot decode.
            return null;
        }
    }
}
