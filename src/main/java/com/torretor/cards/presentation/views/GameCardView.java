/*
 * Shows a square, rounded, bordered card with a central profile image and four profile views at
 * bottom, right, top and left. setModel copies titles, images and click listeners from a
 * GameCardModel into those five views, and setTheme recolours them. turn animates the four outer
 * views around a circle for a given number of quarter turns. Layout anchors the outer views at 20
 * and 80 percent of the card's size, on the same circle of radius 0.3 width that turn moves them
 * along.
 */
package com.torretor.cards.presentation.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.torretor.cards.model.shop.Theme;
import com.torretor.cards.presentation.model.GameCardModel;
import com.torretor.cards.presentation.model.ProfileModel;

public class GameCardView extends FrameLayout {
    BorderedDrawable backgroundDrawable;
    ProfileView centerImage;

    public ProfileView[] getProfileViews() {
        return profileViews;
    }

    public ProfileView getCenterImage() {
        return centerImage;
    }

    GameCardModel model;
    /**
     * Exactly four outer views; setModel, setTheme and onLayout index 0 to 3.
     */
    ProfileView[] profileViews = new ProfileView[4];

    public GameCardView(Context context) {
        super(context);
        init(context);
    }

    public GameCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The card starts with a translucent black fill; setTheme replaces it with translucent
        // white.
        backgroundDrawable = new BorderedDrawable(0x33000000, 100, Color.WHITE, 4);
        setBackground(backgroundDrawable.getDrawable());

        for (int i = 0; i < 4; ++i) {
            profileViews[i] = new ProfileView(context);
            addView(profileViews[i]);
        }

        centerImage = new ProfileView(context);
        addView(centerImage);

        // Lets the outer views draw past the card's edges.
        setClipChildren(false);
    }

    public void setTheme(Theme theme) {
        backgroundDrawable.setBackgroundColor(0x33ffffff);
        backgroundDrawable.setBorderColor(theme.getTextColor());
        centerImage.setTheme(theme);

        for (int i = 0; i < 4; ++i) {
            profileViews[i].setTheme(theme);
        }
    }

    public void setModel(GameCardModel model) {
        this.model = model;
        for (int i = 0; i < 4; ++i) {
            // The model must supply at least four profile models; fewer throws
            // ArrayIndexOutOfBoundsException.
            ProfileModel profileModel = model.getProfileModels()[i];
            profileViews[i].setTitle(profileModel.getTitle());
            profileViews[i].setProfileImageResource(profileModel.getImageId());
            profileViews[i].setOnClickListener(profileModel.getOnClickListener());
        }
        centerImage.setTitle(model.getCenterImage().getTitle());
        centerImage.setProfileImageResource(model.getCenterImage().getImageId());
        centerImage.setOnClickListener(model.getCenterImage().getOnClickListener());
        invalidate();
    }

    public GameCardModel getModel() {
        return model;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        for (ProfileView pv : profileViews) {
            // A widthUsed of 80 percent of the card's width leaves each outer view only the
            // remaining fifth, less padding, as its width limit. The centre image is measured only
            // by super.
            measureChildWithMargins(pv, widthMeasureSpec, (int) (width * .8f), heightMeasureSpec, 0);
        }
        // The card is forced square, with height equal to width.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;

        // On a 500 px card the centre image is 100 px square, centred at 250.
        int circleDiameter = width / 5;
        centerImage.layout(width / 2 - circleDiameter / 2, height / 2 - circleDiameter / 2,
                width / 2 + circleDiameter / 2, height / 2 + circleDiameter / 2);

        int profMeasuredWidth = profileViews[0].getMeasuredWidth();
        int profMeasuredHeight = profileViews[0].getMeasuredHeight();

        // Each outer view is centred horizontally on its anchor but offset vertically by half its
        // width, not half its height. View 0 sits 80 percent down, view 1 80 percent across, view
        // 2 20 percent down and view 3 20 percent across.
        profileViews[0].layout(width / 2 - profMeasuredWidth / 2, (int) (height * .8f) - profMeasuredWidth / 2,
                width / 2 + profMeasuredWidth / 2, (int) (height * .8f) - profMeasuredWidth / 2 + profMeasuredHeight);

        profMeasuredWidth = profileViews[1].getMeasuredWidth();
        profMeasuredHeight = profileViews[1].getMeasuredHeight();

        profileViews[1].layout((int) (width * .8f) - profMeasuredWidth / 2, (int) (height / 2f) - profMeasuredWidth / 2,
                (int) (width * .8f) + profMeasuredWidth / 2, (int) (height / 2f) - profMeasuredWidth / 2 + profMeasuredHeight);

        profMeasuredWidth = profileViews[2].getMeasuredWidth();
        profMeasuredHeight = profileViews[2].getMeasuredHeight();

        profileViews[2].layout(width / 2 - profMeasuredWidth / 2, (int) (height * .2f) - profMeasuredWidth / 2,
                width / 2 + profMeasuredWidth / 2, (int) (height * .2f) - profMeasuredWidth / 2 + profMeasuredHeight);

        profMeasuredWidth = profileViews[3].getMeasuredWidth();
        profMeasuredHeight = profileViews[3].getMeasuredHeight();

        profileViews[3].layout((int) (width * .2f) - profMeasuredWidth / 2, (int) (height / 2f) - profMeasuredWidth / 2,
                (int) (width * .2f) + profMeasuredWidth / 2, (int) (height / 2f) - profMeasuredWidth / 2 + profMeasuredHeight);

        // The corner radius is a quarter of the width, e.g. 125 on a 500 px card.
        backgroundDrawable.setCornerRadius(width / 4);
    }

    public void turn(int quarters, Animator.AnimatorListener listener) {
        int profViewWidth = profileViews[0].getMeasuredWidth();

        Path path = new Path();
        // A radius of 0.3 of the width puts the circle through the outer views' 20 and 80 percent
        // anchors.
        path.addCircle(this.getWidth() / 2, this.getHeight() / 2, (int) (this.getWidth() * .3), Path.Direction.CW);

        // The animated value is the fraction of the circle travelled, a quarter per quarter turn;
        // quarters 2 runs from 0 to 0.5 in the same 500 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 0.25f * quarters);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                PathMeasure pathMeasure = new PathMeasure(path, true);
                pathMeasure.getPosTan(pathMeasure.getLength() * value, point, null);

                // View 1 takes the path point, and the others take it rotated about the centre by
                // whole quarter turns through swapped and mirrored coordinates, keeping the four
                // views 90 degrees apart.
                profileViews[1].setX(point[0] - profViewWidth / 2);
                profileViews[1].setY(point[1] - profViewWidth / 2);
                profileViews[2].setX(point[1] - profViewWidth / 2);
                profileViews[2].setY(GameCardView.this.getHeight() - point[0] - profViewWidth / 2);
                profileViews[3].setX(GameCardView.this.getWidth() - point[0] - profViewWidth / 2);
                profileViews[3].setY(GameCardView.this.getHeight() - point[1] - profViewWidth / 2);
                profileViews[0].setX(GameCardView.this.getWidth() - point[1] - profViewWidth / 2);
                profileViews[0].setY(point[0] - profViewWidth / 2);
            }

            // Buffer reused by getPosTan for the x and y of the current point.
            float[] point = new float[]{0f, 0f};
        });
        animator.start();
        if (listener != null) animator.addListener(listener);
    }
}
