/*
 * Acts as a computer opponent that waits a random 10 to 3009 milliseconds before each bid, trump
 * choice, discard and play. Each override posts the inherited ComputerPlayer decision to the main
 * thread through a single Handler created on first use. As a result, the decision runs on the UI
 * thread after the overriding method has already returned. The Parcel constructor and CREATOR let
 * the player be rebuilt from a Parcel.
 */
package com.torretor.cards.model.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

public class FakePlayer extends ComputerPlayer {
    private Handler handler;
    FakePlayer(int index, String displayName, String avatarId) {
        super(1, index, displayName, avatarId);
    }

    /**
     * Start fake player thinking about its next play.
     */
    @Override
    void doPlay() {
        // The Handler is bound to the main looper, so the delayed decision runs on the UI thread
        // whichever thread called this.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        int millis = new Random().nextInt(3000) + 10;
        handler.postDelayed(
                super::doPlay,
                millis
        );
    }

    @Override
    void doTrump() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        int millis = new Random().nextInt(3000) + 10;
        handler.postDelayed(
                super::doTrump,
                millis
        );
    }

    /**
     * Start Fake player thinking about its next discard.
     */
    @Override
    void doDiscard(int suggestedSize) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        int millis = new Random().nextInt(3000) + 10;
        // The lambda captures suggestedSize so that the delayed call receives the same value that
        // was passed in.
        handler.postDelayed(
                () -> super.doDiscard(suggestedSize),
                millis
        );

    }

    @Override
    void doBid() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        int millis = new Random().nextInt(3000) + 10;
        handler.postDelayed(
                super::doBid,
                millis
        );
    }

    FakePlayer(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FakePlayer> CREATOR
            = new Parcelable.Creator<FakePlayer>() {
        public FakePlayer createFromParcel(Parcel in) {
            return new FakePlayer(in);
        }

        public FakePlayer[] newArray(int size) {
            return new FakePlayer[size];
        }
    };
}
