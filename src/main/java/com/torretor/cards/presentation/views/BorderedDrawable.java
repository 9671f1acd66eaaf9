/*
 * Fills a rounded rectangle with the background colour and then strokes the same shape with a
 * separate border paint. Because a stroke spreads half outside the shape, getDrawable wraps the
 * drawable in a LayerDrawable inset by half the stroke width so the border is not cut off at the
 * bounds.
 */
package com.torretor.cards.presentation.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.Shape;

public class BorderedDrawable extends PaintDrawable {
    private final Paint borderPaint;
    private float strokeWidth;

    BorderedDrawable(int backgroundColor, float cornerRadius, int borderColor, float strokeWidth) {
        super(backgroundColor);
        this.strokeWidth = strokeWidth;

        this.setCornerRadius(cornerRadius);

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        super.onDraw(shape, canvas, paint);
        // Drawn after the fill so the border lies over its edge.
        shape.draw(canvas, borderPaint);
    }

    public Drawable getDrawable() {
        Drawable[] array = new Drawable[1];
        array[0] = this;
        LayerDrawable layerDrawable = new LayerDrawable(array);
        // Truncated to int: a stroke of 5 gives an inset of 2 on each side.
        int inset = (int) (strokeWidth / 2f);
        layerDrawable.setLayerInset(0, inset, inset, inset, inset);
        return layerDrawable;
    }

    public void setBackgroundColor(int color) {
        this.getPaint().setColor(color);
        invalidateSelf();
    }

    public void setBorderColor(int color) {
        this.borderPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * A LayerDrawable already returned by getDrawable keeps the inset it was built with.
     */
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        this.borderPaint.setStrokeWidth(width);
    }
}
