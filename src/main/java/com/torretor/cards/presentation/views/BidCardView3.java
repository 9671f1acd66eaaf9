/*
 * Draws a round bid badge as a single View whose background is an inner Drawable: a filled circle
 * with a stroked border and a centred text. The constructors set the title and colours (the XML
 * one reads them from the ProfileView styleable), then init() builds the drawable from those
 * fields, so the fields must be set before init() runs. The public setters forward to the drawable
 * rather than painting themselves. onMeasure keeps the width it is given and asks the drawable for
 * a matching height, and the drawable recomputes its circle and text size whenever its bounds
 * change.
 */
package com.torretor.cards.presentation.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torretor.cards.R;
import com.torretor.cards.model.shop.Theme;

public class BidCardView3 extends View {
    private String title;
    private BidCardViewDrawable drawable;
    private int titleColor;
    private int borderColor;

    public BidCardView3(Context context, String title) {
        super(context);
        this.title = title;
        titleColor = Color.WHITE;
        borderColor = Color.WHITE;
        init();
    }

    public BidCardView3(Context context) {
        super(context);
        title = null;
        titleColor = Color.WHITE;
        borderColor = Color.WHITE;
        init();
    }

    public BidCardView3(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read before init(), because init() copies title, titleColor and
        // borderColor into the new drawable.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ProfileView, 0, 0);
        initAttributes(a);

        init();
    }

    /**
     * Only the drawable's text changes here; the title field keeps the value it had at
     * construction.
     */
    public void setTitle(String title) {
        drawable.setText(title);
        postInvalidate();
    }

    /**
     * Recolours the circle's fill paint; the View version would swap the background for a plain
     * colour drawable and drop the badge.
     */
    @Override
    public void setBackgroundColor(int color) {
        drawable.setBackgroundColor(color);
    }

    private void initAttributes(TypedArray a) {
        try {
            title = a.getString(R.styleable.ProfileView_title);
            titleColor = a.getColor(R.styleable.ProfileView_titleColor, Color.WHITE);
            borderColor = a.getColor(R.styleable.ProfileView_borderColor, Color.WHITE);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup throws.
            a.recycle();
        }
    }

    private void init() {

        // Integer division of the screen width, capped at 10 px: a 1080 px wide screen gives 10, a
        // 720 px one gives 7.
        int borderWidth = Math.min(10, getContext().getResources().getDisplayMetrics().widthPixels / 100);
        drawable = new BidCardViewDrawable(title);
        drawable.setTextColor(titleColor);
        drawable.setBorderColor(borderColor);
        drawable.setBorderWidth(borderWidth);
        setBackground(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();

        // Height comes from the drawable; with width 300, border 10 and a non-empty title this is
        // 442 (worked through in getHeightForWidth).
        setMeasuredDimension(width, drawable.getHeightForWidth(width));
    }

    public void setTint(int tint) {
        // A LightingColorFilter with no added colour multiplies each channel by the tint; it
        // reaches only the text and border paints, not the fill.
        this.setColorFilter(new LightingColorFilter(tint, 0));
    }

    public void setColorFilter(ColorFilter filter) {
        drawable.setColorFilter(filter);
    }

    public void setTextColor(int titleColor) {
        this.titleColor = titleColor;
        drawable.setTextColor(this.titleColor);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        drawable.setBorderColor(this.borderColor);
    }

    public void setTheme(Theme theme) {
        setTextColor(theme.getTextColor());
        // The border takes the theme's text colour, so text and ring always match.
        setBorderColor(theme.getTextColor());
        setBackgroundColor(theme.getBackgroundColor());
    }

    public void setBorderWidth(float width) {
        drawable.setBorderWidth(width);
        postInvalidate();
    }

    /**
     * Inner, non-static class: getWidth, getHeight and requestLayout inside it resolve to the
     * enclosing view, since Drawable has none of them.
     */
    class BidCardViewDrawable extends Drawable {
        private final TextPaint textPaint;
        private final Paint borderPaint;
        private final Paint bgPaint;
        private String text;
        // current bounds and path
        private Path imagePath;
        private Rect imageBound;
        /**
         * Starts at 30 with a 60 px stroke; init() replaces both through setBorderWidth before the
         * first layout.
         */
        private int margin = 30;

        BidCardViewDrawable(String text) {
            super();
            // A null title is stored as "", so draw and getHeightForWidth never see null.
            this.text = text == null ? "" : text;

            // text paint settings
            textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(72F);
            textPaint.setFakeBoldText(true);
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);

            borderPaint = new Paint();
            borderPaint.setColor(Color.WHITE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(margin * 2F);
            borderPaint.setStyle(Paint.Style.STROKE);

            bgPaint = new Paint();
            bgPaint.setColor(Color.TRANSPARENT);
            bgPaint.setStyle(Paint.Style.FILL);

            imagePath = new Path();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Fill, then border on the same circle, then text, so the text stays on top of both.
            canvas.drawPath(imagePath, bgPaint);
            canvas.drawPath(imagePath, borderPaint);
            // Align.CENTER makes x the text's centre; the baseline sits one descent above the
            // canvas midpoint.
            canvas.drawText(text, canvas.getWidth() / 2, canvas.getHeight() / 2 - textPaint.descent(), textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha reaches only the text and border; the fill paint keeps its own.
            this.textPaint.setAlpha(alpha);
            this.borderPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            this.textPaint.setColorFilter(colorFilter);
            this.borderPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getAlpha() {
            return textPaint.getAlpha();
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            // Every bounds change, including the one the view makes when laying out its
            // background, rebuilds the circle and text size.
            updateLayout(right - left, bottom - top);
        }

        private void updateLayout(int width, int height) {
            imagePath.reset();

            imageBound = new Rect(margin, margin, width - margin, width - margin);
            // The circle uses width for both axes, centred at (w/2, w/2) with radius w/2 - margin;
            // with width 300 and border 10, margin is 5, radius 145, and the stroke's outer edge
            // meets the bound at 150.
            imagePath.addCircle(width / 2, width / 2, width / 2 - margin, Path.Direction.CW);

            // update text paint size to fit width
            textPaint.setTextSize(getTextHeight(width, height));
        }

        private int innerMarginForWidth(int width, int height) {
            return margin + Math.min(width, height) / 8;
        }

        /**
         * A third of the shorter side, e.g. 300 by 442 gives 100.
         */
        private int getTextHeight(int width, int height) {
            if (width <= height) {
                return width / 3;
            } else {
                return height / 3;
            }
        }

        int getHeightForWidth(int width) {
            // getWidthRatio is 1, so an empty title gives a square.
            int height = (int) (width * getWidthRatio());

            if (text.length() > 0) {
                int textHeight = getTextHeight(width, height);
                int inset = innerMarginForWidth(width, height);

                // With width 300 and margin 5: height 300, textHeight 100, inset 5 + 300/8 = 42,
                // so 300 - 5 - 5 + 5 + 42 + 100 + 5 = 442.
                height = height - margin - margin + margin + inset + textHeight + margin;
            }
            return height;
        }

        float getWidthRatio() {
            return 1;
        }

        public void setText(String text) {
            this.text = text == null ? "" : text;
            // Recomputes the layout with the current bounds; a null text is stored as "", as in
            // the constructor.
            updateLayout(getWidth(), getHeight());
            invalidateSelf();
            requestLayout();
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
            // Half the stroke, rounded up, so the stroke fits inside the circle's radius: a width
            // of 7 gives margin 4.
            margin = (int) Math.ceil(width / 2F);
            this.borderPaint.setStrokeWidth(width);

            // Uses the enclosing view's current size, which is 0 by 0 while init() still runs in
            // the constructor.
            updateLayout(getWidth(), getHeight());
            invalidateSelf();
            requestLayout();
        }

        void setBackgroundColor(int color) {
            this.bgPaint.setColor(color);
            invalidateSelf();
        }
    }
}
