/*
 * Holds a title, an image resource id and an optional click listener for one profile picture,
 * given directly or read from a Player.
 */
package com.torretor.cards.presentation.model;

import android.view.View;

import com.torretor.cards.model.player.Player;

public class ProfileModel implements Model {
    private String title;
    private int imageId;
    private View.OnClickListener onClickListener;

    public ProfileModel(Player player) {
        // Passes a null listener, so no click handler is attached.
        this(player, null);
    }

    public ProfileModel(Player player, View.OnClickListener onClickListener) {
        this(player.getDisplayName(), player.getAvatarResourceId(), onClickListener);
    }

    public ProfileModel(String title, int imageId, View.OnClickListener onClickListener) {
        this.title = title;
        this.imageId = imageId;
        this.onClickListener = onClickListener;
    }

    /**
     * Refreshes title and image from the player but keeps the current click listener.
     */
    public void setPlayer(Player player) {
        this.title = player.getDisplayName();
        this.imageId = player.getAvatarResourceId();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImageId() {
        return imageId;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
