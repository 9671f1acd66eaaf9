/*
 * Holds a player known only by the data received for it, built by PlayerFactory for any uid other
 * than 0, 1 and the local uid. It adds nothing to Player except a toString prefix and Parcel
 * support.
 */
package com.torretor.cards.model.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a remote player, not controlled by local user.
 */
public class RemotePlayer extends Player {

    public RemotePlayer(
            int uid,
            int index,
            String name,
            String avatarId,
            int experience,
            int rank) {
        super(uid, index, name, avatarId, experience, rank);
    }


    @Override
    public String toString() {
        return "RemotePlayer" + super.toString();
    }


    // Parcelable
    public static final Parcelable.Creator<RemotePlayer> CREATOR
            = new Parcelable.Creator<RemotePlayer>() {
        public RemotePlayer createFromParcel(Parcel in) {
            return new RemotePlayer(in);
        }

        public RemotePlayer[] newArray(int size) {
            return new RemotePlayer[size];
        }
    };

    /**
     * Relies on Player reading fields in the order Player.writeToParcel writes them; CREATOR calls
     * this for tag 3 in PlayerFactory.readPlayer.
     */
    RemotePlayer(Parcel source) {
        super(source);
    }
}
