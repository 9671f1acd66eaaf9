/*
 * Pairs four seat profiles with one center profile for display.
 */
package com.torretor.cards.presentation.model;

public class GameCardModel implements Model {

    private ProfileModel[] profileModels;
    private ProfileModel centerImage;

    public GameCardModel(ProfileModel[] profileModels, ProfileModel myProfile) {
        this.profileModels = new ProfileModel[4];
        // Exactly four entries are copied into a private array, so the caller's array must hold at
        // least four or arraycopy throws.
        System.arraycopy(profileModels, 0, this.profileModels, 0, 4);
        this.centerImage = myProfile;
    }

    public GameCardModel(ProfileModel[] profileModels, int imageId) {
        // The center profile gets an empty title and no click listener.
        this(profileModels, new ProfileModel("", imageId, null));
    }

    public ProfileModel[] getProfileModels() {
        return profileModels;
    }

    public ProfileModel getCenterImage() {
        return centerImage;
    }
}
