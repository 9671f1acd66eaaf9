/*
 * Paints a playing card face on top of the bordered rounded rectangle: a large main text in the
 * centre, and a small text with a secondary text under it near the top left. Each text has its own
 * paint and colour. setBounds rescales all three text sizes, the corner radius and the stroke
 * width from the width, so the face looks the same at any size. The seven-argument constructor
 * uses one colour for all texts and repeats the main text as the secondary text.
 */
package com.torretor.cards.presentation.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

abstract class CardFaceDrawable extends BorderedDrawable {

    final static int DefaultBlackColor = 0xff404042;
    final static int DefaultRedColor = 0xffdc3732;
    final static int DefaultWhiteBGColor = 0xfff5f5f5;
    final static int DefaultBlackBGColor = 0xff303032;
    final static int DefaultWhiteColor = 0xffeceeee;
    private final String mainText;
    private final String smallText;
    private final String secondaryText;
    final Paint bigTextPaint;
    private final Paint smallTextPaint;
    final Paint secondaryTextPaint;

    CardFaceDrawable(int backgroundColor, float cornerRadius, int borderColor, float strokeWidth,
                     int textColor, String mainText, String smallText) {
        // One colour for all three texts, with mainText also used as secondaryText.
        this(backgroundColor, cornerRadius, borderColor, strokeWidth, textColor, textColor,
                textColor, mainText, smallText, mainText);
    }

    CardFaceDrawable(int backgroundColor, float cornerRadius, int borderColor, float strokeWidth,
                     int bigTextColor, int smallTextColor, int secondaryTextColor,
                     String mainText, String smallText, String secondaryText) {
        super(backgroundColor, cornerRadius, borderColor, strokeWidth);

        this.mainText = mainText;
        this.smallText = smallText;
        this.secondaryText = secondaryText;

        bigTextPaint = new Paint();
        bigTextPaint.setColor(bigTextColor);
        bigTextPaint.setTextSize(72);
        bigTextPaint.setAntiAlias(true);
        bigTextPaint.setStyle(Paint.Style.FILL);
        bigTextPaint.setTextAlign(Paint.Align.CENTER);

        smallTextPaint = new Paint();
        smallTextPaint.setColor(smallTextColor);
        smallTextPaint.setTextSize(34);
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setStyle(Paint.Style.FILL);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);

        secondaryTextPaint = new Paint();
        secondaryTextPaint.setColor(secondaryTextColor);
        secondaryTextPaint.setTextSize(34);
        secondaryTextPaint.setAntiAlias(true);
        secondaryTextPaint.setStyle(Paint.Style.FILL);
        secondaryTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        super.onDraw(shape, canvas, paint);

        // Integer division picks the centre; with Align.CENTER the text is centred horizontally
        // and its baseline sits one descent below the midpoint.
        canvas.drawText(mainText, canvas.getWidth() / 2, canvas.getHeight() / 2 + bigTextPaint.descent(), bigTextPaint);

        // Centred on a seventh of the width; ascent is negative, so subtracting it puts the text's
        // top at a thirtieth of the height.
        canvas.drawText(smallText, canvas.getWidth() / 7, canvas.getHeight() / 30 - smallTextPaint.ascent(), smallTextPaint);

        // Placed from the small paint's metrics, one descent plus two ascents below the small
        // text's start and raised by a fixed 14 px.
        canvas.drawText(secondaryText, canvas.getWidth() / 7, canvas.getHeight() / 30 + smallTextPaint.descent() - smallTextPaint.ascent() * 2f - 14, secondaryTextPaint);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // All sizes follow the width: 210 px gives main text 70, small 42, secondary 35, corner
        // radius 14 and stroke 2.1.
        bigTextPaint.setTextSize((right - left) / 3f);
        smallTextPaint.setTextSize((right - left) / 5f);
        secondaryTextPaint.setTextSize((right - left) / 6f);
        setCornerRadius((right - left) / 15f);
        setStrokeWidth((right - left) / 100f);
    }
}
