/*
 * Draws a horizontal score bar as the view's own background, with the trump suit image in a circle
 * at the centre, one text label at each outer end, and on each side an upper band of points and a
 * lower band of games won that fill outward from the middle. The outer view holds the scores,
 * labels, trump and card style. Each setter compares the new value with the stored one and, only
 * on a change, has the inner drawable rebuild its paths and then posts a redraw. The drawable
 * reads the view's fields and size directly, and builds its paths in setBounds or updateScores,
 * which draw expects to have run.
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.torretor.cards.R;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.shop.CardFrontStyle;
import com.torretor.cards.model.shop.Theme;

public class ScoreViewOld extends View {

    private int leftScore;
    private int rightScore;
    /**
     * Starting values, shown until setGameMaxScore or setGameScores replaces them: three games in
     * the lower band, two filled on the left and one on the right.
     */
    private int gameMaxScore = 3;
    private int rightGameScore = 1;
    private int leftGameScore = 2;
    private String rightText;
    private String leftText;
    private ScoreDrawable drawable;
    private Trump trump;
    private CardFrontStyle style;


    public ScoreViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScoreViewOld(Context context) {
        super(context);
        init();
    }

    /**
     * The drawable must exist before setTheme and setCardStyle, because both write to it. style is
     * assigned first, so setCardStyle only rebuilds the image if the style it fetches has a
     * different id.
     */
    private void init() {
        rightText = getResources().getString(R.string.game_score_us);
        leftText = getResources().getString(R.string.game_score_them);
        style = CardFrontStyle.get();
        // The 2 dp border width is converted to whole pixels, and nosuit is the image shown while
        // no trump is set.
        drawable = new ScoreDrawable(Color.WHITE, Color.BLACK, dpToPx(2), Color.WHITE, 0xDDAA5522, 0xDD44AA66, R.drawable.nosuit);
        setBackground(drawable);
        setTheme(Theme.get());
        setCardStyle(CardFrontStyle.get());
    }

    /**
     * The image resource depends on both the trump and the style, so this runs whenever either one
     * changes.
     */
    private void updateTrump() {
        if ( trump == null ) {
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
        // While no trump is stored, any call assigns, even a null one, which re-shows the nosuit
        // image.
        if ( this.trump == null || !this.trump.equals(trump) ) {
            this.trump = trump;
            updateTrump();
        }
    }

    public void setCardStyle(CardFrontStyle style) {
        // The new style's id is read whenever a style is already set, so the argument must not be
        // null then.
        if ( this.style == null || !this.style.getId().equals(style.getId()) ) {
            this.style = style;
            updateTrump();
        }
    }

    public void setTheme(Theme theme) {
        drawable.setBackgroundColor(theme.getBackgroundColor());
        drawable.setBorderColor(theme.getTextColor());
        // LightingColorFilter multiplies each channel by white, which leaves it unchanged, then
        // adds the text colour and clamps. For example, a grey pixel 0x808080 with text colour
        // 0x202020 becomes 0xA0A0A0, so the suit image is tinted toward the text colour.
        LightingColorFilter filter = new LightingColorFilter(Color.WHITE, theme.getTextColor());
        drawable.setColorFilter(filter);
        drawable.setTextColor(theme.getTextColor());
        postInvalidate();
    }

    public void setLeftText(String leftText) {
        if (this.leftText == null || !this.leftText.equals(leftText) ) {
            this.leftText = leftText;
            postInvalidate();
        }
    }

    public void setRightText(String rightText) {
        if (this.rightText == null || !this.rightText.equals(rightText) ) {
            this.rightText = rightText;
            postInvalidate();
        }
    }

    public void setLeftGoal(int left) {
    }

    public void setRightGoal(int right) {
    }

    public void setGameMaxScore(int gameMaxScore) {
        if ( this.gameMaxScore != gameMaxScore) {
            this.gameMaxScore = gameMaxScore;

            drawable.updateScores();
            postInvalidate();
        }
    }

    public void setRightScore(int right) {
        if ( this.rightScore != right) {
            this.rightScore = right;
            drawable.updateScores();
            postInvalidate();
        }
    }

    /**
     * Both values are stored before the single path rebuild, so a change to either side costs one
     * rebuild.
     */
    public void setGameScores(int left, int right) {
        if ( this.rightGameScore != right || this.leftGameScore != left) {
            this.rightGameScore =  right;
            this.leftGameScore = left;

            drawable.updateScores();
            postInvalidate();
        }
    }

    public void setLeftScore(int left) {
        if ( this.leftScore != left) {
            this.leftScore = left;

            drawable.updateScores();
            postInvalidate();
        }
    }

    public void setLeftExtraScore(int left) {
    }

    public void setRightExtraScore(int right) {
    }

    /**
     * Uses the system display density and truncates: 2 dp at density 2.75 gives 5.5, stored as 5
     * px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Background drawable that paints the bar from the outer view's scores, labels and size. It
     * keeps the geometry as paths that are rebuilt whenever a score or the bounds change.
     */
    class ScoreDrawable extends Drawable {
        /**
         * Fallback image, used only when the resource cannot be decoded as a bitmap. After
         * setImage, only one of bitmap and drawable is set.
         */
        private Drawable drawable;
        private Rect imageBounds;
        private RectF backgroundRect;
        private final Paint backgroundPaint;
        private final Paint borderPaint;
        private final Paint leftBgPaint;
        private final Paint rightBgPaint;
        private final Paint imagePaint;
        private Bitmap bitmap;
        /**
         * The right label is left-aligned and drawn just inside the right end, so it extends
         * toward the right edge. The left label is right-aligned, so it mirrors this toward the
         * left edge. The size 72 is replaced in setBounds.
         */
        private final Paint rightTextPaint = new Paint();
        private final Paint leftTextPaint;
        private Path borderPath;
        private Path rightScorePath;
        private Path rightGameScorePath;
        private Path leftGameScorePath;
        private Path leftScorePath;




        ScoreDrawable(int backgroundColor, int borderColor, float borderWidth, int textColor, int bgColorLeft, int bgColorRight, int resourceId) {

            rightTextPaint.setColor(textColor);
            rightTextPaint.setTextSize(72);
            rightTextPaint.setAntiAlias(true);
            rightTextPaint.setStyle(Paint.Style.FILL);
            rightTextPaint.setTextAlign(Paint.Align.LEFT);
            rightTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

            leftTextPaint = new Paint();
            leftTextPaint.setColor(textColor);
            leftTextPaint.setTextSize(72);
            leftTextPaint.setAntiAlias(true);
            leftTextPaint.setStyle(Paint.Style.FILL);
            leftTextPaint.setTextAlign(Paint.Align.RIGHT);
            leftTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);

            backgroundPaint = new Paint();
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStyle(Paint.Style.FILL);

            borderPaint = new Paint();
            borderPaint.setColor(borderColor);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setStyle(Paint.Style.STROKE);

            imagePaint = new Paint();
            imagePaint.setAntiAlias(true);
            imagePaint.setStyle(Paint.Style.FILL);

            leftBgPaint = new Paint();
            leftBgPaint.setColor(bgColorLeft);
            leftBgPaint.setAntiAlias(true);
            leftBgPaint.setStyle(Paint.Style.FILL);

            rightBgPaint = new Paint();
            rightBgPaint.setColor(bgColorRight);
            rightBgPaint.setAntiAlias(true);
            rightBgPaint.setStyle(Paint.Style.FILL);

        }

        @Override
        public void draw(Canvas canvas) {
            // The painting order matters: fills go under the grid lines, and the centre circle in
            // the background colour hides the bar behind the image before the image and labels are
            // drawn.
            canvas.drawRect(backgroundRect, backgroundPaint);
            canvas.drawPath(leftScorePath, leftBgPaint);
            canvas.drawPath(rightScorePath, rightBgPaint);
            canvas.drawPath(leftGameScorePath, leftBgPaint);
            canvas.drawPath(rightGameScorePath, rightBgPaint);
            canvas.drawPath(borderPath, borderPaint);
            canvas.drawCircle((float)getBounds().width() / 2, (float)getBounds().height() / 2, (float)imageBounds.width() / 2, backgroundPaint);

            if ( bitmap != null ) {
                canvas.drawBitmap(bitmap, null, imageBounds, imagePaint);
            } else {
                drawable.setBounds(imageBounds);
                drawable.draw(canvas);
            }

            final float textX = getBounds().height() * .6f;
            // The ascent is negative and the descent positive, so this offset centres the glyphs
            // on the mid-line. For example, an ascent of -50 and a descent of 14 give 18, putting
            // the baseline 18 px below the middle.
            final float offsetV = (-rightTextPaint.descent() - rightTextPaint.ascent()) / 2;
            canvas.drawText(ScoreViewOld.this.rightText, getBounds().right - textX, (float)getBounds().height() / 2 + offsetV, rightTextPaint);
            canvas.drawText(ScoreViewOld.this.leftText, textX, (float)getBounds().height() / 2 + offsetV, leftTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            imagePaint.setColorFilter(colorFilter);
            if ( drawable != null ) {
                drawable.setColorFilter(colorFilter);
            }
        }


        @Override
        public int getOpacity() {
            // Reports translucent so the content beneath is still drawn.
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Example with w=600 and h=100: vMargin is 60, vShift is 20 and hShift is 34, giving (34,
         * 24, 566, 76), a bar 52 px tall. The insets of 4 keep it clear of the edges.
         */
        private RectF getBackgroundRect(float w, float h) {
            float vMargin = h * 0.6f;
            float vShift = (h - vMargin ) / 2;
            float hShift = vMargin / 2 + 4;
            return new RectF(hShift, vShift + 4, w - hShift, h-vShift - 4);
        }

        private void updateScores(RectF rect) {
            // The horizontal split sits at 70% of the bar height, with points above and games
            // below; in the example this is 24 + 52*0.7 = 60.4.
            float yCenter = rect.top + (rect.bottom - rect.top) *.7f;
            float leftScoreX = getLeftScoreX(rect, 7);
            float rightScoreX = getRightScoreX(rect, 7);

            // The filled background is recomputed from the view size, then narrowed to the outer
            // ends of the seventh point segment on each side.
            backgroundRect = getBackgroundRect(getWidth(), getHeight());
            backgroundRect.left = leftScoreX;
            backgroundRect.right = rightScoreX;
            borderPath = new Path();
            borderPath.moveTo(leftScoreX, rect.top);
            borderPath.lineTo(rightScoreX, rect.top);

            borderPath.moveTo(leftScoreX, rect.bottom);
            borderPath.lineTo(rightScoreX, rect.bottom);

            borderPath.moveTo(leftScoreX, yCenter);
            borderPath.lineTo(rightScoreX, yCenter);

            // The end caps extend 2 px past the top and bottom lines.
            borderPath.moveTo(rightScoreX, rect.top - 2);
            borderPath.lineTo(rightScoreX, rect.bottom + 2);

            borderPath.moveTo(leftScoreX, rect.top - 2);
            borderPath.lineTo(leftScoreX, rect.bottom + 2);

            // The upper band gets one divider per point already scored, not one for each of the
            // seven slots.
            for ( int ii = 0; ii < rightScore; ++ii ) {
                float x = getRightScoreX(rect, ii + 1);
                borderPath.moveTo(x, rect.top);
                borderPath.lineTo(x, yCenter);
            }

            // The lower band always shows gameMaxScore dividers per side, whatever the game scores
            // are.
            for ( int ii = 0; ii < gameMaxScore; ++ii ) {
                float x = getRightGameScoreX(rect, ii + 1);
                borderPath.moveTo(x, yCenter);
                borderPath.lineTo(x, rect.bottom);
            }

            for ( int ii = 0; ii < leftScore; ++ii ) {
                float x = getLeftScoreX(rect, ii + 1);
                borderPath.moveTo(x, rect.top);
                borderPath.lineTo(x, yCenter);
            }

            for ( int ii = 0; ii < gameMaxScore; ++ii ) {
                float x = getLeftGameScoreX(rect, ii + 1);
                borderPath.moveTo(x, yCenter);
                borderPath.lineTo(x, rect.bottom);
            }

            // Each fill runs from the centre out to the score's position. A score of 0 returns the
            // centre itself, so the rectangle has zero width and nothing shows.
            float rightScoreFillX = getRightScoreX(rect, rightScore);
            rightScorePath = new Path();
            rightScorePath.addRect(rect.width() / 2 + rect.left, rect.top, rightScoreFillX, yCenter, Path.Direction.CW);


            float leftScoreFillX = getLeftScoreX(rect, leftScore);
            leftScorePath = new Path();
            leftScorePath.addRect(leftScoreFillX, rect.top, rect.width() / 2 + rect.left, yCenter, Path.Direction.CW);


            float rightGameScoreX = getRightGameScoreX(rect, rightGameScore);
            rightGameScorePath = new Path();
            rightGameScorePath.addRect(rect.width() / 2 + rect.left, yCenter, rightGameScoreX, rect.bottom, Path.Direction.CW);

            float leftGameScoreX = getLeftGameScoreX(rect, leftGameScore);
            leftGameScorePath = new Path();
            leftGameScorePath.addRect(leftGameScoreX, yCenter, rect.width() / 2 + rect.left, rect.bottom, Path.Direction.CW);

        }
        /**
         * Positions go from the centre outward: n=0 is the exact centre, and any n>0 first skips
         * half the view height, which is the radius of the image circle. In the example,
         * startX=300, endX=266-52-50=164 and width is 164/7, about 23.4, so n=3 gives
         * 300+50+70.3=420.3. n=7 gives 514, which is the bar's right edge minus its height.
         */
        private float getRightScoreX(RectF rect, int n) {
            float startX = rect.left + rect.width()/2;
            float endX = rect.width()/2 - rect.height() - ScoreViewOld.this.getHeight()/2.0f;
            float width = endX / 7;
            return n == 0 ? startX :  startX + ScoreViewOld.this.getHeight()/2.0f + width * n;
        }

        private float getLeftScoreX(RectF rect, int n) {
            float startX = rect.left + rect.width()/2;
            float endX = rect.width()/2 - rect.height() - ScoreViewOld.this.getHeight()/2.0f;
            float width = endX / 7;
            return n == 0 ? startX :  startX - ScoreViewOld.this.getHeight()/2.0f - width * n;
        }

        /**
         * Works like getRightScoreX, but splits the same span into gameMaxScore segments, so
         * n=gameMaxScore lands on the same outer end as point 7.
         */
        private float getRightGameScoreX(RectF rect, int n) {
            float startX = rect.left + rect.width()/2;
            float endX = rect.width()/2 - rect.height() - ScoreViewOld.this.getHeight()/2.0f;
            float width = endX / ScoreViewOld.this.gameMaxScore;
            return n == 0 ? startX :  startX + ScoreViewOld.this.getHeight()/2.0f + width * n;        }

        private float getLeftGameScoreX(RectF rect, int n) {
            float startX = rect.left + rect.width()/2;
            float endX = rect.width()/2 - rect.height() - ScoreViewOld.this.getHeight()/2.0f;
            float width = endX / ScoreViewOld.this.gameMaxScore;
            return n == 0 ? startX :  startX - ScoreViewOld.this.getHeight()/2.0f - width * n;
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);

            // The rectangle comes from these bounds, while updateScores and the position helpers
            // read the view's own size. The two agree only when the drawable is the view's
            // background.
            final int w = right - left;
            final int h = bottom - top;

            final RectF rect = getBackgroundRect(w, h);
            updateScores(rect);
            // The image square is h by h, centred horizontally: w=600 and h=100 give (250, 0, 350,
            // 100), which matches the circle drawn with radius h/2.
            imageBounds = new Rect((w - h) / 2, 0, (w + h) / 2, h);
            // Labels are scaled to 40% of the bar height, so 52 gives 20.8.
            rightTextPaint.setTextSize(rect.height() * .4f);
            leftTextPaint.setTextSize(rect.height() * .4f);

        }

        /**
         * Called from the outer setters, and uses the view's current width and height rather than
         * stored bounds.
         */
        void updateScores() {
            updateScores(getBackgroundRect(getWidth(), getHeight()));
        }


        void setImage(int resourceId) {
            // BitmapFactory returns null for resources it cannot decode, such as vector drawables.
            // In that case the resource is loaded as a Drawable, and the current filter is copied
            // onto it, since earlier setColorFilter calls never reached it.
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            if ( bitmap == null ) {
                drawable = ContextCompat.getDrawable(getContext(), resourceId);
                if ( imagePaint != null && imagePaint.getColorFilter() != null) {
                    drawable.setColorFilter(imagePaint.getColorFilter());
                }
            } else {
                drawable = null;
            }
            ScoreViewOld.this.postInvalidate();
        }

        public String getLeftText() {
            return ScoreViewOld.this.leftText;
        }

        /**
         * These colour setters do not redraw; setTheme posts the redraw after calling them all.
         */
        void setBackgroundColor(int backgroundColor) {
            backgroundPaint.setColor(backgroundColor);
        }

        void setBorderColor(int borderColor) {
            borderPaint.setColor(borderColor);
        }

        void setTextColor(int textColor) {
            rightTextPaint.setColor(textColor);
            leftTextPaint.setColor(textColor);
        }

    }
}
