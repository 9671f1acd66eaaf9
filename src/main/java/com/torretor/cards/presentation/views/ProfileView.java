/*
 * Draws a profile avatar inside a round, square or rectangular border, with an optional title on a
 * rounded pill below it and a progress arc that an animator fills. All painting is done by an
 * inner Drawable that is set as the view's background. The view's setters forward to that
 * drawable, and onMeasure asks it for a height for the measured width. A ValueAnimator drives
 * progress from 0 to 1, and setProgress rebuilds the arc and blends its color. A main-looper
 * Handler puts the stored image back three seconds after an overlay is shown, and its pending
 * callbacks are dropped on detach.
 */
package com.torretor.cards.presentation.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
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
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.torretor.cards.R;
import com.torretor.cards.model.shop.Theme;

public class ProfileView extends View {
    public enum ProfileShape {
        round,
        square,
        tallRectangle, wideRectangle,
    }

    /**
     * Scales by the system display density and truncates, e.g. 6 dp at density 2.75 gives 16.5,
     * returned as 16.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Bound to the main looper, so delayed revert callbacks run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The image to return to when a temporary overlay ends.
     */
    private int profileImageResource = R.drawable.avatar1;
    private int titleColor = Color.WHITE;
    /**
     * A null title means no text line; the drawable turns null into an empty string.
     */
    private String title = null;
    private int borderColor = Color.WHITE;

    /**
     * Inner, non-static class: getWidth, getHeight, getScaleX, getResources and requestLayout here
     * resolve to the enclosing view, while invalidateSelf is the Drawable's own.
     */
    class ProfileViewDrawable extends Drawable {
        private String text;
        private final TextPaint textPaint;
        private final Paint imagePaint;
        private final Paint borderPaint;
        private final Paint progressPaint;
        private final Paint progressPiePaint;
        private final Paint bgPaint;
        private final Path imagePath;
        private final Path progressPath;
        private final Path progressPiePath;
        private Drawable drawable;
        private Bitmap bitmap;
        private Rect imageBound;
        private ProfileShape profileShape;
        /**
         * Half the border width, rounded up; the image, the circle and the text are all inset by
         * it or by twice it.
         */
        private int margin = 30;
        private float textWidth;
        /**
         * Fraction of a full turn; the arc sweeps progress × 360 degrees.
         */
        private float progress;

        ProfileViewDrawable(@DrawableRes int imageResource, String text) {
            this.text = (text != null) ? text : "";
            textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(72.0f);
            textPaint.setFakeBoldText(true);
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);
            imagePaint = new Paint();
            imagePaint.setColor(Color.WHITE);
            imagePaint.setAntiAlias(true);
            imagePaint.setStyle(Paint.Style.FILL);
            borderPaint = new Paint();
            borderPaint.setColor(Color.WHITE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(margin * 2);
            borderPaint.setStyle(Paint.Style.STROKE);
            progressPaint = new Paint();
            progressPaint.setColor(Color.RED);
            progressPaint.setAntiAlias(true);
            progressPaint.setStrokeWidth(10.0f);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPiePaint = new Paint();
            progressPiePaint.setColor(Color.RED);
            progressPiePaint.setAntiAlias(true);
            progressPiePaint.setStrokeWidth(0.0f);
            progressPiePaint.setStyle(Paint.Style.FILL);
            bgPaint = new Paint();
            bgPaint.setColor(Color.TRANSPARENT);
            bgPaint.setStyle(Paint.Style.FILL);
            imagePath = new Path();
            // decodeResource gives null for a resource that is not a bitmap, and draw then skips
            // the bitmap.
            bitmap = BitmapFactory.decodeResource(getResources(), imageResource);
            progressPath = new Path();
            progressPiePath = new Path();
            profileShape = ProfileShape.round;
        }

        @Override
        public void draw(Canvas canvas) {
            // Paint order sets stacking: image, then border, then arc and pie, and the title pill
            // and text last so they sit on top.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, imageBound, imagePaint);
            }
            if (drawable != null) {
                drawable.setBounds(imageBound);
                drawable.draw(canvas);
            }
            canvas.drawPath(this.imagePath, this.borderPaint);
            canvas.drawPath(progressPath, progressPaint);
            canvas.drawPath(progressPiePath, progressPiePaint);
            if (this.text.length() > 0) {
                int padding = dpToPx(6);
                float roundY = (textPaint.descent() - textPaint.ascent()) / 2.0f;
                // The pill is the text width plus 6 dp on each side and runs from above the text's
                // ascent, less two margins, down to the bottom edge; its corner radius is half the
                // line height.
                canvas.drawRoundRect((canvas.getWidth() - textWidth) / 2.0f - padding, canvas.getHeight() - textPaint.descent() - this.margin + textPaint.ascent() - this.margin, (canvas.getWidth() + textWidth) / 2.0f + padding, canvas.getHeight(), roundY, roundY, bgPaint);
                canvas.drawText(this.text, canvas.getWidth() / 2, canvas.getHeight() - textPaint.descent() - this.margin, textPaint);
            }
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            // The view sizes its background to its own bounds, so each resize lands here and
            // rebuilds every path.
            updateLayout(right - left, bottom - top);
        }

        /**
         * The geometry comes from the width alone; the image area is width × getWidthRatio tall.
         * For example, width 300 and margin 3 give a round bound of 3..297 and a circle radius of
         * 144, while tallRectangle gives a bottom of 390 − 3 = 387.
         */
        private void updateLayout(int width, int height) {
            imagePath.reset();
            switch (profileShape) {
                case round:
                    imageBound = new Rect(margin, margin, width - margin, width - margin);
                    imagePath.addCircle(width / 2.0f, width / 2.0f, width / 2.0f - margin * 2, Path.Direction.CW);
                    break;
                case square:
                    imageBound = new Rect(margin, margin, width - margin, width - margin);
                    imagePath.addRect(margin, margin, width - margin, width - margin, Path.Direction.CW);
                    break;
                case tallRectangle:
                case wideRectangle:
                    imageBound = new Rect(margin, margin, width - margin, (int) (width * getWidthRatio()) - margin);
                    imagePath.addRect(margin, margin, width - margin, width * getWidthRatio() - margin, Path.Direction.CW);
                    break;
            }
            // For example, round at width 300 gives text size 60, and wideRectangle at width 300
            // gives an area height of 120, so the size is 120 / 8 = 15.
            textPaint.setTextSize(getTextHeight(width, (int) (width * getWidthRatio())));
            textWidth = textPaint.measureText(text);
            // The arc depends on width and margin, so it must be rebuilt after them.
            updateProgressArc(width);
        }

        /**
         * At full horizontal scale the progress is a stroked arc; when the view is scaled down it
         * becomes a filled wedge from the centre instead. Both start at −90 degrees (12 o'clock)
         * and sweep clockwise, so progress 0.25 ends at 3 o'clock. A scale change only takes
         * effect on the next layout or progress update.
         */
        private void updateProgressArc(int width) {
            progressPath.reset();
            if (getScaleX() >= 1.0f) {
                RectF rectF = new RectF(margin * 2, margin * 2, width - margin * 2, width - margin * 2);
                progressPath.addArc(rectF, -90.0f, progress * 360.0f);
            }
            progressPiePath.reset();
            if (getScaleX() < 1.0f) {
                borderPaint.setStrokeWidth(0.0f);
                RectF rectF = new RectF(margin * 2, margin * 2, width - margin * 2, width - margin * 2);
                progressPiePath.moveTo(width / 2.0f, width / 2.0f);
                progressPiePath.lineTo(width / 2.0f, 0.0f);
                progressPiePath.addArc(rectF, -90.0f, progress * 360.0f);
                progressPiePath.lineTo(width / 2.0f, width / 2.0f);
            }
        }

        /**
         * For example, 300 × 300 with margin 3 gives 3 + 37 = 40.
         */
        private int innerMarginForWidth(int width, int height) {
            return margin + Math.min(width, height) / 8;
        }

        /**
         * A shape that is not wider than tall uses a fifth of the width, otherwise an eighth of
         * the height.
         */
        private int getTextHeight(int width, int height) {
            return width <= height ? width / 5 : height / 8;
        }

        /**
         * The image area's height as a multiple of its width.
         */
        float getWidthRatio() {
            switch (this.profileShape) {
                case tallRectangle:
                    return 1.3f;
                case wideRectangle:
                    return 0.4f;
                default:
                    return 1.0f;
            }
        }

        /**
         * The margin terms net to zero, so with text the result is the image height + inner margin
         * + text height. For example, round at width 300 with margin 3 gives 300 + 40 + 60 = 400;
         * with no text it is 300.
         */
        int getHeightForWidth(int width) {
            int height = (int) (width * getWidthRatio());
            if (this.text.length() > 0) {
                int textHeight = getTextHeight(width, height);
                int innerMargin = innerMarginForWidth(width, height);
                height = height - margin - margin + margin + innerMargin + textHeight + margin;
            }
            return height;
        }

        @Override
        public void setAlpha(int alpha) {
            this.imagePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
            borderPaint.setAlpha(alpha);
            this.progressPaint.setAlpha(alpha);
        }

        @Override
        public int getAlpha() {
            // Reports the image paint's alpha as the drawable's alpha.
            return this.imagePaint.getAlpha();
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter filter) {
            // The filter reaches only the bitmap drawn with imagePaint; a fallback Drawable paints
            // with its own paint.
            this.imagePaint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            // Corners outside the shape are left unpainted, so the drawable is always reported as
            // translucent.
            return PixelFormat.TRANSLUCENT;
        }

        public void setText(String newText) {
            this.text = (newText != null) ? newText : "";
            // Whether text is present changes the measured height, so a new layout pass follows
            // the path rebuild.
            updateLayout(getWidth(), getHeight());
            invalidateSelf();
            requestLayout();
        }

        /**
         * Shared by setProgress to blend the arc color.
         */
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        void setImageResource(@DrawableRes int newResource) {
            // Falls back to a Drawable, such as a vector, when decoding fails, and clears any old
            // fallback otherwise so only one image is drawn.
            bitmap = BitmapFactory.decodeResource(getResources(), newResource);
            if (bitmap == null) {
                drawable = ContextCompat.getDrawable(getContext(), newResource);
            } else {
                drawable = null;
            }
            invalidateSelf();
        }

        void setProgress(float progress) {
            this.progress = progress;
            updateProgressArc(getWidth());
            int color;
            // Below 0.45 the first constant color is used. From 0.45 to 0.5 it blends into the
            // second at (p − 0.45) × 20, so 0.475 is halfway. From 0.5 it blends toward red at (p
            // − 0.5) × 2, so 0.75 is halfway.
            if (progress < 0.45) {
                color = 0xFF00CE00;
            } else if (progress < 0.5) {
                color = (Integer) argbEvaluator.evaluate((progress - 0.45f)  * 20, 0xFF00CE00, 0xFFF9CE5E);
            } else {
                color = (Integer) argbEvaluator.evaluate((progress - 0.5f)  * 2, 0xFFF9CE5E, Color.RED);
            }
            progressPaint.setColor(color);
            progressPiePaint.setColor(color);
            invalidateSelf();
        }

        void setTextColor(int color) {
            this.textPaint.setColor(color);
            invalidateSelf();
        }

        void setBorderColor(int color) {
            this.borderPaint.setColor(color);
            invalidateSelf();
        }

        void setBorderWidth(float width) {
            // For example, width 5 gives margin 3 and a 10 px stroke. The margin feeds the
            // measured height, hence requestLayout.
            this.margin = (int) Math.ceil(width / 2.0f);
            this.borderPaint.setStrokeWidth(width * 2.0f);
            this.progressPaint.setStrokeWidth(width * 2.0f);
            updateLayout(getWidth(), getHeight());
            invalidateSelf();
            requestLayout();
        }

        void setBackgroundColor(int color) {
            this.bgPaint.setColor(color);
            invalidateSelf();
        }

        /**
         * Rebuilds the image path at the current size, then requests a layout, as the shape can
         * change the measured height.
         */
        void setProfileShape(ProfileShape profileShape) {
            this.profileShape = profileShape;
            updateLayout(getWidth(), getHeight());
            invalidateSelf();
            requestLayout();
        }
    }

    /**
     * Created in init, which every constructor calls before anything else can reach it.
     */
    private ProfileViewDrawable drawable;

    private ValueAnimator animator;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reinstates the stored image so an overlay cannot outlive the window, then removes any
        // pending revert.
        setProfileImageResource(profileImageResource);
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Leaves profileImageResource unchanged, so the delayed task restores it after 3000 ms; each
     * call schedules its own revert.
     */
    public void showProfileImageOverlay(@DrawableRes int drawableResId) {
        drawable.setImageResource(drawableResId);
        postInvalidate();
        handler.postDelayed(() -> {
            setProfileImageResource(profileImageResource);
            postInvalidate();
        }, 3000);
    }

    public void setProfileImageResource(@DrawableRes int newResId) {
        // Also becomes the target that overlays revert to.
        this.profileImageResource = newResId;
        drawable.setImageResource(newResId);
        postInvalidate();
    }

    public void setTitle(String newTitle) {
        drawable.setText(newTitle);
        postInvalidate();
    }

    /**
     * Expects 0..1, e.g. 0.5 gives alpha 127. It sets the paints directly without invalidating.
     */
    public void updateTextAlpha(float alpha) {
        drawable.textPaint.setAlpha((int) (255 * alpha));
        drawable.imagePaint.setAlpha((int) (255 * alpha));
    }

    @Override
    public void setBackgroundColor(int color) {
        drawable.setBackgroundColor(color);
    }

    public ProfileView(Context context) {
        super(context);
        init();
    }

    public ProfileView(Context context, @DrawableRes int newProfileImageResource, String text) {
        super(context);
        this.profileImageResource = newProfileImageResource;
        this.title = text;
        init();
    }

    /**
     * Unset attributes fall back to the first avatar and white; the array is recycled even if a
     * read throws.
     */
    private void initAttributes(TypedArray attributes) {
        try {
            profileImageResource = attributes.getResourceId(R.styleable.ProfileView_profileImage, R.drawable.avatar1);
            title = attributes.getString(R.styleable.ProfileView_title);
            titleColor = attributes.getColor(R.styleable.ProfileView_titleColor, Color.WHITE);
            borderColor = attributes.getColor(R.styleable.ProfileView_borderColor, Color.WHITE);
        } finally {
            attributes.recycle();
        }
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProfileView, 0, 0);
        // Attributes are read before init so the drawable is built with them.
        initAttributes(attributes);
        init();
    }

    private void init() {
        // One percent of the screen width, capped at 5, e.g. 1080 px gives 5 and 400 px gives 4.
        int borderWidth = Math.min(5, getContext().getResources().getDisplayMetrics().widthPixels / 100);
        drawable = new ProfileViewDrawable(profileImageResource, title);
        drawable.setTextColor(titleColor);
        drawable.setBorderColor(borderColor);
        drawable.setBorderWidth(borderWidth);
        // Setting the background triggers setBounds and so the first path layout.
        setBackground(drawable);
        animator = ValueAnimator.ofFloat(0f, 1.f);
        animator.setInterpolator(new LinearInterpolator());
        // Each animation frame pushes the linear 0..1 value into the drawable's progress.
        animator.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            drawable.setProgress(value);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the width the parent allows and replaces the height with the drawable's, e.g. 300
        // wide, round with a title, gives 400.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = getMeasuredWidth();
        setMeasuredDimension(desiredWidth, drawable.getHeightForWidth(desiredWidth));
    }

    /**
     * Changed only by startAnimation and stopAnimation.
     */
    private boolean isAnimating;

    public void startAnimation(int milliseconds) {
        isAnimating = true;
        animator.setDuration(milliseconds);
        animator.start();
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public void stopAnimation() {
        isAnimating = false;
        animator.cancel();
        // Progress 0 gives a zero sweep, so the arc disappears.
        drawable.setProgress(0);
    }

    public void setTint(@ColorInt int color) {
        // Multiplies each image channel by the color's channel / 255 and adds nothing, so white
        // leaves the image unchanged.
        setColorFilter(new LightingColorFilter(color, 0x000000));
    }

    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    public void setTextColor(@ColorInt int color) {
        titleColor = color;
        drawable.setTextColor(color);
    }

    public void setBorderColor(@ColorInt int color) {
        borderColor = color;
        drawable.setBorderColor(color);
    }

    public void setProfileShape(ProfileShape shape) {
        drawable.setProfileShape(shape);
    }

    public void setTheme(Theme newTheme) {
        setTextColor(newTheme.getTextColor());
        // The border takes the theme's text color as well.
        setBorderColor(newTheme.getTextColor());
        setBackgroundColor(newTheme.getBackgroundColor());
    }

    public void setBorderWidth(float width) {
        drawable.setBorderWidth(width);
        postInvalidate();
    }

}
