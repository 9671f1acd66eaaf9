/*
 * Builds Player objects from game JSON and moves them through Android Parcels. Both JSON readers
 * gather uid, name, avatar id and experience, then hand them to the private getPlayer, which picks
 * the subclass by uid. writePlayer and readPlayer share a one-byte type tag, so the two must be
 * changed together.
 */
package com.torretor.cards.model.player;

import android.os.Parcel;

import com.squareup.moshi.JsonReader;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Factory class for Player.
 */
public class PlayerFactory {

    private static Player getPlayer(
            int uid,
            int index,
            String name,
            String avatarId,
            int experience,
            int rank) {
        // Fetched before the uid tests, so LocalPlayer.get() runs even when a computer or fake
        // player is returned.
        int localPlayerId = LocalPlayer.get().getUid();

        // Uids 0 and 1 are tested before the local uid, so they win even if LocalPlayer holds that
        // uid. A match on the local uid returns the shared LocalPlayer instance as it is, ignoring
        // the index and other values passed in.
        if (uid == 0) {
            return new ComputerPlayer(index);
        } else if (uid == 1) {
            return new FakePlayer(index, name, avatarId);
        }

        if (localPlayerId == uid) {
            return LocalPlayer.get();
        }

        return new RemotePlayer(uid, index, name, avatarId, experience, rank);

    }

    /**
     * Create player from JSON read.
     * @param reader The JSON reader positioned at the player object
     * @param index The index of the player
     * @return A Player object.
     */
    public static Player getPlayer(JsonReader reader, int index) throws IOException {
        // Consumes the whole object from begin to end, skipping any key other than u, n, a and s.
        // A missing u leaves uid 0, which yields a ComputerPlayer.
        reader.beginObject();


        String name = "";
        String avatarId = "Avatar1";
        int uid = 0;
        int experience = 0;

        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                case "u":
                    uid = reader.nextInt();
                    break;
                case "n":
                    name = reader.nextString();
                    break;
                case "a":
                    avatarId = reader.nextString();
                    break;
                case "s":
                    experience = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        // Rank is always passed as 1 here; only RemotePlayer uses it.
        return getPlayer(uid, index, name, avatarId, experience, 1);
    }

    /**
     * Create a player from JSON
     * @param playerJson The player JSON
     * @param index The index of the player
     * @return A Player object.
     */
    public static Player getPlayer(JSONObject playerJson, int index) {
        // A null object, or a read error such as a non-numeric u, falls through to a
        // ComputerPlayer at this index.
        try {
            if(playerJson != null) {
                int uid = playerJson.has("u") ? playerJson.getInt("u") : 0;
                String name = playerJson.has("n") ? playerJson.getString("n") : "";
                String avatarId = playerJson.has("a") ? playerJson.getString("a") : "Avatar1";
                int experience = playerJson.has("s") ? playerJson.getInt("s") : 0;
                return getPlayer(uid, index, name, avatarId, experience, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ComputerPlayer(index);
    }

    public static Player readPlayer(Parcel parcel) {
        Player player = null;
        // Tag written by writePlayer: 1 fake, 2 computer, 3 remote, 4 local, 0 none. Tag 4 carries
        // no data, so the local player comes back as the shared instance.
        byte type = parcel.readByte();

        switch (type) {
            case 1:
                player = parcel.readParcelable(FakePlayer.class.getClassLoader());
                break;
            case 2:
                player = parcel.readParcelable(ComputerPlayer.class.getClassLoader());
                break;
            case 3:
                player = parcel.readParcelable(RemotePlayer.class.getClassLoader());
                break;
            case 4:
                player = LocalPlayer.get();
                break;
            case 0:
            default:
                player = null;
        }

        return player;
    }

    /**
     * The first matching instanceof wins, so for an object that matches more than one class this
     * order decides its tag.
     */
    public static void writePlayer(Parcel dest, Player player, int flag) {
        if (player instanceof FakePlayer) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(player, flag);
        } else if (player instanceof ComputerPlayer) {
            dest.writeByte((byte) 2);
            dest.writeParcelable(player, flag);
        } else if (player instanceof RemotePlayer) {
            dest.writeByte((byte) 3);
            dest.writeParcelable(player, flag);
        } else if (player instanceof LocalPlayer) {
            dest.writeByte((byte) 4);
        } else {
            dest.writeByte((byte) 0);
        }
    }
}
