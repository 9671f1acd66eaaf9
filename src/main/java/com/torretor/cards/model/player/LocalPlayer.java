/*
 * Represents the person using the device as one shared player whose uid, name, avatar, experience,
 * rank and messaging token are loaded from LocalStore on the first get() and written back by
 * save(). The engine hands it requests through takeAction, which opens the matching board control.
 * The board then calls onTrump, onPlay, onBid or onDiscard, and each turns the user's choice into
 * an action for the pending request. actionTimedOut closes the control and, for trump, submits a
 * suggested choice. Default moves come from a throwaway ComputerPlayer seated at the local index
 * over clientGame. updateUser and updateFirebase push the local identity to the remote user
 * record.
 */
package com.torretor.cards.model.player;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.managers.net.user.CreateUserDataTask;
import com.torretor.cards.managers.net.user.UpdateUserDataTask;
import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.card.Suit;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.game.GameRound;
import com.torretor.cards.model.player.action.BidAction;
import com.torretor.cards.model.player.action.DiscardAction;
import com.torretor.cards.model.player.action.PlayAction;
import com.torretor.cards.model.player.action.PlayerAction;
import com.torretor.cards.model.player.action.PlayerActionListener;
import com.torretor.cards.model.player.action.TrumpAction;
import com.torretor.cards.model.player.request.BidActionRequest;
import com.torretor.cards.model.player.request.DiscardActionRequest;
import com.torretor.cards.model.player.request.PlayActionRequest;
import com.torretor.cards.model.player.request.PlayerActionRequest;
import com.torretor.cards.model.player.request.TrumpActionRequest;
import com.torretor.cards.model.stats.GameStats;
import com.torretor.cards.presentation.views.BoardView;
import com.torretor.cards.presentation.views.PlayerPresenterDelegate;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class  LocalPlayer extends Player implements PlayerPresenterDelegate {
    private static final String kMyUIDKey = "MyUIDKey";
    private static final String kMyNameKey = "MyNameKey";
    private static final String kMyAvatarKey = "MyAvatarKey";
    private static final String kMyExperimentKey = "MyExperimentKey";
    private static final String kMyRankKey = "MyRankKey";

    private static final String kMyFirebaseTokenKey = "MyFirebaseTokenKey";
    /**
     * Created lazily by get() and also returned by the Parcelable CREATOR; the constructor is
     * private, so get() is the only place a LocalPlayer is built.
     */
    private static LocalPlayer instance;
    /**
     * The game shown on the board. Methods that null-check it return neutral values without it,
     * while getLastRound, getLocalPlayerIndex and the default-move helpers need it set first.
     */
    private Game clientGame;
    private BoardView boardView;
    /**
     * Null until loaded or fetched; updateFirebase compares new tokens against it to detect a
     * change.
     */
    private String firebaseToken;

    /**
     * On the first call, a missing uid reads as 0, which marks an unregistered user (see
     * updateUser); missing name and avatar become empty strings, and a missing token stays null.
     */
    public static LocalPlayer get() {
        if (instance == null) {
            int uid = LocalStore.getInteger(kMyUIDKey, 0);
            String displayName = LocalStore.getString(kMyNameKey, "");
            String avatarId = LocalStore.getString(kMyAvatarKey, "");
            int experience = LocalStore.getInteger(kMyExperimentKey, 0);
            int rank = LocalStore.getInteger(kMyRankKey, 0);
            instance = new LocalPlayer(uid, displayName, avatarId, experience, rank);
            instance.firebaseToken = LocalStore.getString(kMyFirebaseTokenKey, null);
        }
        return instance;
    }

    @Override
    public boolean equals(Object o) {
        // Any two LocalPlayer objects compare equal, because only the class is compared.
        if (this == o) return true;
        if (o == null) return false;
        return getClass() == o.getClass();
    }

    public static void save() {
        // Does nothing before get() has created the instance.
        if (instance == null) {
            return;
        }
        // Experience and rank are written as Long but read back with getInteger; the LocalStore
        // types must be kept in agreement.
        LocalStore.put(kMyUIDKey, instance.uid);
        LocalStore.put(kMyNameKey, instance.displayName);
        LocalStore.put(kMyAvatarKey, instance.avatarId);
        LocalStore.put(kMyExperimentKey, instance.experience);
        LocalStore.put(kMyRankKey, instance.rank);
        LocalStore.put(kMyFirebaseTokenKey, instance.firebaseToken);
    }

    public void setClientGame(Game game) {
        clientGame = game;
    }

    public void setBoardView(BoardView boardView) {
        this.boardView = boardView;
    }

    public boolean hasPendingRequest() {
        return pendingRequest != null;
    }

    public void clearActions() {
        super.clearActions();
    }

    public boolean takeAction(PlayerActionRequest request, PlayerActionListener actionListener) {
        System.out.println("Pending request: " + pendingRequest);
        System.out.println("request: " + request);
        // The parent decides whether the request is accepted; if it refuses, no board control is
        // touched and false is returned.
        if (!super.takeAction(request, actionListener)) {
            return false;
        }
        if (request instanceof TrumpActionRequest) {

            boardView.showTrumpSelector();

        } else if (request instanceof PlayActionRequest) {
            boardView.enableDrag();
        } else if (request instanceof DiscardActionRequest) {
            boardView.showDiscardPanel();
        } else if (request instanceof BidActionRequest) {
            BidActionRequest bidRequest = (BidActionRequest) request;
            // The board's bid range is taken from the request's minBid and maxBid.
            boardView.enableBidding(bidRequest.minBid, bidRequest.maxBid);
        } else {
            // Any other request type has already been accepted by the parent but throws here.
            throw new RuntimeException("Request is not supported: " + request);
        }
        return true;
    }

    public long getExperience() {
        // Reports the score from GameStats rather than the experience value loaded from
        // LocalStore.
        return GameStats.getScore();
    }

    @Override
    public boolean actionTimedOut(PlayerActionRequest request) {
        // Continues only when the parent accepts the timeout; the control for the pending request
        // is then dismissed.
        if (!super.actionTimedOut(request)) {
            return false;
        }
        if (pendingRequest instanceof TrumpActionRequest) {
            // If the trump selector is already hiding, nothing is submitted here.
            if (!boardView.isHidingTrump) {
                boardView.hideTrumpSelector();
                // Select suggested trump.
                int playerIndex = getLocalPlayerIndex();
                // A temporary ComputerPlayer at the local seat works out a trump, and onTrump
                // submits it through the same path as a user's tap.
                ComputerPlayer player = new ComputerPlayer(playerIndex);
                player.setGame(clientGame);
                Trump suggestedTrump = player.calculateBestTrump();

                onTrump(suggestedTrump);
            }
        } else if (pendingRequest instanceof PlayActionRequest) {
            boardView.cancelDragAndPlay();

        } else if (pendingRequest instanceof DiscardActionRequest) {
            boardView.cancelDragAndDiscard();
        } else if (pendingRequest instanceof BidActionRequest) {
            boardView.cancelAndBid();
        }

        return true;
    }

    void notifyAction(PlayerAction action) {
        super.notifyAction(action);
    }

    public void onTrump(Trump trump) {
        // Like onPlay, onBid and onDiscard, this ignores the call when the pending request is of
        // another type or absent, so a late tap after a timeout sends nothing.
        if (!(pendingRequest instanceof TrumpActionRequest)) {
            return;
        }
        notifyAction(new TrumpAction((TrumpActionRequest) pendingRequest, trump));
    }

    public void onPlay(Card card) {
        if (!(pendingRequest instanceof PlayActionRequest)) {
            return;
        }
        notifyAction(new PlayAction((PlayActionRequest) pendingRequest, card));
    }

    public void onBid(int bidValue) {
        if (!(pendingRequest instanceof BidActionRequest)) {
            return;
        }
        notifyAction(new BidAction((BidActionRequest)pendingRequest, bidValue));
    }

    public void onDiscard(Deck cards) {
        // A size other than six is only logged; the discard is still sent if a discard request is
        // pending.
        if (cards.size() !=6) {
            System.out.println("Not cool");
        }
        System.out.println("Discarding: " + cards);
        if (!(pendingRequest instanceof DiscardActionRequest)) {
            return;
        }
        notifyAction(new DiscardAction((DiscardActionRequest) pendingRequest, cards));
    }

    @Override
    public void onMessage(String message) {

    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    @Override
    public boolean isValidPlay(Card card) {
        // Without a game, no card counts as playable.
        if (clientGame == null) {
            return false;
        }
        return clientGame.isValidPlay(index, card);
    }

    public GameRound getLastRound() {
        // Needs setClientGame to have been called; there is no null check here.
        return clientGame.getRoundHistory().getLastRound();
    }

    public int getLocalPlayerIndex() {
        return clientGame.getLocalPlayerIndex();
    }

    @Override
    public int getRulerIndex() {
        // Without a game, seat 0 is reported as ruler.
        if (clientGame == null) {
            return 0;
        } else {
            return clientGame.getRulerIndex();
        }
    }

    @Override
    public Trump getTrump() {
        if (clientGame == null) {
            return null;
        } else {
            return clientGame.getTrump();
        }
    }

    public Suit getRoundSuit() {
        if (clientGame == null) {
            return null;
        }
        // Before any round exists there is no lead suit, so null is returned.
        if (clientGame.getLastRound() == null) {
            return null;
        }
        return clientGame.getLastRound().getRoundSuit();
    }

    private LocalPlayer(int uid, String displayName, String avatarId, int experience, int rank) {
        super(uid, 0, displayName, avatarId, experience, rank);
    }

    @Override
    public int getDefaultBid() {
        // 95 is the amount that BidEvent writes as "**".
        return 95;
    }

    public Deck getDefaultDiscard(int count) {
        // Each default helper builds a fresh ComputerPlayer at the local seat over clientGame and
        // asks it for its best choice; nothing is kept between calls.
        int playerIndex = getLocalPlayerIndex();
        ComputerPlayer player = new ComputerPlayer(playerIndex);
        player.setGame(clientGame);
        return player.calculateBestDiscard(count);
    }

    public Card getDefaultPlay() {
        int playerIndex = getLocalPlayerIndex();
        ComputerPlayer player = new ComputerPlayer(playerIndex);
        player.setGame(clientGame);
        return player.calculateBestPlay();
    }

    @Override
    public Trump getDefaultTrump() {
        int playerIndex = getLocalPlayerIndex();
        ComputerPlayer player = new ComputerPlayer(playerIndex);
        player.setGame(clientGame);
        return player.calculateBestTrump();
    }

    @Override
    public String toString() {
        return "LocalPlayer:" + super.toString() + "(ft:" + getFirebaseToken() + ")";
    }

    // Creates the user remotely, or updates the remote user data
    // when the user already exists.
    public static void updateUser(Context context) {
        LocalPlayer me = LocalPlayer.get();
        // A uid of 0 means the user was never registered, so a create task runs. A registered user
        // is sent only when both name and avatar are non-empty; otherwise nothing happens.
        if (me.getUid() == 0) {
            // Create a new user.
            new CreateUserDataTask(
                    context,
                    (result, msg) -> {
                        // A null or zero result leaves the local uid unchanged and saves nothing.
                        if (result == null || result == 0) {
                            return;
                        }
                        LocalPlayer.get().setUid(result);
                        LocalPlayer.save();
                    },
                    me
            ).execute();
        } else if (me.getDisplayName().length() > 0 && me.getAvatarId().length() > 0) {
            // Update existing user
            new UpdateUserDataTask(
                    context,
                    (result, msg) -> {
                        if (result == null || result == 0) {
                            return;
                        }
                        // The update path also stores the uid returned by the server, so a
                        // different value replaces the local one before saving.
                        LocalPlayer.get().setUid(result);
                        LocalPlayer.save();
                    },
                    me
            ).execute();
        }
    }

    public static void updateFirebase(Context context) {

        LocalPlayer me = LocalPlayer.get();
        // No token is fetched until a uid exists.
        if (me.getUid() == 0) {
            // This user is not registered yet.
            return;
        }
        // getToken completes asynchronously, so the listener can run after this method has
        // returned.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener((final Task<String> task) -> {
                    if (task == null) {
                        return;
                    }
                    if (!task.isSuccessful()) {
                        return;
                    }
                    if (task.getResult() == null) {
                        return;
                    }
                    String firebaseToken = task.getResult();
                    System.out.println("Got firebase token: " + firebaseToken);
                    // An unchanged token stops here. A new one is stored and saved locally first,
                    // and then updateUser runs so the remote record can be refreshed.
                    if (firebaseToken == null || firebaseToken.equals(me.firebaseToken)) {
                        return;
                    }
                    me.setFirebaseToken(firebaseToken);
                    LocalPlayer.save();
                    // The uid was non-zero when fetching began, so updateUser normally takes its
                    // update path, which needs a non-empty name and avatar.
                    LocalPlayer.updateUser(context);
                });
    }

    public static final Parcelable.Creator<LocalPlayer> CREATOR
            = new Parcelable.Creator<LocalPlayer>() {
        public LocalPlayer createFromParcel(Parcel in) {
            // Ignores the Parcel contents and returns the shared instance, so unparcelling never
            // creates a second LocalPlayer.
            return LocalPlayer.get();
        }

        public LocalPlayer[] newArray(int size) {
            return new LocalPlayer[size];
        }
    };

}
