/*
 * Draws its image clipped to a circle inside a filled border ring. On every draw, the current
 * drawable becomes a bitmap, taken directly from a BitmapDrawable or otherwise rendered at the
 * view's size. That bitmap is scaled to the canvas and used as a shader for the inner circle.
 * onMeasure stores the size minus the border on each side, and onDraw sizes both circles from it,
 * so a measure pass must come before drawing.
 */
package com.torretor.cards.presentation.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircularImageView extends AppCompatImageView {

    /**
     * Border width in pixels; it offsets the circle centre and sets the ring's thickness.
     */
    private int borderWidth = 8;
    private int viewWidth;
    private int viewHeight;
    private Bitmap image;
    private Paint paintBorder;
    private BitmapShader shader;
    private Paint paint;

    public CircularImageView(Context context) {
        super(context);
        setup();
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paintBorder = new Paint();
        setBorderColor(Color.WHITE);
        paintBorder.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, paintBorder);
    }

    /**
     * viewWidth is derived from the border only in onMeasure, so a new width changes the circle
     * size only after the next measure pass.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.invalidate();
    }

    public void setBorderColor(int borderColor) {
        if (paintBorder != null)
            paintBorder.setColor(borderColor);

        this.invalidate();
    }

    private void loadBitmap() {
        Drawable drawable = this.getDrawable();

        if (drawable instanceof BitmapDrawable) {
            image = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            // Vector, colour and shape drawables have no bitmap, so they are drawn into one of the
            // view's size.
            image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(new Canvas(image));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Reloads on every draw so a newly set drawable is picked up; if the drawable is null or
        // the view has no size yet, image keeps its previous bitmap.
        loadBitmap();

        if (image == null)
            return;

        // The bitmap is stretched to the full canvas without keeping its aspect ratio, and CLAMP
        // repeats edge pixels beyond it.
        shader = new BitmapShader(Bitmap.createScaledBitmap(image, canvas.getWidth(), canvas.getHeight(), false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        // Width 100 and border 8 give viewWidth 84 and circleCenter 42, so both circles are
        // centred at 50. The ring has radius 46 and the image radius 38, leaving an 8 px border
        // visible.
        int circleCenter = viewWidth / 2;

        canvas.drawCircle(
                circleCenter + borderWidth,
                circleCenter + borderWidth,
                ((circleCenter + borderWidth) - 4.0f),
                paintBorder);

        canvas.drawCircle(
                circleCenter + borderWidth,
                circleCenter + borderWidth,
                ((circleCenter) - 4.0f),
                paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so getMeasuredWidth and getMeasuredHeight hold ImageView's own
        // measurement for the non-exact cases.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec, widthMeasureSpec);

        // For non-EXACTLY specs the size is the one ImageView measured for the image.
        viewWidth = width - (borderWidth * 2);
        viewHeight = height - (borderWidth * 2);

        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        } else {
            return getMeasuredWidth();
        }
    }

    private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);


        if (specMode == MeasureSpec.EXACTLY) {
            // Two pixels are added in either mode, so an exact 100 by 100 spec measures 100 by
            // 102.
            return specSize + 2;
        } else {
            return getMeasuredHeight() + 2;
        }
    }
}
