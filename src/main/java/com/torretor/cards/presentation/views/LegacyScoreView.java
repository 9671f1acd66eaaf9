/*
 * Draws a two-sided score bar for a card game. The bar is a rounded pill whose right half fills
 * rightward and left half fills leftward with each side's score, with tick marks, a centre disc
 * holding the trump image, and a label at each end. The view keeps the scores, labels, trump and
 * card style, and the inner ScoreDrawable, installed as the view's background, reads those outer
 * fields when it builds paths and draws. Setters store the value first, then rebuild paths or
 * request a redraw; the paths exist only after setBounds has run once.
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
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.shop.CardFrontStyle;
import com.torretor.cards.model.shop.Theme;

public class LegacyScoreView extends View {
  private ScoreDrawable drawable;
  private Trump trump;
  private CardFrontStyle style;
  /**
   * Read by ScoreDrawable.updateScores to size the fill and count the ticks, so a change needs a
   * path rebuild, not only a redraw.
   */
  private int rightScore;
  private int leftScore;
  /**
   * Drawn centred on the right end of the bar by ScoreDrawable.draw; both labels start as the
   * localized zero.
   */
  private String rightText;
  private String leftText;

  public LegacyScoreView(Context context) {
    super(context);
    init();
  }
  public LegacyScoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * The drawable must exist before setTheme and setCardStyle, since both push changes into it;
   * because style already came from CardFrontStyle.get(), the last call reloads the image only if
   * the two lookups give different ids.
   */
  private void init() {
    rightText = LanguageManager.getNumber(getContext(), 0);
    leftText  = LanguageManager.getNumber(getContext(), 0);
    style = CardFrontStyle.get();

    // The argument order is left fill colour, then right fill colour; the white text colour is
    // replaced by setTheme straight after.
    drawable = new ScoreDrawable(Color.WHITE, Color.BLACK, dpToPx(2), Color.WHITE, 0xDDAA5522, 0xDD44AA66, R.drawable.nosuit);
    setBackground(drawable);

    setTheme(Theme.get());
    setCardStyle(CardFrontStyle.get());
  }

  /**
   * The trump image depends on the card style, so both setTrump and setCardStyle route through
   * here; with no trump the neutral image is shown.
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
    // A null current trump always takes the new value and refreshes, even when the new value is
    // null too.
    if (this.trump == null || !this.trump.equals(trump)) {
      this.trump = trump;
      updateTrump();
    }
  }

  public void setCardStyle(CardFrontStyle style) {
    // Styles are compared by id rather than equals, so another instance with the same id causes no
    // reload.
    if (this.style == null || !this.style.getId().equals(style.getId())) {
      this.style = style;
      updateTrump();
    }
  }

  public void setTheme(Theme theme) {
    drawable.setBackgroundColor(theme.getBackgroundColor());
    drawable.setBorderColor(theme.getTextColor());
    // A white multiplier keeps each source channel and adds the text colour, so black pixels of
    // the suit image come out in the text colour.
    ColorFilter filter = new LightingColorFilter(Color.WHITE, theme.getTextColor());
    drawable.setColorFilter(filter);
    drawable.setTextColor(theme.getTextColor());
    postInvalidate();
  }

  public void setLeftText(String text) {
    if (leftText == null || !leftText.equals(text)) {
      leftText = text;
      postInvalidate();
    }
  }

  public void setRightText(String text) {
    if (rightText == null || !rightText.equals(text)) {
      rightText = text;
      postInvalidate();
    }
  }

  /**
   * The field must be set before updateScores, which reads rightScore from this view;
   * postInvalidate alone would redraw the old paths.
   */
  public void setRightScore(int score) {
    if (rightScore != score) {
      rightScore = score;
      drawable.updateScores();
      postInvalidate();
    }
  }

  public void setLeftScore(int score) {
    if (leftScore != score) {
      leftScore = score;
      drawable.updateScores();
      postInvalidate();
    }
  }

  /**
   * Non-static so it can read the view's scores and labels; getHeight, getResources and getContext
   * here resolve to the enclosing view, since Drawable has none of them.
   */
  class ScoreDrawable extends Drawable {
    private final Paint textPaint = new Paint();
    private final Paint backgroundPaint;
    private final Paint rightBgPaint;
    private final Paint leftBgPaint;
    private final Paint borderPaint;
    private final Paint imagePaint;
    /**
     * Built by updateScores and null until setBounds first runs.
     */
    private Path rightScorePath;
    private Path leftScorePath;
    private Path backgroundPath;
    private Path rightGameScorePath;
    private Path leftGameScorePath;
    private Rect imageBounds;
    /**
     * Holds the image only when the resource does not decode to a bitmap; draw uses it when bitmap
     * is null.
     */
    private Drawable drawable;
    private Bitmap bitmap;

    ScoreDrawable(int backgroundColor, int borderColor, float strokeWidth, int textColor,
                  int leftBackgroundColor, int rightBackgroundColor, int imageResourceId) {
      textPaint.setColor(textColor);
      textPaint.setTextSize(72);
      textPaint.setAntiAlias(true);
      textPaint.setStyle(Paint.Style.FILL);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setTypeface(Typeface.DEFAULT_BOLD);

      bitmap = BitmapFactory.decodeResource(getResources(), imageResourceId);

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
      leftBgPaint.setColor(leftBackgroundColor);
      leftBgPaint.setAntiAlias(true);
      leftBgPaint.setStyle(Paint.Style.FILL);

      rightBgPaint = new Paint();
      rightBgPaint.setColor(rightBackgroundColor);
      rightBgPaint.setAntiAlias(true);
      rightBgPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
      // Layer order: pill fill, each side's score fill, the outline and ticks stroked on top, then
      // the centre disc masking the middle of the fills.
      canvas.drawPath(backgroundPath, backgroundPaint);
      canvas.drawPath(leftScorePath, leftBgPaint);
      canvas.drawPath(rightScorePath, rightBgPaint);
      // Stroking backgroundPath also draws the tick lines; as open straight segments they add
      // nothing to the earlier fill.
      canvas.drawPath(backgroundPath, borderPaint);

      // imageBounds is a square as tall as the view, so the disc's radius is half the view height.
      canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, imageBounds.width() / 2, backgroundPaint);

      if (bitmap != null) {
        canvas.drawBitmap(bitmap, null, imageBounds, imagePaint);
      } else {
        drawable.setBounds(imageBounds);
        drawable.draw(canvas);
      }

      // This equals the background rect's left inset, so each centre-aligned label sits on an end
      // of the straight section; yTextBaseline centres the ascent-to-descent span on the vertical
      // midline.
      float padding = 4 + (canvas.getHeight() * 0.3f);
      float yTextBaseline = (-textPaint.descent() - textPaint.ascent()) / 2.f;
      canvas.drawText(rightText, canvas.getWidth() - padding, (canvas.getHeight() / 2.f) + yTextBaseline, textPaint);
      canvas.drawText(leftText, padding, (canvas.getHeight() / 2.f) + yTextBaseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
      imagePaint.setColorFilter(colorFilter);
      if (drawable != null) {
        drawable.setColorFilter(colorFilter);
      }
    }

    @Override
    public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
      // All size-dependent state is derived here; bounds 400×100 give a background rect (34, 24,
      // 366, 76), image bounds (150, 0, 250, 100) and text size 52 × 0.6 = 31.2.
      super.setBounds(left, top, right, bottom);
      int width = right - left;
      int height = bottom - top;
      RectF rect = getBackgroundRect(width, height);
      updateScores(rect);
      imageBounds = new Rect((width - height) / 2, 0, (width + height) / 2, height);
      textPaint.setTextSize(rect.height() * 0.6f);
    }

    /**
     * Rebuilds from the view's current size instead of the bounds; the score setters call this.
     */
    public void updateScores() {
      updateScores(getBackgroundRect(LegacyScoreView.this.getWidth(), LegacyScoreView.this.getHeight()));
    }

    private void updateScores(RectF bgRect) {
      // Each cap rect is a square as tall as the background rect, centred on its left or right
      // edge, so the 180° arcs bulge past the ends as round caps.
      RectF rightArcRect = new RectF(bgRect.right - (bgRect.height() / 2f), bgRect.top, bgRect.right + (bgRect.height() / 2f), bgRect.bottom);
      RectF leftArcRect = new RectF(bgRect.left - (bgRect.height() / 2f), bgRect.top, bgRect.left + (bgRect.height() / 2f), bgRect.bottom);
      backgroundPath = new Path();
      backgroundPath.moveTo(bgRect.left, bgRect.top);
      backgroundPath.lineTo(bgRect.right, bgRect.top);
      backgroundPath.arcTo(rightArcRect, -90, 180);
      // A new contour starts where the right arc ended; filling closes each half implicitly, and
      // the two halves together cover the pill.
      backgroundPath.moveTo(bgRect.right, bgRect.bottom);
      backgroundPath.lineTo(bgRect.left, bgRect.bottom);
      backgroundPath.arcTo(leftArcRect, 90, 180);
      // The tick at position 7 is always drawn on each side; ticks 1 to score follow, none when
      // the score is 0.
      float rightScoreZeroPoint = getRightScoreX(bgRect, 7);
      backgroundPath.moveTo(rightScoreZeroPoint, bgRect.top);
      backgroundPath.lineTo(rightScoreZeroPoint, bgRect.bottom);
      for (int i = 0; i < rightScore; i++) {
        float scorePoint = getRightScoreX(bgRect, i + 1);
        backgroundPath.moveTo(scorePoint, bgRect.top);
        backgroundPath.lineTo(scorePoint, bgRect.bottom);
      }

      float leftScoreZeroPoint = getLeftScoreX(bgRect, 7);
      backgroundPath.moveTo(leftScoreZeroPoint, bgRect.top);
      backgroundPath.lineTo(leftScoreZeroPoint, bgRect.bottom);
      for (int i = 0; i < leftScore; i++) {
        float scorePoint = getLeftScoreX(bgRect, i + 1);
        backgroundPath.moveTo(scorePoint, bgRect.top);
        backgroundPath.lineTo(scorePoint, bgRect.bottom);
      }

      // The fill runs from the centre to the current score's tick; at score 0 both edges are the
      // centre and the rect is empty.
      float rightScoreX = getRightScoreX(bgRect, rightScore);
      rightScorePath = new Path();
      rightScorePath.addRect(bgRect.left + (bgRect.width() / 2), bgRect.top, rightScoreX, bgRect.bottom, Path.Direction.CW);

      float leftScoreX = getLeftScoreX(bgRect, leftScore);
      leftScorePath = new Path();
      leftScorePath.addRect(leftScoreX, bgRect.top, bgRect.left + bgRect.width() / 2, bgRect.bottom, Path.Direction.CW);
    }

    private RectF getBackgroundRect(float width, float height) {
      // Insets are 0.2 × height + 4 vertically and 0.3 × height + 4 horizontally, so the bar is
      // 0.6 × height − 8 pixels tall.
      float xCardImagePadding = (height - (height * 0.6f)) / 2;
      float xPadding = 4 + (height * 0.6f) / 2;
      return new RectF(xPadding, xCardImagePadding + 4, (width - xPadding), (height - xCardImagePadding - 4));
    }

    /**
     * Position 0 is the centre; position 1 starts half the view height out, clear of the centre
     * disc, and steps of dx put position 7 at bgRect.right minus half the rect's height. With
     * bounds 400×100: centre 200, endPoint 332 − 26 − 166 − 50 = 90, dx ≈ 12.86, so score 1 gives
     * 262.86 and score 7 gives 340.
     */
    private float getRightScoreX(RectF bgRect, int score) {
      float originPoint = bgRect.left + (bgRect.width() / 2);
      float endPoint = bgRect.width() - (bgRect.height() / 2) - (bgRect.width() / 2);
      endPoint -= getHeight() / 2; // dot
      float dx = endPoint / 7;

      if (score == 0) { // center of the background
        return originPoint;
      }
      // add center dot
      originPoint += getHeight() / 2;
      // and then add dx for every +1 score
      originPoint += dx * score;
      return originPoint;
    }

    /**
     * Mirror of getRightScoreX, measuring the same distances leftward, so score 7 lands at
     * bgRect.left plus half the rect's height.
     */
    private float getLeftScoreX(RectF bgRect, int score) {
      float originPoint = bgRect.left + (bgRect.width() / 2);
      float endPoint = bgRect.width() - (bgRect.height() / 2) - (bgRect.width() / 2);
      endPoint -= getHeight() / 2; // dot
      float dx = endPoint / 7;

      if (score == 0) {
        return originPoint;
      }

      originPoint -= getHeight() / 2;
      originPoint -= dx * score;
      return originPoint;
    }

    /**
     * Bitmaps draw through imagePaint, which carries the theme filter; a fallback Drawable is
     * given the same filter, and clearing drawable when a bitmap decodes keeps draw on the bitmap
     * branch.
     */
    public void setImage(int resourceId) {
      this.bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
      if (bitmap == null) {
        this.drawable = ContextCompat.getDrawable(getContext(), resourceId);
        if (imagePaint != null && imagePaint.getColorFilter() != null) {
          drawable.setColorFilter(imagePaint.getColorFilter());
        }
      } else {
        this.drawable = null;
      }
    }

    public String getLeftText() {
      return leftText;
    }

    void setBackgroundColor(int color) {
      backgroundPaint.setColor(color);
    }

    void setBorderColor(int color) {
      borderPaint.setColor(color);
    }

    void setTextColor(int color) {
      textPaint.setColor(color);
    }
  }

  /**
   * Uses the system display density and truncates, e.g. 2 dp at density 2.75 gives 5 px.
   */
  public static int dpToPx(int value) {
    return (int)(value * Resources.getSystem().getDisplayMetrics().density);
  }
}
