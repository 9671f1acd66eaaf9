/*
 * Draws a score bar as the view's own background: a horizontal band split at its centre, with the
 * upper part filled outward from the middle for each side's score on a seven-slot scale, the lower
 * part filled for game scores on a gameMaxScore-slot scale, and a circle in the middle showing the
 * trump image. The view holds the scores, trump and card style, and each setter stores only a
 * changed value, asks the inner ScoreDrawable to rebuild, then posts an invalidate. ScoreDrawable
 * reads the outer view's fields and size directly and builds all geometry in updateScores, so its
 * paths exist only after setBounds or updateScores has run.
 */
package com.torretor.cards.presentation.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.torretor.cards.R;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.shop.CardFrontStyle;
import com.torretor.cards.model.shop.Theme;

public class ScoreViewFill extends View {
    private ScoreDrawable drawable;
    private Trump trump;
    private CardFrontStyle style;

    /**
     * Divisor for the game-slot width and the number of game tick lines drawn on each side.
     */
    private int gameMaxScore = 3;
    /**
     * Left and right scores fill slots on a fixed seven-slot scale; the band ends at slot seven,
     * so a larger value puts fill and ticks past its ends.
     */
    private int leftScore;
    private int rightScore;
    private int leftGameScore;
    private int rightGameScore;

    public ScoreViewFill(Context context) {
        super(context);
        init();
    }

    public ScoreViewFill(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Game scores start at left 2, right 1 before any setter runs. The style is assigned before
     * the drawable exists so updateTrump always has one, and the drawable is created before
     * setTheme and setCardStyle because both use it.
     */
    private void init() {
        rightGameScore = 1;
        leftGameScore = 2;
        style = CardFrontStyle.get();
        drawable = new ScoreDrawable(Color.WHITE, Color.BLACK, dpToPx(2),
                Color.WHITE, 0xDDAA5522, 0xDD44AA66, R.drawable.nosuit);
        setBackground(drawable);
        setTheme(Theme.get());
        setCardStyle(CardFrontStyle.get());
    }

    /**
     * Both trump and style changes land here because the image resource depends on both; a null
     * trump shows the no-suit image.
     */
    private void updateTrump() {
        if (trump == null) {
            drawable.setImage(R.drawable.nosuit);
        } else {
            drawable.setImage(trump.resourceId(style));
        }
        postInvalidate();
    }

    public Trump getTrump() {
        return trump;
    }

    public void setTrump(Trump trump) {
        // If no trump is set yet, any argument passes, so setting null again still reloads the
        // no-suit image; a non-null current trump compared with null is unequal and is cleared.
        if (this.trump == null || !this.trump.equals(trump)) {
            this.trump = trump;
            updateTrump();
        }
    }

    public void setCardStyle(CardFrontStyle style) {
        // Styles are compared by id, so a different object with the same id changes nothing; the
        // argument must be non-null because its id is read.
        if (this.style == null || !this.style.getId().equals(style.getId())) {
            this.style = style;
            updateTrump();
        }
    }

    public void setTheme(Theme currentTheme) {
        drawable.setBackgroundColor(currentTheme.getBackgroundColor());
        drawable.setBorderColor(currentTheme.getTextColor());
        // Multiplying by white keeps each channel and adding the text colour lifts it, clamped per
        // channel, so black image pixels become the text colour and white ones stay white.
        LightingColorFilter colorFilter = new LightingColorFilter(Color.WHITE, currentTheme.getTextColor());
        drawable.setColorFilter(colorFilter);
        postInvalidate();
    }

    public void setRightExtraScore(int rightExtraScore) {
    }

    public void setLeftExtraScore(int leftExtraScore) {
    }

    public void setGameMaxScore(int maxGameScore) {
        if (gameMaxScore != maxGameScore) {
            gameMaxScore = maxGameScore;
            // updateScores measures the view's current size; before layout that size is zero, and
            // setBounds rebuilds the geometry from the real bounds later.
            drawable.updateScores();
            postInvalidate();
        }
    }

    public void setRightGoal(int rightGoal) {
    }

    public void setRightScore(int aRightScore) {
        if (rightScore != aRightScore) {
            rightScore = aRightScore;
            drawable.updateScores();
            postInvalidate();
        }
    }

    public void setGameScores(int aLeftGameScore, int aRightGameScore) {
        if (rightGameScore != aRightGameScore || leftGameScore != aLeftGameScore) {
            rightGameScore = aRightGameScore;
            leftGameScore = aLeftGameScore;
            drawable.updateScores();
            postInvalidate();
        }
    }

    public void setLeftScore(int aLeftScore) {
        if (leftScore != aLeftScore) {
            leftScore = aLeftScore;
            drawable.updateScores();
            postInvalidate();
        }
    }

    public void setLeftGoal(int leftGoal) {
    }

    /**
     * Truncates toward zero, e.g. 2 dp at density 2.75 gives 5.5 and returns 5.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Background drawable that turns the outer view's scores into paths and draws them with a
     * trump image centred on top.
     */
    class ScoreDrawable extends Drawable {
        private final Paint backgroundPaint;
        private final Paint borderPaint;
        private final Paint imagePaint;
        private final Paint leftBgPaint;
        private final Paint rightBgPaint;
        private RectF backgroundRect;
        private Path borderPath;
        private Rect imageBounds;
        private Bitmap bitmap;
        /**
         * Fallback image used only when the resource cannot be decoded to a bitmap; setImage keeps
         * exactly one of bitmap and drawable in use.
         */
        private Drawable drawable;
        private Path rightScorePath;
        private Path leftScorePath;
        private Path leftGameScorePath;
        private Path rightGameScorePath;

        ScoreDrawable(@ColorInt int backgroundColor, @ColorInt int borderColor, float
                strokeWidth, @ColorInt int imageColor, @ColorInt int leftBgColor, @ColorInt int
                              rightBgColor, @DrawableRes int drawableResource) {
            bitmap = BitmapFactory.decodeResource(getResources(), drawableResource);

            backgroundPaint = new Paint();
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStyle(Paint.Style.FILL);

            borderPaint = new Paint();
            borderPaint.setColor(borderColor);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(strokeWidth);
            borderPaint.setStyle(Paint.Style.STROKE);

            imagePaint = new Paint();
            imagePaint.setAntiAlias(true);
            imagePaint.setStyle(Paint.Style.FILL);

            leftBgPaint = new Paint();
            leftBgPaint.setColor(leftBgColor);
            leftBgPaint.setAntiAlias(true);
            leftBgPaint.setStyle(Paint.Style.FILL);

            rightBgPaint = new Paint();
            rightBgPaint.setColor(rightBgColor);
            rightBgPaint.setAntiAlias(true);
            rightBgPaint.setStyle(Paint.Style.FILL);
        }

        /**
         * Order matters: fills paint over the background, the border over the fills, then the
         * circle and image over the middle, hiding the part of each fill between the centre and
         * the first slot.
         */
        @Override
        public void draw(@NonNull Canvas canvas) {

            canvas.drawRect(backgroundRect, backgroundPaint);
            canvas.drawPath(leftScorePath, leftBgPaint);
            canvas.drawPath(rightScorePath, rightBgPaint);
            canvas.drawPath(leftGameScorePath, leftBgPaint);
            canvas.drawPath(rightGameScorePath, rightBgPaint);
            canvas.drawPath(borderPath, borderPaint);

            // The radius is half the image square's side, i.e. half the bounds height.
            canvas.drawCircle(getBounds().width() / 2f, getBounds().height() / 2f, imageBounds.width() / 2f, backgroundPaint);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, imageBounds, imagePaint);
            } else {
                drawable.setBounds(imageBounds);
                drawable.draw(canvas);
            }
        }

        /**
         * Rebuilds every path from the given band. With a band from 24 to 76, the score/game
         * divider sits at 24 + 52 * 0.7 = 60.4; leftX and rightX are the ends of the seven-slot
         * scale.
         */
        private void updateScores(RectF backgroundRect) {
            float verticalSplit = 0.7f;
            float verticalPos = backgroundRect.top + (backgroundRect.bottom - backgroundRect.top) * verticalSplit;
            float leftX = getLeftScoreX(backgroundRect, 7);
            float rightX = getRightScoreX(backgroundRect, 7);
            // The stored background is rebuilt from the view size, then narrowed to the seven-slot
            // ends so it matches the border.
            this.backgroundRect = getBackgroundRect(getWidth(), getHeight());
            this.backgroundRect.left = leftX;
            this.backgroundRect.right = rightX;
            // Draws the band's top and bottom edges, the divider, and both end caps, the caps and
            // edges extended by 1 dp so corners meet under the stroke.
            borderPath = new Path();
            borderPath.moveTo(leftX - dpToPx(1), backgroundRect.top);
            borderPath.lineTo(rightX + dpToPx(1), backgroundRect.top);
            borderPath.moveTo(leftX - dpToPx(1), backgroundRect.bottom);
            borderPath.lineTo(rightX + dpToPx(1), backgroundRect.bottom);
            borderPath.moveTo(leftX, verticalPos);
            borderPath.lineTo(rightX, verticalPos);
            borderPath.moveTo(rightX - dpToPx(1), backgroundRect.top - dpToPx(1));
            borderPath.lineTo(rightX - dpToPx(1), backgroundRect.bottom + dpToPx(1));
            borderPath.moveTo(leftX + dpToPx(1), backgroundRect.top - dpToPx(1));
            borderPath.lineTo(leftX + dpToPx(1), backgroundRect.bottom + dpToPx(1));
            // Score ticks are drawn only up to the current score, while the loops below draw a
            // tick at every game slot whatever the game score.
            for (int i = 0; i < ScoreViewFill.this.rightScore; i++) {
                float x = getRightScoreX(backgroundRect, i + 1);
                borderPath.moveTo(x, backgroundRect.top);
                borderPath.lineTo(x, verticalPos);
            }
            for (int i = 0; i < ScoreViewFill.this.gameMaxScore; i++) {
                float x = getRightGameScoreX(backgroundRect, i + 1);
                borderPath.moveTo(x, verticalPos);
                borderPath.lineTo(x, backgroundRect.bottom);
            }
            for (int i = 0; i < ScoreViewFill.this.leftScore; i++) {
                float x = getLeftScoreX(backgroundRect, i + 1);
                borderPath.moveTo(x, backgroundRect.top);
                borderPath.lineTo(x, verticalPos);
            }
            for (int i = 0; i < ScoreViewFill.this.gameMaxScore; i++) {
                float x = getLeftGameScoreX(backgroundRect, i + 1);
                borderPath.moveTo(x, verticalPos);
                borderPath.lineTo(x, backgroundRect.bottom);
            }
            // Each fill runs from the centre to the slot of the current value; a value of zero
            // returns the centre, giving a zero-width, invisible rectangle.
            rightX = getRightScoreX(backgroundRect, ScoreViewFill.this.rightScore);
            rightScorePath = new Path();
            rightScorePath.addRect(backgroundRect.left + backgroundRect.width() / 2,
                    backgroundRect.top,
                    rightX,
                    verticalPos,
                    Path.Direction.CW);
            leftX = getLeftScoreX(backgroundRect, ScoreViewFill.this.leftScore);
            leftScorePath = new Path();
            leftScorePath.addRect(leftX,
                    backgroundRect.top,
                    backgroundRect.left + backgroundRect.width() / 2,
                    verticalPos,
                    Path.Direction.CW);
            rightX = getRightGameScoreX(backgroundRect, ScoreViewFill.this.rightGameScore);
            rightGameScorePath = new Path();
            rightGameScorePath.addRect(backgroundRect.left + backgroundRect.width() / 2,
                    verticalPos,
                    rightX,
                    backgroundRect.bottom,
                    Path.Direction.CW);
            leftX = getLeftGameScoreX(backgroundRect, ScoreViewFill.this.leftGameScore);
            leftGameScorePath = new Path();
            leftGameScorePath.addRect(leftX,
                    verticalPos,
                    backgroundRect.left + backgroundRect.width() / 2,
                    backgroundRect.bottom,
                    Path.Direction.CW);
        }

        /**
         * Geometry comes from the new bounds' size here, whereas the no-argument updateScores uses
         * the view's width and height.
         */
        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            int width = right - left;
            int height = bottom - top;
            RectF backgroundRect = getBackgroundRect(width, height);
            updateScores(backgroundRect);

            // square image area centred horizontally, full height
            left = (width - height) / 2;
            right = (width + height) / 2;
            // With width 400 and height 100 this gives 150 to 250, a 100-pixel square centred on
            // the band.
            imageBounds = new Rect(left, 0, right, height);
        }

        void updateScores() {
            updateScores(getBackgroundRect(getWidth(), getHeight()));
        }

        /**
         * Keeps the middle 60% of the height, inset 4 px more at top and bottom: height 100 gives
         * top 20 + 4 = 24 and bottom 100 - 4 - 20 = 76, spanning the full width.
         */
        private RectF getBackgroundRect(float width, float height) {
            float topOffset = 4;
            float bottomOffset = 4;
            float topBottomSplit = (height - 0.6f * height) / 2;
            return new RectF(0, topBottomSplit + topOffset, width, height - bottomOffset - topBottomSplit);
        }

        /**
         * Room on one side outside the central square, e.g. width 400 and view height 100 give 200
         * - 50 = 150.
         */
        private float getScoreWidth(RectF rect) {
            return rect.width() / 2 - getHeight() / 2f;
        }

        /**
         * Slot positions start at the edge of the central square, not the centre; with the 400 by
         * 100 example each of the seven slots is 150 / 7 ≈ 21.4, so slot 3 ends at 200 + 50 + 64.3
         * ≈ 314.3 and slot 7 at 400.
         */
        private float getRightScoreX(RectF rect, int position) {
            float globalPos = rect.left + rect.width() / 2f;
            float scoreWidth = getScoreWidth(rect) / 7;
            if (position == 0)
                return globalPos;
            return globalPos + getHeight() / 2f + scoreWidth * position;
        }

        /**
         * Mirror of the right-side formula, stepping left from the central square.
         */
        private float getLeftScoreX(RectF rect, int position) {
            float globalPos = rect.left + rect.width() / 2f;
            float scoreWidth = getScoreWidth(rect) / 7;
            if (position == 0)
                return globalPos;
            return globalPos - getHeight() / 2f - scoreWidth * position;
        }

        /**
         * Same layout with gameMaxScore slots: a maximum of 3 in the 400 by 100 example makes each
         * slot 50, so game slot 3 reaches 400, the same end as score slot 7.
         */
        private float getRightGameScoreX(RectF rect, int position) {
            float globalPos = rect.left + rect.width() / 2f;
            float scoreWidth = getScoreWidth(rect) / gameMaxScore;
            if (position == 0)
                return globalPos;
            return globalPos + getHeight() / 2f + scoreWidth * position;
        }

        private float getLeftGameScoreX(RectF rect, int position) {
            float globalPos = rect.left + rect.width() / 2f;
            float scoreWidth = getScoreWidth(rect) / gameMaxScore;
            if (position == 0)
                return globalPos;
            return globalPos - getHeight() / 2f - scoreWidth * position;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        /**
         * The filter reaches the bitmap through its paint and the fallback drawable directly;
         * setImage copies it onto any drawable it loads later.
         */
        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            imagePaint.setColorFilter(colorFilter);
            if (drawable != null)
                drawable.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Areas above and below the band are left undrawn, so the result is not opaque.
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * BitmapFactory returns null for resources it cannot decode as a bitmap, such as vector
         * drawables, which are then loaded as a Drawable and given the current filter.
         */
        void setImage(int resourceId) {
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            if (bitmap == null) {
                drawable = ContextCompat.getDrawable(getContext(), resourceId);
                if (imagePaint != null && imagePaint.getColorFilter() != null) {
                    drawable.setColorFilter(imagePaint.getColorFilter());
                }
            } else {
                drawable = null;
            }
            postInvalidate();
        }

        void setBackgroundColor(@ColorInt int color) {
            // This paint also fills the central circle behind the image; no invalidate happens
            // here, so callers such as setTheme post one.
            backgroundPaint.setColor(color);
        }

        void setBorderColor(@ColorInt int color) {
            borderPaint.setColor(color);
        }
    }
}
