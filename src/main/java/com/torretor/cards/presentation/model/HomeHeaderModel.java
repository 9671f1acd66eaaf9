/*
 * Plain data for the home header: three texts, an avatar drawable id and one click listener each
 * for the left, middle and right areas, read by HomeHeaderPresenter.populate.
 */
package com.torretor.cards.presentation.model;

import android.view.View;

public class HomeHeaderModel implements Model {

    public int avatarId;
    public String leftText;
    public String rightText;
    public String middleText;
    public View.OnClickListener leftClickListener;
    public View.OnClickListener middleClickListener;
    public View.OnClickListener rightClickListener;

    /**
     * Texts arrive in right, middle, left order while listeners arrive left, middle, right, so
     * callers must match each argument to its side by position.
     */
    public HomeHeaderModel(String rightText, String middleText, String leftText, int avatarId,
                           View.OnClickListener leftClickListener, View.OnClickListener middleClickListener, View.OnClickListener rightClickListener) {
        this.rightText = rightText;
        this.middleText = middleText;
        this.leftText = leftText;
        this.avatarId = avatarId;
        this.leftClickListener = leftClickListener;
        this.middleClickListener = middleClickListener;
        this.rightClickListener = rightClickListener;
    }
}
