package com.torretor.cards.model.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.torretor.cards.R;
import com.torretor.cards.managers.BlockUserManager;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.player.action.PlayerAction;
import com.torretor.cards.model.player.action.PlayerActionListener;
import com.torretor.cards.model.player.request.PlayerActionRequest;

import java.lang.reflect.Field;

/**
 * Player base Class
 */
public abstract class Player implements Parcelable {

  // Game ID of the player
  int uid;
  // Playing order of the player
  int index;
  // Display name
  String displayName;
  // Avatar id
  String avatarId;
  // Player experience;
  long experience;
  // Player rank;
  long rank;

  // Current player action request, null if no requests are pending.
  PlayerActionRequest pendingRequest;

  // The consumer listener for player action
  PlayerActionListener pendingActionListener;

  // The last id that is used for player actions request.
  long lastActionRequestId = -1L;

  protected Game game;

  public int getUid() {
    return uid;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }


  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }


  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String name) {
    this.displayName = name;
  }

  public String getAvatarId() {
    return this.avatarId;
  }

  public void setAvatarId(String avatarId) {
    this.avatarId = avatarId;
  }

  public int getAvatarResourceId() {
    // An empty id yields the default avatar; the id is lowercased before the field lookup, so
    // "Avatar3" and "avatar3" resolve alike.
    if (avatarId.length() > 0) {
      return getResId(avatarId.toLowerCase(), R.drawable.class);
    } else {
      return R.drawable.avatar1;
    }
  }

  public long getExperience() {
    return this.experience;
  }

  public void setExperience(long experience) {
    this.experience = experience;
  }

  public long getRank() {
    return this.rank;
  }

  public void setRank(long rank) {
    this.rank = rank;
  }

  /**
   * Get the game of the player
   * @return the game of the player
   */
  public Game getGame() {
    return game;
  }

  /**
   * Set the game of the player.
   */
  public void setGame(Game game) {
    this.game = game;
  }

  // Looks up a drawable id by field name, falling back to the default avatar.
  private int getResId(String resName, Class<?> c) {
    try {
      Field idField = c.getDeclaredField(resName);
      // Drawable ids are static fields, so the object argument is ignored; any lookup failure
      // falls back to the default avatar.
      return idField.getInt(idField);
    } catch (Exception e) {
      e.printStackTrace();
      return R.drawable.avatar1;
    }
  }

  /**
   * Copy data from existing player
   */
  public void copyFrom(Player player) {
    // Copying between different subclasses is rejected, so subclass state never mixes with another
    // type's identity fields.
    if (getClass() != player.getClass()) {
      throw new IllegalStateException();
    }

    // Index and the pending action state are deliberately not copied; the receiver keeps its own
    // seat and requests.
    uid = player.uid;
    avatarId = player.avatarId;
    displayName = player.displayName;
    experience = player.experience;
    rank = player.rank;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Player player = (Player) o;

    // Equality uses only uid and seat index, so the same user at another index is a different
    // player.
    if (getUid() != player.getUid()) return false;
    if (getIndex() != player.getIndex()) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return 31 * getUid() + getIndex();
  }

  /**
   * Constructor. A blocked user gets the blocked display name instead of the given one.
   */
  public Player(int uid, int index, String displayName, String avatarId, int experience, int rank) {
    this.uid = uid;
    this.index = index;
    // The blocked check uses the uid at construction time only; a later block or setDisplayName
    // does not apply it.
    if(BlockUserManager.isBlocked(uid))
      this.displayName = BlockUserManager.getBlockedDisplayName();
    else
      this.displayName = displayName;
    this.avatarId = avatarId;
    this.experience = experience;
    this.rank = rank;
  }

  /**
   * Ask this player to take action
   *
   * @param request  The request of action
   * @param listener The consumer of action from this player
   * @return true the request is accepted, false if there is another request pending, or the request id is
   * not greater than previously accepted request id.
   */
  public boolean takeAction(PlayerActionRequest request, PlayerActionListener listener) {
    // Ids must strictly increase: after accepting id 5, a retry of 5 or a stale 4 is refused until
    // clearActions resets to -1.
    if (pendingRequest == null && request.id > lastActionRequestId) {
      pendingRequest = request;
      pendingActionListener = listener;
      lastActionRequestId = request.id;
      return true;
    }

    return false;
  }

  public void clearActions() {
    pendingRequest = null;
    pendingActionListener = null;
    lastActionRequestId = -1L;
  }

  /**
   * State is cleared before the callback so the listener can immediately issue the next request
   * without being refused as pending.
   */
  void notifyAction(PlayerAction action) {
    PlayerActionListener listener = pendingActionListener;
    pendingActionListener = null;
    pendingRequest = null;

    if (listener != null) {
      listener.onAction(action);
    }
  }

  /**
   * Timeout for the action request. Safe to call regardless of whether the player has responded.
   *
   * @param request The timed out request
   * @return true if the request is still active.
   */
  public boolean actionTimedOut(PlayerActionRequest request) {
    // Only reports whether the given request is still pending; it does not clear it, so the caller
    // decides how to finish it.
    if (pendingRequest != null && pendingRequest.id == request.id) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "(" + uid + ", " + displayName + ", index:" + index + ")";
  }

  // Parcelable interface
  @Override
  public int describeContents() {
    return 0;
  }


  /**
   * Read order must match writeToParcel exactly; pending requests and the game are not carried
   * across.
   */
  protected Player(Parcel source) {
    this.uid = source.readInt();
    this.index = source.readInt();
    this.displayName = source.readString();
    this.avatarId = source.readString();
    this.experience = source.readLong();
    this.rank = source.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(uid);
    dest.writeInt(index);
    dest.writeString(displayName);
    dest.writeString(avatarId);
    dest.writeLong(experience);
    dest.writeLong(rank);
  }
}
