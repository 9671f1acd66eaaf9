/*
 * Composite score bar that looks up its child views after inflation and forwards trump, card
 * style, score, goal and extra score values to a ScoreViewFill child. Theme colors go to that
 * child and to the two side labels and the background view. The children are found only in
 * onFinishInflate, so every setter needs the layout to have been inflated first.
 */
package com.torretor.cards.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretor.cards.R;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.shop.CardFrontStyle;
import com.torretor.cards.model.shop.Theme;

public class ScoreView extends RelativeLayout {

    private TextView leftTextView;
    private TextView rightTextView;
    private ScoreViewFill scoreViewFill;
    private View backgroundView;

    public ScoreView(Context context) {
        super(context);
        init();
    }

    public ScoreView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = findViewById(R.id.background_view);
        leftTextView = findViewById(R.id.left_text);
        rightTextView = findViewById(R.id.right_text);
        scoreViewFill = findViewById(R.id.score_view_fill);
        setTheme(Theme.get());
    }

    public Trump getTrump() {
        return scoreViewFill.getTrump();
    }

    public void setTrump(Trump trump) {
        scoreViewFill.setTrump(trump);
    }

    public void setCardStyle(CardFrontStyle cardStyle) {
        scoreViewFill.setCardStyle(cardStyle);
    }

    /**
     * The fill receives the whole theme, while the labels and background take only its text and
     * background colors.
     */
    public void setTheme(Theme theme) {
        scoreViewFill.setTheme(theme);
        leftTextView.setTextColor(theme.getTextColor());
        leftTextView.setBackgroundColor(theme.getBackgroundColor());
        rightTextView.setTextColor(theme.getTextColor());
        rightTextView.setBackgroundColor(theme.getBackgroundColor());
        backgroundView.setBackgroundColor(theme.getBackgroundColor());
    }

    public void setGameMaxScore(int score) {
        scoreViewFill.setGameMaxScore(score);
    }

    public void setRightScore(int score) {
        scoreViewFill.setRightScore(score);
    }

    /**
     * Sets both scores with a single forwarded call.
     */
    public void setGameScores(int leftScore, int rightScore) {
        scoreViewFill.setGameScores(leftScore, rightScore);
    }

    public void setLeftScore(int score) {
        scoreViewFill.setLeftScore(score);
    }

    public void setRightGoal(int goal) {
        scoreViewFill.setRightGoal(goal);
    }

    public void setLeftGoal(int goal) {
        scoreViewFill.setLeftGoal(goal);
    }

    public void setRightExtraScore(int score) {
        scoreViewFill.setRightExtraScore(score);
    }

    public void setLeftExtraScore(int score) {
        scoreViewFill.setLeftExtraScore(score);
    }

    private void init() {
    }
}
