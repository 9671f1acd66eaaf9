/*
 * Runs one round of the card game on screen and moves the match on to the next round or off to
 * another screen. The Game taken from the launch intent keeps every move in its event string.
 * processNextPlayerAction asks the Game for the current action request, lets locally driven
 * players answer it, and passes the resulting BoardActions to BoardActionManager, whose completion
 * callbacks call processNextPlayerAction again. In multiplayer, new local events are uploaded as a
 * suffix of the event string, server snapshots arrive through onGameUpdate and are merged only
 * when one event string extends the other, and timers on a main-looper Handler disconnect stalled
 * players. When a round ends, nextState and handleState step through ad, rating, score and prize
 * dialogs, then open a new GameActivity for the next round or leave for the chat or league
 * screens.
 */
package com.torretor.cards.presentation.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torretor.cards.R;
import com.torretor.cards.managers.BlockUserManager;
import com.torretor.cards.managers.BoardActionManager;
import com.torretor.cards.managers.FeedbackManager;
import com.torretor.cards.managers.InterstitialAdManager;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.managers.RewardedAdManager;
import com.torretor.cards.managers.net.game.DisconnectGameDataTask;
import com.torretor.cards.managers.net.game.FinishGameDataTask;
import com.torretor.cards.managers.net.game.GetGameDataTask;
import com.torretor.cards.managers.net.game.LeaveGameDataTask;
import com.torretor.cards.managers.net.game.ReconnectGameDataTask;
import com.torretor.cards.managers.net.game.SendMessageDataTask;
import com.torretor.cards.managers.net.game.UpdateGameDataTask;
import com.torretor.cards.managers.net.user.GetLeagueDataTask;
import com.torretor.cards.managers.net.user.UpdateLeagueRankingDataTask;
import com.torretor.cards.managers.sound.MusicManager;
import com.torretor.cards.managers.websocket.WebSocketManager;
import com.torretor.cards.managers.websocket.events.ChatEvent;
import com.torretor.cards.managers.websocket.events.GameErrorEvent;
import com.torretor.cards.model.MyRunnable;
import com.torretor.cards.model.OnCompletionWithResultListener;
import com.torretor.cards.model.board.BoardAction;
import com.torretor.cards.model.board.CardPlayAction;
import com.torretor.cards.model.board.ClearFloorAction;
import com.torretor.cards.model.board.DealAction;
import com.torretor.cards.model.board.HokmAction;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.config.ServerConfig;
import com.torretor.cards.model.config.Settings;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.game.GameHistory;
import com.torretor.cards.model.game.GameMessage;
import com.torretor.cards.model.game.GameRound;
import com.torretor.cards.model.game.GameType;
import com.torretor.cards.model.player.ComputerPlayer;
import com.torretor.cards.model.player.FakePlayer;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.player.Player;
import com.torretor.cards.model.player.RemotePlayer;
import com.torretor.cards.model.player.request.DiscardActionRequest;
import com.torretor.cards.model.player.request.PlayerActionRequest;
import com.torretor.cards.model.shop.Avatar;
import com.torretor.cards.model.shop.CardBackStyle;
import com.torretor.cards.model.shop.CardFrontStyle;
import com.torretor.cards.model.shop.Diamond;
import com.torretor.cards.model.shop.Theme;
import com.torretor.cards.model.stats.EventStats;
import com.torretor.cards.model.stats.GameStats;
import com.torretor.cards.presentation.fragments.ProfileBottomSheet;
import com.torretor.cards.presentation.fragments.dialogs.AbstractAlertDialogFragment;
import com.torretor.cards.presentation.fragments.dialogs.AlertDialogFragment;
import com.torretor.cards.presentation.fragments.dialogs.ConfirmDialogFragment;
import com.torretor.cards.presentation.fragments.dialogs.FeedbackDialogFragment;
import com.torretor.cards.presentation.fragments.dialogs.ImmersiveDialogFragment;
import com.torretor.cards.presentation.fragments.dialogs.PrizeDialogFragment;
import com.torretor.cards.presentation.fragments.dialogs.RatingDialogFragment;
import com.torretor.cards.presentation.fragments.dialogs.ScoreDialogFragment;
import com.torretor.cards.presentation.fragments.dialogs.ShopDialogFragment;
import com.torretor.cards.presentation.utils.ToastPresenter;
import com.torretor.cards.presentation.views.BoardView;
import com.torretor.cards.presentation.views.ScoreView;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class GameActivity extends ImmersiveActivity implements BoardActionManager.OnUpdateListener, WebSocketManager.ServerListener {
    /**
     * The game being shown; its event string and players are updated in place by onGameUpdate and
     * by local actions.
     */
    public Game game;
    /**
     * Round results of the current match, passed on to the next GameActivity so scores carry
     * across rounds.
     */
    public GameHistory gameHistory;

    /**
     * Built only when the consent SDK reports an EEA or unknown location with unknown status; it
     * stays null otherwise.
     */
    @Nullable
    private ConsentForm adConsentForm;
    private ImageView shoppingButton, jokerButton;
    /**
     * isShown makes initializeViews run once per activity. isFinishingGame is set when the round
     * end starts or the activity is being replaced, and it stops processNextPlayerAction and
     * handleFinishedRound from finishing the round twice.
     */
    private boolean isFinishingGame, isShown = false;
    BoardView boardView;
    ScoreView scoreView;
    BoardActionManager boardActionManager;
    /**
     * Seat whose turn timer is running, or -1 when no timer is active.
     */
    int waitingPlayerIndex = -1;
    /**
     * Turn timeout for the seat in waitingPlayerIndex; it is invalidated and nulled whenever that
     * seat acts or the round ends.
     */
    private MyRunnable playerCheckerRunnable;
    /**
     * Watchdog rearmed by each accepted server update; if 40 seconds pass with no update it
     * disconnects the local player with reconnection allowed.
     */
    private MyRunnable connectionChecker;
    private Handler gameHandler;
    /**
     * Last request handed to a player, used to drop repeated or older requests and to ignore
     * answers to stale requests.
     */
    private PlayerActionRequest lastRequest;
    private FirebaseAnalytics firebaseAnalytics;
    private long startOfMyTurn = 0;
    /**
     * Event string and timestamp the server last reported; uploadGameEvents sends only the part of
     * the local event string beyond this prefix.
     */
    private String latestServerGameEvent = "";
    private long latestServerGameTimeStamp = 0;
    /**
     * Static copies that outlive this activity, so reconnect tasks, the back-press handler and
     * later screens can reach the match after restarts.
     */
    public static Game lastGame;
    public static GameHistory lastGameHistory;
    public static long lastGid;
    public static int lastSeat;
    long lastActionId;
    /**
     * Board actions produced while locally driven computer seats play in a row; flushed to the
     * board as one batch.
     */
    private final List<BoardAction> pendingActions = new ArrayList<>();
    /**
     * Id of the next server game, returned by FinishGameDataTask and used by startNextRound and
     * the chat screen; reset to 0 once it is fetched.
     */
    private long nextGameId;
    /**
     * Set by the rewarded ad's reward callback and read when the ad or the prize dialog closes,
     * deciding whether the doubled prize dialog is shown.
     */
    private boolean grantedReward = false;
    /**
     * Set while the activity is leaving for a reconnected or replaced game; it blocks further
     * server updates and disconnects.
     */
    private boolean isReconnecting;
    /**
     * Set in onPause when a multiplayer game was left in the background; onResume then reconnects
     * and server updates are ignored until then.
     */
    private boolean disconnectedOnPause;
    /**
     * Becomes true once a human seat is replaced by a computer player; reported with league
     * ranking updates.
     */
    private boolean hasAnyDropped;
    /**
     * Score change shown in the prize dialog; filled in by updateUserScore.
     */
    private int earnedGameScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        System.out.println("Game Activity created: " + new Date().getTime());

        // The GAME extra is required: game is used without a null check in the lines below.
        this.game = getIntent().getParcelableExtra("GAME");
        LocalPlayer.get().setClientGame(game);

        // Kept in statics for reconnecting; the gid and seat are also persisted for server games
        // (gid above 0), so a later launch can find the seat again.
        GameActivity.lastGame = this.game;
        GameActivity.lastGid = game.getGid();
        GameActivity.lastSeat = game.getLocalPlayerIndex();

        if (GameActivity.lastGid > 0) {
            LocalStore.put("LAST_MULTI_GID", GameActivity.lastGid);
            LocalStore.put("LAST_MULTI_SEAT", GameActivity.lastSeat);
        }

        // A missing history starts the match from zero.
        this.gameHistory = getIntent().getParcelableExtra("GAME_HISTORY");
        if (this.gameHistory == null) {
            this.gameHistory = new GameHistory();
        }

        // A history where either team already reached the finish score belongs to a finished
        // match, so a new match starts. With a finish score of 7, a history of 7 to 3 is
        // discarded.
        if (gameHistory.getScore(0) >= game.getFinishScore() || gameHistory.getScore(1) >= game.getFinishScore()) {
            gameHistory = new GameHistory();
        }

        boardView = findViewById(R.id.board_view);
        boardView.setPlayerPresenterDelegate(LocalPlayer.get());
        LocalPlayer.get().setBoardView(boardView);

        // The manager receives the local seat so it can map every seat index to a screen
        // direction.
        boardActionManager = new BoardActionManager(this, boardView, game.getLocalPlayerIndex());
        boardActionManager.setUpdateListener(this);

        lastActionId = -1;

        LocalPlayer.get().clearActions();

        scoreView = findViewById(R.id.scoreView);
        // Teams are seat parity: seats 0 and 2 against 1 and 3. With the local seat 3, myTeam is 1
        // and hisTeam 0; the local team's score goes on the right.
        int myTeam = game.getLocalPlayerIndex() % 2;
        int hisTeam = (myTeam + 1) % 2;
        scoreView.setGameMaxScore(game.getFinishScore());
        scoreView.setGameScores(gameHistory.getScore(hisTeam), gameHistory.getScore(myTeam));
        // No listener is passed, so showScoreDialog shows the last round and the 5000 ms timeout
        // is not applied.
        scoreView.setOnClickListener(view -> {
            EventStats.setSelectedScoreBar();
            showScoreDialog(null, 5000);
        });

        // Every timer, retry and dialog step is posted to this main-looper handler;
        // processNextPlayerAction also returns early off the main thread.
        gameHandler = new Handler(Looper.getMainLooper());

        View contentView = findViewById(android.R.id.content);
        // Board setup waits for the first layout pass. The listener removes itself first so the
        // setup runs once, and the socket listener is added only after the board is built, so no
        // update arrives before it.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                System.out.println("GlobalLayout: " + new Date().getTime());
                initializeViews();

                WebSocketManager.get().addListener(GameActivity.this);
            }
        });

        // The deck and the ruler's direction are set here and again in initializeBoard once the
        // layout exists.
        boardView.setupModel(game.getDeck(), BoardActionManager.getDirection(game.getRulerIndex(), game.getLocalPlayerIndex()));
        boardView.onMessageListener = message -> {
            // Games without a server id (single player) never send messages.
            if (game.getGid() <= 0 || message == null) {
                return;
            }

            // Before the first message in friendly (not searchable) games and in competitive
            // games, a separate hint toast is shown; the LocalStore flags make each hint appear
            // only once per install.
            if (game.isNotSearchable() && !LocalStore.getBoolean("kHasShownFriendlyMessageDialog", false)) {
                LocalStore.put("kHasShownFriendlyMessageDialog", true);
                ToastPresenter.showToast(this, R.drawable.ic_message, getBaseContext().getResources().getString(R.string.message_emoji_friendly), null, Gravity.TOP, 100);
            } else if (!game.isNotSearchable() && !LocalStore.getBoolean("kHasShownCompetitiveMessageDialog", false)) {
                LocalStore.put("kHasShownCompetitiveMessageDialog", true);
                ToastPresenter.showToast(this, R.drawable.ic_message, getBaseContext().getResources().getString(R.string.message_emoji_competitive), null, Gravity.TOP, 100);
            }

            new SendMessageDataTask(this, null, game.getGid(), message).execute();
        };

        boardView.onExitClickListener = view -> {
            onBackPressed();
        };

        boardView.onProfileClickListener = view -> {
            // Profile views carry the player's uid as a Long tag; empty, non-Long, zero or
            // local-player tags open nothing.
            Object tag = view.getTag();
            if (tag == null) {
                return;
            }

            if (!(tag instanceof Long)) {
                return;
            }

            long uid = (long)tag;
            if (uid == 0 || uid == LocalPlayer.get().getUid()) {
                return;
            }

            int index = game.getPlayerIndexForUID(uid);
            Player player = game.getPlayer(index);
            FragmentManager fragmentManager = getSupportFragmentManager();
            ProfileBottomSheet bottomSheet = new ProfileBottomSheet();
            bottomSheet.player = player;
            // On selection the player's shown name is replaced by the blocked name and the seat's
            // profile view is redrawn with it.
            bottomSheet.onSelectListener = (userId) -> {
                player.setDisplayName(BlockUserManager.getBlockedDisplayName());
                BoardView.PlayerDirection direction = BoardActionManager.getDirection(index, game.getLocalPlayerIndex());
                boardView.updateProfile(direction, player.getAvatarResourceId(), player.getDisplayName(), player instanceof ComputerPlayer, player.getUid());
            };

            bottomSheet.show(fragmentManager, "ProfileBottomSheet");
        };

        shoppingButton = findViewById(R.id.shopping_button);
        // Buttons get a 20 dp rounded background in the theme colour; updateUI later casts this
        // background back to GradientDrawable to recolour it.
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setCornerRadius(dpToPx(20));
        buttonBackground.setColor(Theme.get().getBackgroundColor());
        shoppingButton.setBackground(buttonBackground);
        shoppingButton.setColorFilter(Theme.get().getTextColor());
        shoppingButton.setOnClickListener(view -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            ShopDialogFragment dialogFragment = new ShopDialogFragment();
            dialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyAppTheme_NoActionBar);
            dialogFragment.show(fragmentManager, "ShopDialogFragment");

            // The theme and card style are refreshed once the shop closes. The callback removes
            // itself after the shop's view is destroyed.
            FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                    super.onFragmentViewDestroyed(fm, f);
                    if (f != dialogFragment) return;
                    updateUI();
                    fm.unregisterFragmentLifecycleCallbacks(this);
                }
            };
            // Registered non-recursively, so only fragments of this manager are seen; the callback
            // ignores every other fragment.
            fragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
        });
        shoppingButton.setOnLongClickListener(v -> {
            // A long press shares a screenshot of the whole window with the game; a missing
            // handling app only prints the exception.
            Intent chooser = FeedbackManager.takeScreenshot(this, this.getWindow().getDecorView().getRootView(), game);
            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }

            return true;
        });

        jokerButton = findViewById(R.id.joker_button);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(20));
        background.setColor(Theme.get().getBackgroundColor());
        jokerButton.setBackground(background);
        // The same icon is reused by the info dialog the button opens.
        int icon = game.hasJoker() ? R.drawable.joker : R.drawable.nojoker;
        jokerButton.setImageResource(icon);
        jokerButton.setColorFilter(Theme.get().getTextColor());
        jokerButton.setOnClickListener(view -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            AlertDialogFragment dialogFragment = new AlertDialogFragment().setIcon(icon)
                    .setTitle(getString(game.hasJoker() ? R.string.message_game_with_joker : R.string.message_game_without_joker));
            dialogFragment.show(fragmentManager, "jokerDialog");
        });
        // Whether the button shows depends on Game.supportsJoker(), not on this game; the icon
        // tells whether this game has a joker.
        jokerButton.setVisibility(Game.supportsJoker() ? View.VISIBLE : View.GONE);

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setFirebaseScreen();

        // Multiplayer and single player games are counted in separate stats.
        if (isMultiPlayer()) {
            GameStats.multiGames.increase();
        } else {
            GameStats.games.increase();
        }

        // The interstitial for the round end and the consent check run only when the server config
        // allows ads for this mode.
        if (ServerConfig.getInstance().shouldShowAd(isMultiPlayer())) {
            InterstitialAdManager.sharedInstance().loadInterstitialAd(); // Preload Interstitial ad.

            GameActivity context = this;
            String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
            ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            // The consent form is needed only when the request location is in the EEA or unknown
            // and the user has not answered yet.
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // User's consent status successfully updated.
                    if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown() && consentStatus == ConsentStatus.UNKNOWN) {
                        // A malformed URL leaves privacyUrl null, which is then passed to the
                        // builder as is.
                        URL privacyUrl = null;
                        try {
                            privacyUrl = new URL("https://www.studio.example/privacy-policy");
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        try {
                            // The form offers both personalized and non-personalized ads and is
                            // shown as soon as it finishes loading.
                            adConsentForm = new ConsentForm.Builder(context, privacyUrl)
                                    .withListener(new ConsentFormListener() {
                                        @Override
                                        public void onConsentFormLoaded() {
                                            // Consent form loaded successfully.
                                            showAdConsentForm();
                                        }

                                        @Override
                                        public void onConsentFormOpened() {
                                            // Consent form was displayed.
                                        }

                                        @Override
                                        public void onConsentFormClosed(
                                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                            // Only a PERSONALIZED answer turns personalized ads
                                            // on; any other status stores false.
                                            boolean isPersonalizedAdEnabled = consentStatus == ConsentStatus.PERSONALIZED;
                                            Settings.setShowPersonalizedAdEnabled(context, isPersonalizedAdEnabled);
                                        }

                                        @Override
                                        public void onConsentFormError(String errorDescription) {
                                            // Consent form error.
                                        }
                                    })
                                    .withPersonalizedAdsOption()
                                    .withNonPersonalizedAdsOption()
                                    .build();

                            // Builder or load failures, including Errors, are caught and ignored,
                            // so a consent problem never stops the game from starting.
                            adConsentForm.load();
                        } catch (Exception | Error e) {
                            // do nothing
                        }
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // User's consent status failed to update.
                }
            });
        }

        // Server games (gid above 0) are watched over the web socket; updates reach onGameUpdate.
        if (this.game != null && this.game.getGid() > 0) {
            WebSocketManager.get().observe(this.game);
        }

        // The current track is stopped before the game song starts.
        MusicManager.getInstance().stop();
        MusicManager.getInstance().start(getApplicationContext(), MusicManager.Song.Game);
        // Preloaded for the double-up offer in the prize dialog.
        RewardedAdManager.sharedInstance().loadAd();
    }

    /**
     * Called from the consent callback, which can arrive after the activity has finished or been
     * destroyed; in that case the form is not shown.
     */
    private void showAdConsentForm() {
        if (!isFinishing() && !isDestroyed() && adConsentForm != null) {
            adConsentForm.show();
        }
    }

    /**
     * Both mode names are sent as screen_name and screen_class of a SCREEN_VIEW event.
     */
    private void setFirebaseScreen() {
        String screenName = isMultiPlayer() ? "MultiPlayerActivity" : "SinglePlayerActivity";
        String screenClass = isMultiPlayer() ? "MultiPlayerActivity" : "SinglePlayerActivity";

        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", screenClass);
        this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * A match-start event is logged only for the first round. With two rounds in the history, the
     * round event gets Round 3 and the numbered event is game_start_multi_3 or
     * game_start_single_3.
     */
    private void logFirebase() {
        setFirebaseScreen();

        if (gameHistory.size() == 0) {
            String event = isMultiPlayer() ? "match_start_multi" : "match_start_single";
            this.firebaseAnalytics.logEvent(event, null);
        }

        String event = isMultiPlayer() ? "game_start_multi" : "game_start_single";
        Bundle params = new Bundle();
        params.putInt("Round", gameHistory.size() + 1);
        this.firebaseAnalytics.logEvent(event, params);

        event = isMultiPlayer() ? "game_start_multi_" : "game_start_single_";
        event += (gameHistory.size() + 1);
        this.firebaseAnalytics.logEvent(event, null);
    }


    /**
     * The theme background is set on the content root, behind the board and score views.
     */
    private void setBackground(int backgroundResourceId) {
        View rootView = findViewById(android.R.id.content);
        rootView.setBackgroundResource(backgroundResourceId);
    }

    /**
     * Runs once, after the first layout: logs the start, applies the theme, builds the board and
     * shows the daily bonus.
     */
    protected void initializeViews() {
        if (isShown) {
            return;
        }

        isShown = true;
        logFirebase();
        Theme theme = Theme.get();
        int backgroundResourceId = theme.getBackgroundResourceId();
        setBackground(backgroundResourceId);
        initializeBoard(game);
        showStartingDialogs();
    }

    /**
     * Rebuilds the board from the game: model, profiles for all four seats, cards, then replays
     * the game's board actions.
     */
    private void initializeBoard(Game game) {
        boardView.setupModel(game.getDeck(), BoardActionManager.getDirection(game.getRulerIndex(), game.getLocalPlayerIndex()));
        boardView.setupProfiles();

        final Theme theme = Theme.get();
        for (int index = 0; index < 4; index += 1) {
            Player player = game.getPlayer(index);
            // Computer seats are marked as such only in multiplayer, where they replace dropped
            // humans.
            boolean isComputer = isMultiPlayer() && player instanceof ComputerPlayer;
            BoardView.PlayerDirection direction = BoardActionManager.getDirection(index, game.getLocalPlayerIndex());
            boardView.updateProfile(direction, player.getAvatarResourceId(), player.getDisplayName(), isComputer, player.getUid(), theme);
        }

        boardView.setupCards();
        boardView.presentModel();
        System.out.println("Game Handler Really start: " + new Date().getTime());

        ArrayList<BoardAction> actions = game.getBoardActions();

        // Empty in this class, so the call changes nothing.
        if (gameHistory == null || gameHistory.size() == 0) {
            scrollDownScoreView();
        }

        // A game that already has events (a resumed or reconnected one) replays them at once,
        // without animation, and then restores trump, goals and scores, because the per-action
        // callbacks that normally set them are skipped. A new game animates its actions.
        if (game.getEventString().length() > 0) {
            boardActionManager.fastPlayActions(actions);

            if (game.getTrump() != null && !game.getTrump().equals(scoreView.getTrump())) {
                scoreView.setTrump(game.getTrump());
            }

            if (game.getBid() > 0) {
                // The team with the hakem seat gets the bid as its goal and the other team gets
                // maxPossibleBid - bid + 5. With a max of 165 and a bid of 120, that is 120
                // against 50.
                if ((game.getHakemIndex() % 2) == (game.getLocalPlayerIndex() % 2)) {
                    scoreView.setRightGoal(game.getBid());
                    scoreView.setLeftGoal(game.getMaxPossibleBid() - game.getBid() + 5);
                } else {
                    scoreView.setLeftGoal(game.getBid());
                    scoreView.setRightGoal(game.getMaxPossibleBid() - game.getBid() + 5);
                }
            }

            scoreView.setRightScore(game.getLocalPlayerScore());
            scoreView.setLeftScore(game.getOpponentScore());
            scoreView.setRightExtraScore(game.getLocalPlayerExtraScore());
            scoreView.setLeftExtraScore(game.getOpponentExtraScore());
        } else {
            boardActionManager.addActions(actions);
        }
    }

    /**
     * Chat events for other games are dropped; matching ones are only printed.
     */
    @Override
    public void onReceivedChat(ChatEvent event) {
        if (event.gid != game.getGid()) {
            return;
        }

        System.out.println("Received message: " + event.message);
    }

    /**
     * An error for this game disconnects the local player and tries to reconnect.
     */
    @Override
    public void onGameError(GameErrorEvent event) {
        if (event.getGid() != game.getGid()) {
            return;
        }

        disconnect(LocalPlayer.get(), "NoGame", true);
    }

    /**
     * Status changes are only printed.
     */
    @Override
    public void onStatusChange(WebSocketManager.ConnectionStatus status) {
        System.out.println("Connection Status changed to: " + status);
    }

    /**
     * Sends local moves to the server. Only multiplayer games upload, and only when the local
     * event string is longer than the last string the server reported.
     */
    private void uploadGameEvents() {
        if (!isMultiPlayer()) {
            return;
        }

        if (game.getEventString() == null) {
            return;
        }

        if (latestServerGameEvent.length() >= game.getEventString().length()) {
            return;
        } // No new change, don't make a call to server.

        int activePlayerIndex = game.getCurrentPlayerIndex();
        Player responsiblePlayer = this.game.getResponsiblePlayerFor(activePlayerIndex);
        Player activePlayer = this.game.getPlayer(activePlayerIndex);
        // While a computer seat driven by this device is on turn, the upload waits, so a run of
        // computer moves goes up in one call; once the game is finished it is sent anyway.
        if (activePlayer instanceof ComputerPlayer && responsiblePlayer instanceof LocalPlayer && !game.isFinished()) {
            return;
        } // Wait while a computer player driven by the local player is still on turn.

        // Only the new suffix is sent, with the server's last timestamp. Server "ab" and local
        // "abcd" send "cd".
        final String events = game.getEventString().substring(latestServerGameEvent.length());
        final long timeStamp = latestServerGameTimeStamp;
        // A rejected or failed upload makes the client reload the server's game, take its event
        // string and timestamp as the new base and upload again; if the reload fails, it retries
        // after 2 seconds.
        UpdateGameDataTask task = new UpdateGameDataTask(this, (result, error) -> {
            boolean updated = result != null && result;
            if (!updated) {
                GetGameDataTask fetchTask = new GetGameDataTask(this, (game, fetchError) -> {
                    if (game == null) {
                        gameHandler.postDelayed(this::uploadGameEvents, 2000);
                        return;
                    }

                    latestServerGameEvent = game.getEventString();
                    latestServerGameTimeStamp = game.getTimestamp();
                    uploadGameEvents();
                }, this.game.getGid(), this.game.getSubdomain());
                fetchTask.execute();
            }
        }, this.game.getGid(), events, timeStamp, this.game.getSubdomain());
        task.execute();
    }

    /**
     * Merges a server snapshot of this game into the shown game. Snapshots for other games, or
     * snapshots that arrive while reconnecting or after a background disconnect, are ignored.
     */
    @Override
    public void onGameUpdate(Game latestGame) {
        if (latestGame == null || this.game == null) {
            return;
        }

        if (latestGame.getGid() != this.game.getGid()) {
            return;
        }

        if (isReconnecting) {
            return;
        } else if (disconnectedOnPause) {
            return;
        }

        // Each accepted update restarts the watchdog; the delay (3 * 10 + 10) * 1000 is 40,000 ms.
        if (connectionChecker != null) {
            connectionChecker.invalidate();
            gameHandler.removeCallbacks(connectionChecker);
        }

        connectionChecker = new MyRunnable() {
            @Override
            public void myRun() {
                disconnect(LocalPlayer.get(), "NOUpdateForLong", true);
            }
        };

        gameHandler.postDelayed(connectionChecker, (3 * 10 + 10) * 1000);
        this.latestServerGameEvent = latestGame.getEventString();
        this.latestServerGameTimeStamp = latestGame.getTimestamp();

        // A snapshot older than the shown game is ignored, but the server base and the watchdog
        // have already been updated from it.
        if (latestGame.getTimestamp() < this.game.getTimestamp()) {
            System.out.println("Received an old game!");
            return;
        }

        // A snapshot without the local player means this device lost its seat; it disconnects and
        // tries to reconnect.
        if (!latestGame.hasLocalPlayer()) {
            System.out.println("Server does not have local player: " + latestGame.toString());
            disconnect(LocalPlayer.get(), "NoLocal", true);
            return;
        } // Local player has been kicked off from the game.

        if (latestGame.getCurrentPlayerIndex() == latestGame.getLocalPlayerIndex()) {
            if (startOfMyTurn == 0) {
                startOfMyTurn = new Date().getTime();
            }
        } else {
            startOfMyTurn = 0;
        }

        Game presentedGame = this.game;
        String presentedEvents = presentedGame.getEventString();
        String latestEvents = latestGame.getEventString();
        latestServerGameEvent = latestEvents;
        latestServerGameTimeStamp = latestGame.getTimestamp();

        // If the shown events already start with the server's, the device is ahead or equal and
        // nothing is replayed. If the server's extend the shown ones and no local answer is
        // pending, only the extra actions are added. Anything else counts as a different history
        // and the activity restarts.
        if (!presentedEvents.startsWith(latestEvents)) {
            if (latestEvents.startsWith(presentedEvents) && !LocalPlayer.get().hasPendingRequest()) {
                // Adding new actions to the end of current history
                ArrayList<BoardAction> presentedActions = presentedGame.getBoardActions();
                ArrayList<BoardAction> latestActions = latestGame.getBoardActions();
                // Actions are matched by count: with 5 shown and 8 from the server, actions 5 to 7
                // are added.
                List<BoardAction> newActions = latestActions.subList(presentedActions.size(), latestActions.size());
                presentedGame.setEvents(latestGame.getEventString());
                boardActionManager.addActions(newActions);
            } else {
                // Different history
                isReconnecting = true;
                isFinishingGame = true;
                gameHistory = new GameHistory(latestGame);
                Intent intent = createIntent(this, latestGame, gameHistory);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(intent);
                overridePendingTransition(0, 0);
                return;
            }
        }

        // First player, deck, timestamp and next id are always taken from the server, even when no
        // events were added.
        presentedGame.setFirstPlayerIndex(latestGame.getFirstPlayerIndex());
        presentedGame.setDeck(latestGame.getDeck());
        presentedGame.setTimestamp(latestGame.getTimestamp());
        presentedGame.setNextId(latestGame.getNextId());

        String presentedMessages = presentedGame.getMessageString();
        String latestMessages = latestGame.getMessageString();

        // New messages are the ones past the shown message string's length; only their emojis are
        // shown, on the sender's seat.
        if (presentedMessages.length() < latestMessages.length()) {
            int prefixLength = presentedMessages.length();
            for (GameMessage message : latestGame.getMessagesFromIndex(prefixLength)) {
                int senderIndex = presentedGame.getPlayerIndexForUID(message.uid);
                // Senders without a seat index from 0 to 3 are skipped.
                if (senderIndex < 0 || senderIndex > 3) {
                    continue;
                }
                BoardView.PlayerDirection direction = BoardActionManager.getDirection(senderIndex, presentedGame.getLocalPlayerIndex());
                // The local seat (down) never shows its own emojis, and in searchable games the
                // teammate (up) is hidden as well.
                boolean isFrontPlayer = direction == BoardView.PlayerDirection.down;
                boolean isRatedTeammate = direction == BoardView.PlayerDirection.up && !latestGame.isNotSearchable();
                if (isFrontPlayer || isRatedTeammate) {
                    continue;
                }
                int emoji = message.getEmoji();
                if (emoji == 0) {
                    continue;
                }
                boardView.showEmoji(direction, emoji);
            }
        }

        presentedGame.setMessageString(latestGame.getMessageString());

        // A seat whose uid changed is replaced. When a computer takes over a human seat, it keeps
        // the human's name and avatar and hasAnyDropped is set.
        for (int i = 0; i < 4; i++) {
            Player presentedPlayer = presentedGame.getPlayer(i);
            Player latestPlayer = latestGame.getPlayer(i);

            if (presentedPlayer.getUid() != latestPlayer.getUid()) {
                boolean isComputerPlayer = latestPlayer instanceof ComputerPlayer;
                if (isComputerPlayer && !(presentedPlayer instanceof ComputerPlayer)) {
                    latestPlayer.setDisplayName(presentedPlayer.getDisplayName());
                    latestPlayer.setAvatarId(presentedPlayer.getAvatarId());
                    hasAnyDropped = true;
                }

                presentedGame.setPlayer(latestPlayer, i);

                BoardView.PlayerDirection direction = BoardActionManager.getDirection(i, presentedGame.getLocalPlayerIndex());
                boardView.updateProfile(direction, latestPlayer.getAvatarResourceId(), latestPlayer.getDisplayName(), isComputerPlayer, latestPlayer.getUid());
            }
        }

        // While the board is still animating, the next request waits for
        // onBoardCompletedAllActions.
        if (boardActionManager.isIdle()) {
            processNextPlayerAction();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        System.out.println("Game Activity resume: " + new Date().getTime());

        // The socket listener is removed in onPause; it is added back only once the board exists,
        // because before that the layout callback adds it.
        if (isShown) {
            WebSocketManager.get().addListener(this);
        }

        // A game left in the background has already been left on the server, so it reconnects to
        // the stored gid and seat and restarts with the returned game; if that fails the activity
        // finishes.
        if (isMultiPlayer() && disconnectedOnPause) {
            showReconnectingBanner();
            System.out.println("Reconnect on resume!");
            ReconnectGameDataTask task = new ReconnectGameDataTask(this, (game, error) -> {
                if (game == null) {
                    finish();
                    return;
                }

                GameHistory gameHistory = game.getGameHistoryForReconnect(this.gameHistory);
                Intent intent = createIntent(this, game, gameHistory);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(intent);
                overridePendingTransition(0, 0);
            }, GameActivity.lastGid, GameActivity.lastSeat);
            task.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        WebSocketManager.get().removeListener(this);

        // Going to the background mid-game leaves the server game with reason Background. Timers
        // are stopped so they cannot fire while paused; isFinishing and isFinishingGame skip this
        // for normal exits and round ends.
        if (isMultiPlayer() && !isFinishing() && !isFinishingGame) {
            disconnectedOnPause = true;
            System.out.println("Disconnected on pause!");
            if (this.connectionChecker != null) {
                this.connectionChecker.invalidate();
            }
            if (this.playerCheckerRunnable != null) {
                this.playerCheckerRunnable.invalidate();
                this.playerCheckerRunnable = null;
            }

            int localPlayerIndex = game.getLocalPlayerIndex();
            LeaveGameDataTask task = new LeaveGameDataTask(this, (ack, error) -> {
            }, game.getGid(), localPlayerIndex, game.getSubdomain(), "Background");
            task.execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Invalidating the board manager and the timers and clearing the handler stop late callbacks
     * from touching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (boardActionManager != null) {
            boardActionManager.invalidate();
        }

        if (connectionChecker != null) {
            connectionChecker.invalidate();
        }

        if (playerCheckerRunnable != null) {
            playerCheckerRunnable.invalidate();
            playerCheckerRunnable = null;
        }

        gameHandler.removeCallbacksAndMessages(null);
    }

    private boolean isMultiPlayer() {
        return this.game.isMultiplayer();
    }

    /**
     * Ends the round. In multiplayer it asks the server to finish the game and create the next
     * one; single player goes straight to the next state.
     */
    private void createNextRound() {
        System.out.println("Starting next round: " + new Date().getTime());
        int firstPlayerIndex = this.game.getNextGameFirstPlayerIndex();

        if (isMultiPlayer()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            RelativeLayout layout = findViewById(R.id.game_activity);
            // A progress overlay stays on screen until the server answers and the activity is
            // replaced.
            inflater.inflate(R.layout.progressbar_next_game, layout, true);

            String deckString = this.game.createNextGameDeck().toString();
            StringBuilder scoreHistory = new StringBuilder();
            // Round winners are joined into one string; winners 0, 2, 1 give "021".
            for (GameRound round : this.game.getRoundHistory().getRounds()) {
                scoreHistory.append(round.getWinnerPlayerIndex());
            }
            String matchScore = game.createMatchScoreString(gameHistory);
            boolean shouldStartNextGame = game.shouldStartNextGame();
            // A returned gid is stored for startNextRound or the chat screen; a failure leaves the
            // game without trying to reconnect.
            FinishGameDataTask task = new FinishGameDataTask(this, (gid, error) -> {
                if (gid != null) {
                    System.out.println("Starting next game: " + gid);
                    this.nextGameId = gid;
                    onStateCompleted(GameState.createNextRound);
                } else {
                    disconnect(LocalPlayer.get(), "FailFinish", false);
                }
            }, this.game.getGid(), firstPlayerIndex, deckString, scoreHistory.toString(), matchScore, true, shouldStartNextGame, 3);
            task.execute();
        } else {
            onStateCompleted(GameState.createNextRound);
        }
    }

    /**
     * Multiplayer fetches the game created by createNextRound and opens it with the same history;
     * single player builds the next game locally.
     */
    private void startNextRound() {
        if (isMultiPlayer()) {
            GetGameDataTask task = new GetGameDataTask(this, (game, error) -> {
                nextGameId = 0;
                if (game == null) {
                    disconnect(LocalPlayer.get(), "FailFinish", false);
                    return;
                }

                Intent intent = createIntent(getApplicationContext(), game, gameHistory);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }, nextGameId, this.game.getSubdomain());
            task.execute();
        } else {
            System.out.println("Finishing the old game: " + new Date().getTime());
            Intent intent = createSinglePlayerIntent(getApplicationContext(), game, gameHistory);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * Turn timers only exist in multiplayer.
     */
    private boolean hasTimeLimit() {
        return isMultiPlayer();
    }

    /**
     * Starts the turn timer for the requested seat unless one is already running. Local seats get
     * 10 s (20 s to discard) and then time out their own request; remote and fake seats get 10 s
     * more, 20 s or 30 s, before the responsible player is disconnected.
     */
    private void activateProfile(PlayerActionRequest actionRequest, Player responsiblePlayer) {
        if (!hasTimeLimit()) {
            return;
        }

        if (playerCheckerRunnable == null) {
            this.waitingPlayerIndex = actionRequest.player.getIndex();
            Player player = actionRequest.player;
            int milliseconds = timeLimitForRemote(actionRequest);
            if (actionRequest.player instanceof LocalPlayer) {
                milliseconds = timeLimitForLocal(actionRequest);
                playerCheckerRunnable = new MyRunnable() {
                    @Override
                    public void myRun() {
                        player.actionTimedOut(actionRequest);
                    }
                };
            } else if (actionRequest.player instanceof RemotePlayer || actionRequest.player instanceof FakePlayer) {
                playerCheckerRunnable = new MyRunnable() {
                    @Override
                    public void myRun() {
                        // When this device is responsible for the stalled seat, the disconnect
                        // targets the local player, so an exception is recorded first.
                        if (responsiblePlayer instanceof LocalPlayer) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Disconnecting local player(" + GameActivity.this.game.getLocalPlayerIndex() + "). Waiting too long on the activePlayer(" + GameActivity.this.waitingPlayerIndex + ")"));
                        }
                        disconnect(responsiblePlayer, "Timeout", true);
                    }
                };
            }

            gameHandler.postDelayed(playerCheckerRunnable, milliseconds);
            boardActionManager.activateProfile(player.getIndex(), milliseconds);
        }
    }

    /**
     * Stops the timer only if it belongs to this seat; timers of other seats keep running.
     */
    private void deactivateProfile(int playerIndex) {
        if (!hasTimeLimit()) {
            return;
        }

        if (playerIndex == this.waitingPlayerIndex && playerCheckerRunnable != null) {
            playerCheckerRunnable.invalidate();
            gameHandler.removeCallbacks(playerCheckerRunnable);
            playerCheckerRunnable = null;
            waitingPlayerIndex = -1;

            boardActionManager.deactivateProfile(playerIndex);
        }
    }

    /**
     * Stops whatever timer is running and clears the highlighted seat.
     */
    private void deactivateProfiles() {
        if (!hasTimeLimit()) {
            return;
        }

        if (playerCheckerRunnable != null) {
            playerCheckerRunnable.invalidate();
            gameHandler.removeCallbacks(playerCheckerRunnable);
            playerCheckerRunnable = null;
        }
        if (waitingPlayerIndex != -1) {
            boardActionManager.deactivateProfile(waitingPlayerIndex);
            waitingPlayerIndex = -1;
        }
    }

    /**
     * Moves the game forward: it hands the current request to a locally driven player, flushes
     * buffered actions, or, when the game is finished and nothing is buffered, closes the round.
     * It runs again whenever the board finishes its actions.
     */
    private void processNextPlayerAction() {
        // Player callbacks can arrive off the main thread; this method only runs on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        if (!game.isFinished()) {
            int activePlayerIndex = game.getCurrentPlayerIndex();
            PlayerActionRequest actionRequest = game.getActionRequest(activePlayerIndex);
            Player responsiblePlayer = game.getResponsiblePlayerFor(activePlayerIndex);
            // No request means the current seat has nothing to do yet.
            if (actionRequest == null) {
                return;
            }

            actionRequest.responsiblePlayer = responsiblePlayer;

            // A request older than the last one is dropped. One with the same id, player and
            // responsible player is a repeat and would restart the timer or ask the player twice.
            if (lastRequest != null) {
                if (actionRequest.id < lastRequest.id) {
                    return;
                }
                if (actionRequest.id == lastRequest.id && actionRequest.player.getUid() == lastRequest.player.getUid() && actionRequest.responsiblePlayer.getUid() == lastRequest.responsiblePlayer.getUid()) {
                    return;
                }
            }

            deactivateProfiles();
            lastRequest = actionRequest;
            activateProfile(actionRequest, responsiblePlayer);

            // Only seats this device drives are asked for an action; remote seats arrive through
            // onGameUpdate.
            if (responsiblePlayer instanceof LocalPlayer) {
                actionRequest.player.takeAction(actionRequest, action -> {
                    if (GameActivity.this.lastRequest == null) {
                        return;
                    }

                    // Answers to any request but the latest are ignored.
                    if (action.request.id != GameActivity.this.lastRequest.id) {
                        return;
                    } // Protection against old request.

                    GameActivity.this.deactivateProfile(activePlayerIndex);

                    // The action is applied to the game here, and its board actions are buffered
                    // until they are shown.
                    List<BoardAction> newActions = game.takeAction(action);
                    pendingActions.addAll(newActions);

                    int newActivePlayerIndex = game.getCurrentPlayerIndex();
                    Player newActivePlayer = game.getPlayer(newActivePlayerIndex);
                    Player newResponsiblePlayer = game.getResponsiblePlayerFor(newActivePlayerIndex);
                    // When the next seat is a computer this device drives, the method recurses at
                    // once so computer moves collect in pendingActions; the upload happens only
                    // when the game ends or a seat this device does not drive is on turn.
                    if (newActivePlayer instanceof ComputerPlayer && newResponsiblePlayer instanceof LocalPlayer) {
                        if (game.isFinished()) {
                            uploadGameEvents();
                        }
                        processNextPlayerAction();
                        return;
                    }

                    uploadGameEvents();

                    // A copy is handed over before clearing, because addActions can call back into
                    // this method.
                    ArrayList<BoardAction> pending = new ArrayList<>(pendingActions);
                    pendingActions.clear();
                    boardActionManager.addActions(pending);
                });
            }
        } else if (!pendingActions.isEmpty()) {
            // When the game is finished, buffered actions are played first; the round closes on
            // the next call, after the board is done.
            ArrayList<BoardAction> pending = new ArrayList<>(pendingActions);
            pendingActions.clear();
            boardActionManager.addActions(pending);
        } else {
            // A round already closing, or an activity being replaced, must not add the round to
            // the history twice.
            if (isFinishingGame) {
                return;
            }

            for (int playerIndex = 0; playerIndex < 4; playerIndex++) {
                deactivateProfile(playerIndex);
            }

            // The round is added to the history before the state machine checks whether the match
            // is over.
            this.gameHistory.add(game.getRoundHistory());
            handleState(GameState.finishedRound);
        }
    }

    /**
     * Adds the reconnect banner on top of the game layout and returns it so the caller can change
     * its text and colour.
     */
    private LinearLayout showReconnectingBanner() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout rootLayout = findViewById(R.id.game_activity);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.fragment_reconnect, rootLayout, false);
        rootLayout.addView(layout);
        TextView textView = layout.findViewById(R.id.connection_text);
        textView.setText(R.string.message_error_disconnected_reconnect);

        return layout;
    }

    /**
     * Handles a stalled or lost player in multiplayer. The local player leaves the server game and
     * either reconnects or exits; another player is reported to the server as disconnected. Single
     * player games do nothing, and calls during a reconnect are ignored.
     */
    private void disconnect(Player player, final String reason, final boolean allowReconnect) {
        if (isReconnecting) {
            return;
        }

        if (isMultiPlayer()) {
            if (player instanceof LocalPlayer) {
                final int localPlayerIndex = game.getLocalPlayerIndex();
                FirebaseCrashlytics.getInstance().log("Disconnected myself from: " + game.getGid());
                System.out.println("Disconnected myself!");

                if (connectionChecker != null) {
                    connectionChecker.invalidate();
                    connectionChecker = null;
                }

                if (playerCheckerRunnable != null) {
                    playerCheckerRunnable.invalidate();
                    playerCheckerRunnable = null;
                }

                // Clearing the handler also cancels pending retries and dialog steps, so nothing
                // from the old round runs during the reconnect.
                gameHandler.removeCallbacksAndMessages(null);
                // The history is kept in a static for the screen that follows.
                GameActivity.lastGameHistory = gameHistory;

                if (allowReconnect) {
                    isReconnecting = true;
                    final LinearLayout layout = showReconnectingBanner();
                    LeaveGameDataTask task = new LeaveGameDataTask(this, (ack, error) -> {
                        // The reconnect request starts 1 second after the leave call answers,
                        // whatever its result.
                        gameHandler.postDelayed(() -> {
                            ReconnectGameDataTask reconnectTask = new ReconnectGameDataTask(this, (game, reconnectError) -> {
                                TextView textView = layout.findViewById(R.id.connection_text);
                                if (game != null) {
                                    layout.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundReconnectSuccess));
                                    textView.setText(R.string.message_error_disconnected_reconnect_success);
                                } else {
                                    textView.setText(R.string.message_error_disconnected_reconnect_fail);
                                    // A failed reconnect clears the stored gid and seat, so later
                                    // launches do not try this game again.
                                    LocalStore.remove("LAST_MULTI_GID");
                                    LocalStore.remove("LAST_MULTI_SEAT");
                                }

                                // The result banner stays for 0.5 seconds, then the activity
                                // restarts with the reconnected game or finishes.
                                gameHandler.postDelayed(() -> {
                                    isFinishingGame = true;

                                    if (game != null) {
                                        GameHistory gameHistory = game.getGameHistoryForReconnect(this.gameHistory);
                                        Intent intent = createIntent(this, game, gameHistory);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        finish();
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                    } else {
                                        finish();
                                    }
                                }, 500);
                            }, GameActivity.lastGid, GameActivity.lastSeat);
                            reconnectTask.execute();
                        }, 1000);
                    }, game.getGid(), localPlayerIndex, game.getSubdomain(), reason);
                    task.execute();
                } else {
                    // The leave call is sent only if the local player still holds the seat.
                    if (game.getPlayer(localPlayerIndex) instanceof LocalPlayer) {
                        LeaveGameDataTask task = new LeaveGameDataTask(this, null, game.getGid(), localPlayerIndex, game.getSubdomain(), reason);
                        task.execute();
                    }
                    LocalStore.remove("LAST_MULTI_GID");
                    LocalStore.remove("LAST_MULTI_SEAT");
                    finish();
                }
            } else {
                // For another player, the server is told which seat and uid stalled, with the game
                // timestamp.
                DisconnectGameDataTask task = new DisconnectGameDataTask(this, null, game.getGid(), player.getIndex(), player.getUid(), game.getTimestamp(), game.getSubdomain());
                task.execute();

                FirebaseCrashlytics.getInstance().log("Disconnected other (" + player.getUid() + ") from: " + game.getGid());
                System.out.println("Disconnected " + player);
            }
        }
    }

    /**
     * A discard request gets 20 seconds and every other request 10 seconds.
     */
    private int timeLimitForLocal(PlayerActionRequest actionRequest) {
        if (actionRequest instanceof DiscardActionRequest) {
            return 20 * 1000;
        } else {
            return 10 * 1000;
        }
    }

    /**
     * Remote seats get 10 seconds more than a local seat, covering network delay before they are
     * disconnected.
     */
    private int timeLimitForRemote(PlayerActionRequest actionRequest) {
        return timeLimitForLocal(actionRequest) + 10 * 1000;
    }

    //region Static methods
    public static Intent createSinglePlayerIntent(Context context, GameType gameType) {
        // Starts a new single player match with a fresh game and no history.
        Game game = createSinglePlayerGame(context, gameType);
        return GameActivity.createIntent(context, game, null);
    }

    /**
     * Builds a single player game: the local player in seat 0 and three random computer players in
     * seats 1 to 3. If the setting allows, the first player is picked at random from 0 to 3.
     */
    private static Game createSinglePlayerGame(Context context, GameType gameType) {
        Deck deck = new Deck(gameType, true);

        Game game = new Game(deck, gameType);
        game.setGameType(gameType);

        // Humans
        game.setPlayer(LocalPlayer.get(), 0);

        ComputerPlayer[] players = ComputerPlayer.createRandomPlayers(3);

        game.setPlayer(players[0], 1);
        game.setPlayer(players[1], 2);
        game.setPlayer(players[2], 3);

        if (context != null) {
            if (Settings.isRandomStarterEnabled(context)) {
                Random random = new Random();
                int rand = random.nextInt(4);
                game.setFirstPlayerIndex(rand);
            }
        }


        return game;
    }

    public static Intent createSinglePlayerIntent(Context context, Game game, GameHistory gameHistory) {
        // Builds the next single player game: a new deck, the local player in the same seat, each
        // other seat rebuilt as a computer player from its old player, and the first player taken
        // from the old game's rotation.
        Deck deck = game.createNextGameDeck();
        Game newGame = new Game(deck, game.gameType());
        newGame.setGameType(game.gameType());

        // Humans
        int myIndex = game.getLocalPlayerIndex();
        newGame.setPlayer(LocalPlayer.get(), myIndex);
        newGame.setPlayer(ComputerPlayer.computerPlayerForPlayer(game.getPlayer(myIndex + 1)), myIndex + 1);
        newGame.setPlayer(ComputerPlayer.computerPlayerForPlayer(game.getPlayer(myIndex + 2)), myIndex + 2);
        newGame.setPlayer(ComputerPlayer.computerPlayerForPlayer(game.getPlayer(myIndex + 3)), myIndex + 3);
        newGame.setFirstPlayerIndex(game.getNextGameFirstPlayerIndex());
        return GameActivity.createIntent(context, newGame, gameHistory);
    }
    /**
     * Launch intent for this activity; the history extra is left out when null, and onCreate then
     * starts a new match.
     */
    public static Intent createIntent(Context context, Game game, GameHistory gameHistory) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("GAME", game);
        if (gameHistory != null) {
            intent.putExtra("GAME_HISTORY", gameHistory);
        }
        return intent;
    }
//endregion

    @Override
    public void onBackPressed() {
        // The penalty warning is shown only in multiplayer games with remote or fake players.
        String message = isMultiPlayer() && (this.game.hasRemotePlayer() || game.hasFakePlayer())? getResources().getString(R.string.message_quit_game_punish) : null;
        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment().setTitle(getResources().getString(R.string.message_quit_game)).setSubtitle(message)
                .setPositiveButton(R.string.dialog_btn_yes, (View view) -> {
                    // A confirmed quit in multiplayer clears the static reconnect data, leaves the
                    // server game, sends a ranking update with -21 where updateUserScore passes
                    // earned experience, and stops every timer before finishing.
                    if (isMultiPlayer()) {
                        GameActivity.lastGid = 0;
                        GameActivity.lastGame = null;
                        GameActivity.lastGameHistory = null;
                        GameActivity.lastSeat = 0;
                        LeaveGameDataTask task = new LeaveGameDataTask(this, null, game.getGid(), game.getLocalPlayerIndex(), game.getSubdomain(), "UserMidGame");
                        task.execute();

                        UpdateLeagueRankingDataTask rankingTask = new UpdateLeagueRankingDataTask(this, null, game.getGid(), -21, 0,
                                game.getFinishScore(), isMultiPlayer(), false, hasAnyDropped);
                        rankingTask.execute();

                        if (connectionChecker != null) {
                            connectionChecker.invalidate();
                            connectionChecker = null;
                        }

                        if (playerCheckerRunnable != null) {
                            playerCheckerRunnable.invalidate();
                            playerCheckerRunnable = null;
                        }

                        gameHandler.removeCallbacksAndMessages(null);
                    }

                    LocalStore.remove("LAST_MULTI_GID");
                    LocalStore.remove("LAST_MULTI_SEAT");
                    finish();
                })
                .setNegativeButton(R.string.dialog_btn_no, null);
        dialogFragment.show(getSupportFragmentManager(), "ExitConfirmDialog");
    }

    /**
     * The first game of the day adds 20 diamonds and shows a toast; friend games raise their stat,
     * and the last-game date is then updated for the next check.
     */
    private void showStartingDialogs() {
        if (EventStats.isFirstGameOfToday()) {
            Diamond.increase(20);
            String chips = LanguageManager.getNumber(this, 20);
            ToastPresenter.showToast(this, R.drawable.chip_colored, getBaseContext().getResources().getQuantityString(R.plurals.message_diamonds_count, 20, chips), getBaseContext().getResources().getString(R.string.hint_first_game), Gravity.TOP, 100);
        }
        if (game.isNotSearchable()) {
            increaseStat(GameStats.gamesWithFriends);
        }
        EventStats.setLastGameDate();
    }

    /**
     * Steps after a round. onStateCompleted picks the step that follows the finished one and
     * handleState runs it.
     */
    enum GameState {
        finishedRound, finishedGame, adDialog, ratingDialog, scoreDialog, prizeDialog, chatDialog, leagueRanking, createNextRound, startNextRound, nextGame,
    }

    /**
     * Returns the step after currentState. States without a case (startNextRound, nextGame) return
     * null, which handleState treats as the end of the flow.
     */
    private GameState nextState(GameState currentState) {
        switch (currentState) {
            case finishedRound: {
                int winnerTeam = this.gameHistory.getWinnerTeam();
                int myTeam = game.getLocalPlayerIndex() % 2;
                boolean won = winnerTeam == myTeam;
                boolean isFinished = gameHistory.isGameFinished(game.getFinishScore());
                // Interstitials are never shown after the final round of a match.
                boolean shouldShowAD = ServerConfig.getInstance().shouldShowAd(isMultiPlayer(), won) && !isFinished;

                if (isFinished) {
                    return GameState.finishedGame;
                }

                else if (won && !isMultiPlayer() && !EventStats.hasRated() && (GameStats.gamesWon.getStat() == 5 || GameStats.gamesWon.getStat() == 15)) {
                    // The rating prompt comes only in single player, after a won round, if the
                    // user has not rated and the won-games stat is exactly 5 or 15.
                    return GameState.ratingDialog;
                }

                else if (InterstitialAdManager.sharedInstance().isInterstitialAdLoaded() && shouldShowAD) {
                    return GameState.adDialog;
                }

                return GameState.createNextRound;
            }
            // After the ad or rating dialog, the finish check runs again and the flow continues as
            // it would have without the dialog.
            case adDialog:
            case ratingDialog: {
                boolean isFinished = gameHistory.isGameFinished(game.getFinishScore());
                if (isFinished) {
                    return GameState.finishedGame;
                }
                return GameState.createNextRound;
            }
            case finishedGame:
                return GameState.scoreDialog;
            case scoreDialog:
                return GameState.prizeDialog;
            case prizeDialog:
                // Multiplayer goes on to chat (if the server enables it) or the league ranking;
                // single player starts a new match.
                if (isMultiPlayer()) {
                    if (isChatEnabled()) {
                        return GameState.chatDialog;
                    }
                    return GameState.leagueRanking;
                }

                return GameState.nextGame;
            case chatDialog:
                return GameState.leagueRanking;
            case leagueRanking:
                return GameState.nextGame;
            case createNextRound: {
                // If the server says no next game follows, multiplayer goes to the chat screen
                // instead of fetching it.
                if (isMultiPlayer() && !this.game.shouldStartNextGame()) {
                    return GameState.chatDialog;
                }
                return GameState.startNextRound;
            }
            default:
                return null;
        }
    }

    private boolean isChatEnabled() {
        return ServerConfig.getInstance().hasChat();
    }

    private void onStateCompleted(GameState completedState) {
        GameState nextState = nextState(completedState);
        handleState(nextState);
    }

    private void handleState(@Nullable GameState gameState) {
        // A null step ends the flow: stored reconnect data is cleared and the activity finishes.
        if (gameState == null) {
            LocalStore.remove("LAST_MULTI_GID");
            LocalStore.remove("LAST_MULTI_SEAT");
            finish();
            return;
        }

        switch (gameState) {
            case finishedRound:
                handleFinishedRound();
                break;
            case adDialog:
                // The hokm view for the local direction is cleared before the ad; the ad callbacks
                // continue the flow whether it closes or fails to show.
                boardView.updateHokmView(BoardView.PlayerDirection.down, null);
                InterstitialAdManager.sharedInstance().showInterstitial(this, new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                System.out.println("Ad closed: " + new Date().getTime());
                                gameHandler.postDelayed(() -> onStateCompleted(GameState.adDialog), 100);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                onStateCompleted(GameState.adDialog);
                            }
                        });
                break;
            case ratingDialog:
                this.showRatingDialog(new AbstractAlertDialogFragment.AlertDialogFragmentAdapter() {
                    @Override
                    public void onDialogFinished(DialogFragment alertDialogFragment) {
                        super.onDialogFinished(alertDialogFragment);
                        onStateCompleted(GameState.ratingDialog);
                    }
                });
                break;
            // The match is over, so there is no seat to reconnect to.
            case finishedGame:
                LocalStore.remove("LAST_MULTI_GID");
                LocalStore.remove("LAST_MULTI_SEAT");
                handleFinishedGame();
                break;
            case scoreDialog:
                // Shown with a 10-second timeout; the flow continues 300 ms after it closes.
                showScoreDialog(new ImmersiveDialogFragment.Listener() {
                    @Override
                    public void onDialogFinished(DialogFragment dialogFragment) {
                        gameHandler.postDelayed(() -> onStateCompleted(GameState.scoreDialog), 300);
                    }
                }, 10000);
                break;
            case prizeDialog:
                // A loss halves the prize with integer division: a prize of 75 becomes 37.
                int winnerTeam = gameHistory.getWinnerTeam();
                int myTeam = game.getLocalPlayerIndex() % 2;
                boolean won = winnerTeam == myTeam;
                int winnings = game.getPrize(isMultiPlayer());

                if (!won) {
                    winnings /= 2;
                }

                int score = earnedGameScore;

                // Effectively final copies for the lambda below.
                int stateWinnings = winnings;
                int stateScore = score;
                boolean stateWon = won;
                // If the double-up reward was not granted, the flow continues; otherwise a second
                // dialog shows twice the prize and score, with no further double-up.
                OnCompletionWithResultListener onCompletionListener = (grantedReward) -> {
                    if (!grantedReward) {
                        gameHandler.postDelayed(() -> onStateCompleted(GameState.prizeDialog), 200);
                    } else {
                        showPrizeDialog((grantedAgain) -> {
                            gameHandler.postDelayed(() -> onStateCompleted(GameState.prizeDialog), 200);
                        }, 1000000, stateWon, stateWinnings * 2, stateScore * 2, false);
                    }
                };
                // The base prize is credited as the first dialog opens. The double-up reward adds
                // the same amount again; the second dialog only shows the doubled total.
                Diamond.increase(winnings);
                // Double-up is offered only when a rewarded ad is loaded, and in single player
                // only after a win.
                showPrizeDialog(onCompletionListener, 100000, won, winnings, score, RewardedAdManager.sharedInstance().isAdLoaded() && (isMultiPlayer() || won));
                break;
            case chatDialog: {
                // The chat screen gets the next game id and whether the match is over; this
                // activity finishes.
                boolean isFinished = this.gameHistory.isGameFinished(game.getFinishScore());
                System.out.println("Showing chat dialog. Next game Id: " + nextGameId);
                Intent intent = ChatActivity.createIntent(this, nextGameId, gameHistory, isFinished);
                startActivity(intent);
                finish();
            } break;
            case leagueRanking: {
                Intent intent = new Intent(this, LeagueRankingActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            case createNextRound:
                createNextRound();
                break;
            // A new match starts: the history is cleared and the game gets a new deck before the
            // usual next-round path.
            case nextGame:
                this.gameHistory.clear();
                this.game.setDeck(new Deck(this.game.gameType(), true));
                createNextRound();
                break;
            case startNextRound:
                startNextRound();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the match result to the league ranking. earnedGameScore starts at the default 12 * 105
     * = 1260, becomes the server's score on success and falls back to the default on failure. The
     * answer is asynchronous, so the prize dialog can still show the default.
     */
    private void updateUserScore(){
        GetLeagueDataTask.reset();
        earnedGameScore = 12 * 105;
        int myTeam = game.getLocalPlayerIndex() % 2;
        // Won means the local team reached the finish score.
        boolean won = gameHistory.getScore(myTeam) >= game.getFinishScore();
        int earningExperience = gameHistory.getEarnedExperience(myTeam);
        int localLeagueId = GetLeagueDataTask.getCachedLeagueId();

        UpdateLeagueRankingDataTask task = new UpdateLeagueRankingDataTask(this, (response, error) -> {
            if (response != null) {
                earnedGameScore = response.score;
            } else {
                earnedGameScore = 12 * 105;
            }
        }, game.getGid(), earningExperience, localLeagueId, game.getFinishScore(), isMultiPlayer(), won, hasAnyDropped);
        task.execute();

    }

    /**
     * In multiplayer it first updates the ranking. For continuous games it stops watching the
     * socket and leaves the follow-up game: the known next id if there is one, otherwise a next
     * game created here. The flow then goes on without waiting for these calls.
     */
    private void handleFinishedGame() {
        if (isMultiPlayer()) {
            updateUserScore();
            if (game.isContinuousGame()) {
                WebSocketManager.get().unObserve("Finished");
                if (game.getNextId() > 0) {
                    LeaveGameDataTask task = new LeaveGameDataTask(this, null, game.getNextId(), game.getLocalPlayerIndex(), null, "Finished");
                    task.execute();
                } else {
                    String deckString = (new Deck(game.gameType(), true)).toString();
                    StringBuilder scoreHistory = new StringBuilder();
                    for (GameRound round : this.game.getRoundHistory().getRounds()) {
                        scoreHistory.append(round.getWinnerPlayerIndex());
                    }

                    boolean shouldStartNextGame = this.game.shouldStartNextGame();
                    int firstPlayerIndex = game.getNextGameFirstPlayerIndex();
                    FinishGameDataTask task = new FinishGameDataTask(this, (gid, error) -> {
                        if (gid != null) {
                            LeaveGameDataTask leaveTask = new LeaveGameDataTask(this, null, gid, game.getLocalPlayerIndex(), null, "Finished");
                            leaveTask.execute();
                        }
                    }, this.game.getGid(), firstPlayerIndex, deckString, scoreHistory.toString(), "", true, shouldStartNextGame, 3);
                    task.execute();
                }
            }
        }
        onStateCompleted(GameState.finishedGame);
    }

    /**
     * Clears the round's scores, goals and trump and shows the match totals, local team on the
     * right.
     */
    private void resetScoreView() {
        int myTeam = game.getLocalPlayerIndex() % 2;
        int hisTeam = (myTeam + 1) % 2;
        scoreView.setRightScore(0);
        scoreView.setLeftScore(0);
        scoreView.setRightExtraScore(0);
        scoreView.setLeftExtraScore(0);
        scoreView.setRightGoal(0);
        scoreView.setLeftGoal(0);
        scoreView.setTrump(null);
        scoreView.setGameScores(gameHistory.getScore(hisTeam), gameHistory.getScore(myTeam));
    }

    private void resetBoard() {
    }

    /**
     * Runs once per activity: stops socket updates and timers, resets the score view, logs the
     * round end and, when the match is decided, logs it and raises win or loss stats before
     * entering the state flow.
     */
    private void handleFinishedRound() {
        if (isFinishingGame) {
            return;
        }

        isFinishingGame = true;

        // The socket listener is removed first, so server updates cannot restart the board while
        // the round closes.
        WebSocketManager.get().removeListener(this);
        resetScoreView();

        if (connectionChecker != null) {
            connectionChecker.invalidate();
            connectionChecker = null;
        }

        if (playerCheckerRunnable != null) {
            playerCheckerRunnable.invalidate();
            playerCheckerRunnable = null;
        }

        deactivateProfiles();

        int myTeam = game.getLocalPlayerIndex() % 2;
        int hisTeam = (myTeam + 1) % 2;
        // A match is won or lost once either team's total reaches the finish score; if neither
        // does, only the round-end event is logged.
        boolean didWin = gameHistory.getScore(myTeam) >= game.getFinishScore();
        boolean didLose = gameHistory.getScore(hisTeam) >= game.getFinishScore();

        String event = isMultiPlayer() ? "game_end_multi" : "game_end_single";
        this.firebaseAnalytics.logEvent(event, null);

        if (didWin) {
            event = isMultiPlayer() ? "match_end_multi_won" : "match_end_single_won";
            this.firebaseAnalytics.logEvent(event, null);

            if (isMultiPlayer()) {
                increaseStat(GameStats.multiMatchesWon);
            } else {
                increaseStat(GameStats.matchesWon);

                GameStats stat = game.getGameWonStats();
                if (stat != null) {
                    increaseStat(stat);
                }
            }
        } else if (didLose) {
            event = isMultiPlayer() ? "match_end_multi_lost" : "match_end_single_lost";
            this.firebaseAnalytics.logEvent(event, null);

            if (isMultiPlayer()) {
                increaseStat(GameStats.multiMatchesLose);
            } else {
                increaseStat(GameStats.matchesLose);
            }
        }

        onStateCompleted(GameState.finishedRound);
    }

    /**
     * A yes leads to the star rating dialog, a no to the feedback dialog; both report to the same
     * listener, which moves the flow on.
     */
    private void showRatingDialog(AbstractAlertDialogFragment.AlertDialogFragmentAdapter listener) {
        ConfirmDialogFragment ratingLoveDialog = new ConfirmDialogFragment().setIcon(R.drawable.rating_heart).setTitle(getString(R.string.message_rating))
                .setPositiveButton(R.string.dialog_btn_yes, (View view) -> {
                    RatingDialogFragment ratingDialog = new RatingDialogFragment().setIcon(R.drawable.rating_stars2).setTitle(getString(R.string.message_rating_love)).setListener(listener);
                    ratingDialog.show(getSupportFragmentManager(), "RatingDialog");
                })
                .setNegativeButton(R.string.dialog_btn_no, (View view) -> {
                    FeedbackDialogFragment feedbackDialog = new FeedbackDialogFragment().setIcon(R.drawable.feedback).setTitle(getString(R.string.message_rating_feedback)).setListener(listener);
                    feedbackDialog.show(getSupportFragmentManager(), "FeedbackDialog");
                });
        ratingLoveDialog.show(getSupportFragmentManager(), "LoveDialog");
    }

    /**
     * With a listener this is a step of the flow and closes after the timeout; without one it is
     * the user-opened view, showing the last round and no timeout.
     */
    public void showScoreDialog(ImmersiveDialogFragment.Listener listener, final int timeout) {

        ScoreDialogFragment dialog = new ScoreDialogFragment().setGameHistory(this.gameHistory).setLocalPlayerIndex(game.getLocalPlayerIndex());
        if (listener != null) {
            dialog.setTimeOut(timeout).setListener(listener);
        } else {
            dialog.setLastRound(game.getRoundHistory());
        }

        // show() throws IllegalStateException after the activity state is saved; the listener is
        // then called directly so the flow does not stall.
        try {
            dialog.show(getSupportFragmentManager(), "ScoreDialogFragment");
        } catch (IllegalStateException e) {
            if (listener != null) {
                dialog.setListener(null);
                listener.onDialogFinished(null);
            }
        }
    }

    /**
     * Shows the prize and score change. Double-up plays a rewarded ad; earning the reward adds the
     * prize again and, in multiplayer with a positive score, resends the ranking update. Closing
     * the ad or the dialog reports whether the reward was granted.
     */
    public void showPrizeDialog(OnCompletionWithResultListener onCompletionListener, int timeout, boolean hasWon, int prize, int earnedGameScore, boolean showDoubleUp) {
        PrizeDialogFragment.Adapter listener = new PrizeDialogFragment.Adapter() {
            @Override
            public void onDialogFinished(DialogFragment dialogFragment) {
                onCompletionListener.onCompletion(grantedReward);
            }
            @Override
            public void onDoubleUpSelected(DialogFragment dialogFragment) {
                // Cleared before each ad, so a reward earned earlier does not count for this one.
                grantedReward = false;
                if (RewardedAdManager.sharedInstance().isAdLoaded()) {
                    FullScreenContentCallback adCallback = new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            onCompletionListener.onCompletion(grantedReward);
                        }
                    };
                    OnUserEarnedRewardListener rewardListener = rewardItem -> {
                        Diamond.increase(prize);
                        grantedReward = true;
                        if (earnedGameScore > 0 && isMultiPlayer()) {
                            updateUserScore();
                        }
                    };
                    RewardedAdManager.sharedInstance().show(GameActivity.this, adCallback, rewardListener);
                }
            }
        };

        PrizeDialogFragment prizeDialog = new PrizeDialogFragment();
        prizeDialog.hasWon = hasWon;
        prizeDialog.prize = prize;
        prizeDialog.deltaScore = earnedGameScore;
        prizeDialog.showDoubleUp = showDoubleUp;
        prizeDialog.setTimeOut(timeout);
        prizeDialog.setListener(listener);
        prizeDialog.setCancelable(true);

        // When the dialog cannot be shown, the listener runs directly and reports the current
        // grantedReward.
        try {
            prizeDialog.show(getSupportFragmentManager(), "PrizeDialogFragment");
        } catch (IllegalStateException e) {
            prizeDialog.setListener(null);
            listener.onDialogFinished(null);
        }
    }

    /**
     * Applies the current theme and card styles to the background, board, score bar and both
     * buttons, then redraws the local hand.
     */
    private void updateUI() {
        Theme theme = Theme.get();
        int backgroundResourceId = theme.getBackgroundResourceId();
        setBackground(backgroundResourceId);
        boardView.setTheme(theme);

        scoreView.setTheme(theme);

        shoppingButton.setColorFilter(theme.getTextColor());
        GradientDrawable buttonBackground = (GradientDrawable) shoppingButton.getBackground();
        buttonBackground.setColor(Theme.get().getBackgroundColor());
        jokerButton.setColorFilter(theme.getTextColor());
        GradientDrawable jokerBackground = (GradientDrawable) jokerButton.getBackground();
        jokerBackground.setColor(Theme.get().getBackgroundColor());

        CardBackStyle cardBackStyle = CardBackStyle.get();
        CardFrontStyle cardFrontStyle = CardFrontStyle.get();
        boardView.setCardStyle(cardBackStyle, cardFrontStyle);
        scoreView.setCardStyle(cardFrontStyle);

        boardView.arrangeLocalPlayerDeck(true);
    }

//region Board Action Manager Delegate
    @Override
    public void onBoardStartedProcessingAction(BoardAction action) {

    }
    @Override
    public void onBoardCompletedProcessingAction(BoardAction action) {
        // The first time the game's trump differs from the score bar's, it is shown there; players
        // are told by a toast when someone else chose it.
        if (action instanceof HokmAction || action instanceof CardPlayAction) {
            if (game.getTrump() != null && !game.getTrump().equals(scoreView.getTrump())) {
                scoreView.setTrump(game.getTrump());

                if (game.getRulerIndex() != game.getLocalPlayerIndex()) {
                    String message = getString(R.string.message_hokm_chosen);
                    ToastPresenter.showToast(this, game.getTrump().resourceId(CardFrontStyle.get()), message, null, Gravity.TOP, 100);
                }
            }
        }

        // Goals are known once cards are dealt after a bid; the team with the hakem seat gets the
        // bid.
        if (action instanceof DealAction) {
            if (game.getBid() > 0) {
                if ((game.getHakemIndex() % 2) == (game.getLocalPlayerIndex() % 2)) {
                    scoreView.setRightGoal(game.getBid());
                    scoreView.setLeftGoal(game.getMaxPossibleBid() - game.getBid() + 5);
                } else {
                    scoreView.setLeftGoal(game.getBid());
                    scoreView.setRightGoal(game.getMaxPossibleBid() - game.getBid() + 5);
                }
            }
        }

        // Scores change when the floor is cleared.
        if (action instanceof ClearFloorAction) {
            scoreView.setRightScore(game.getLocalPlayerScore());
            scoreView.setLeftScore(game.getOpponentScore());
            scoreView.setRightExtraScore(game.getLocalPlayerExtraScore());
            scoreView.setLeftExtraScore(game.getOpponentExtraScore());
        }

        // Timers are stopped when no request is pending or a new request has replaced the last
        // one; a request still being shown keeps its timer.
        int activePlayerIndex = game.getCurrentPlayerIndex();
        PlayerActionRequest actionRequest = game.getActionRequest(activePlayerIndex);
        if (actionRequest != null) {
            if (lastRequest == null || actionRequest.id == lastRequest.id) {
                // The presentation of last request hasn't ended yet.
            } else {
                deactivateProfiles();
            }
        } else {
            deactivateProfiles();
        }
    }

    /**
     * When the board has shown every queued action, the game asks for the next move.
     */
    @Override
    public void onBoardCompletedAllActions() {
        processNextPlayerAction();
    }
//endregion

    @Override
    public void increaseStat(GameStats statsKey) {
        // Locked challenge avatars are listed before the stat rises, so after increase() any of
        // them now unlocked gets an unlock toast.
        ArrayList<Avatar> avatarList = new ArrayList<>();
        ArrayList<Avatar> allAvatars = new ArrayList<>(java.util.Arrays.asList(Avatar.getAll()));
        for (Avatar avatar : allAvatars) {
            if (avatar.hasChallenge() && !avatar.isUnlocked()) {
                avatarList.add(avatar);
            }
        }
        statsKey.increase();

        for (Avatar avatar : avatarList) {

            if (avatar.isUnlocked()) {
                String message = this.getResources().getString(R.string.message_avatar_unlocked);
                int avatarResourceId = avatar.getResourceId();
                ToastPresenter.showToast(this, avatarResourceId, message, null, Gravity.TOP, 100);
            }
        }

        // GameStats.karim shows its own extra toast.
        if (statsKey == GameStats.karim) {
            String message = getResources().getString(R.string.message_karim);
            ToastPresenter.showToast(this, R.drawable.heart, message, null, Gravity.TOP, 100);
        }
    }

    private void scrollDownScoreView() {
    }

    private void scrollUpScoreView() {
    }

    /**
     * Converts using the system display density and truncates: 20 dp at density 2.0 is 40 px, at
     * 1.5 it is 30 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
