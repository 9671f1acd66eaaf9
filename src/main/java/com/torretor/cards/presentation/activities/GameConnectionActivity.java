/*
 * Shows a multiplayer game as a card on which the user picks a seat, then joins, waits for the
 * other players and hands over to GameActivity once the server reports the game as started. The
 * game either comes in as an intent extra or is fetched by id, with the id taken from the "GID"
 * extra or decoded from the "a" invite code. onStart schedules two repeating callbacks on one
 * main-thread handler. One polls the server for the game every ping interval and joins after the
 * first successful fetch; the other calls update every second. update rebuilds the card, derives a
 * State and acts on it. The tried flags make join, start, failure and success each run at most
 * once per activity instance, and stopping, failing or finishing clears the handler so the loops
 * end.
 */
package com.torretor.cards.presentation.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.torretor.cards.R;
import com.torretor.cards.managers.BoardActionManager;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.managers.net.OnDownloadListener;
import com.torretor.cards.managers.net.game.GetGameDataTask;
import com.torretor.cards.managers.net.game.JoinGameDataTask;
import com.torretor.cards.managers.net.game.LeaveGameDataTask;
import com.torretor.cards.managers.net.game.StartGameDataTask;
import com.torretor.cards.model.config.ServerConfig;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.game.GameHistory;
import com.torretor.cards.model.player.ComputerPlayer;
import com.torretor.cards.model.player.FakePlayer;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.player.Player;
import com.torretor.cards.model.player.RemotePlayer;
import com.torretor.cards.model.shop.Theme;
import com.torretor.cards.presentation.model.GameCardModel;
import com.torretor.cards.presentation.model.ProfileModel;
import com.torretor.cards.presentation.views.BoardView;
import com.torretor.cards.presentation.views.GameCardView;
import com.torretor.cards.presentation.views.ProfileView;

import java.util.Date;

public class GameConnectionActivity extends ImmersiveActivity {
    /**
     * States that getState derives anew on each update; the activity never stores one.
     */
    enum State {
        waitingSelection,
        connecting,
        waitingForOthers,
        starting,
        started,
        failed
    }

    private FrameLayout contentView;
    /**
     * Zero means no game id is known; onStart needs a positive id to poll.
     */
    private long gid;
    private TextView messageView;
    private Handler handler;
    private GameCardView gameCardView;
    private ImageView startButton;
    private ImageView cancelButton;
    protected Game game;
    private GameHistory gameHistory;
    /**
     * Seat 0..3 this user takes, or -1 while no seat was passed in or chosen on the card.
     */
    private int localPlayerIndex;

    /**
     * Set by the first successful poll; until then getState reports connecting.
     */
    private boolean isConnected = false;
    private boolean triedToJoin = false;
    private boolean triedToStart = false;
    private boolean triedToShowFailure = false;
    private boolean triedToShowSuccess = false;

    private Runnable gameRequestRunnable;
    private Runnable updateRunnable;
    /**
     * Wall-clock millisecond time at which the countdown began, or 0 while no countdown runs.
     */
    private long startingTime;
    /**
     * Milliseconds left before a searchable game starts on its own; refreshed by updateWaitingTime
     * on every update.
     */
    private long remainingTimeToStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_connection);

        contentView = findViewById(R.id.activity_game_connection_content_view);
        Theme theme = Theme.get();
        contentView.setBackgroundColor(theme.getBackgroundColor());
        handler = new Handler(Looper.getMainLooper());
        localPlayerIndex = getIntent().getIntExtra("playerIndex", -1);
        gameHistory = getIntent().getParcelableExtra("GAME_HISTORY");
        game = getIntent().getParcelableExtra("GAME");
        if (game != null) {
            gid = game.getGid();
            initializeWithGame(game);
        } else {
            // Without a Game extra, the id comes from the "GID" extra, or else from an invite code
            // in the "a" extra.
            gid = getIntent().getLongExtra("GID", 0);
            if (gid == 0) {
                String gidString = getIntent().getStringExtra("a");
                if (gidString != null) {
                    gid = decodeGid(gidString);
                }
            }
            if (gid == 0) {
                // After a finished match ChatActivity has no next game and only chats.
                if (isWaiting()) finish();
            } else {
                // The listener only assigns game and builds the views; the poll of onStart does the
                // rest.
                new GetGameDataTask(this, new OnDownloadListener<Game>() {
                    @Override
                    public void onCompletion(Game resultObject, int statusCode) {
                        // A failed fetch closes the screen, because there is nothing to show.
                        if (resultObject == null) {
                            finish();
                        } else {
                            game = resultObject;
                            initializeWithGame(game);
                        }
                    }
                }, gid, null).execute();
            }
        }
    }

    /**
     * Whether the screen waits at a table for its game to start; false leaves only what a subclass
     * shows.
     */
    protected boolean isWaiting() {
        return true;
    }

    private void initializeWithGame(Game game) {
        Theme theme = Theme.get();
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        int windowHeight = getResources().getDisplayMetrics().heightPixels;
        int initialX = getIntent().getIntExtra("offsetX", 0);
        int initialY = getIntent().getIntExtra("offsetY", 0);
        // Without size extras, the card is a square whose side is 75% of the window width, capped
        // at 800 px; a 1080 px window gives 800, and a 720 px window gives 540.
        int cardWidth = getIntent().getIntExtra("width", (int) Math.min(800, windowWidth * 0.75f));
        int cardHeight = getIntent().getIntExtra("height", (int) Math.min(800, windowWidth * 0.75f));
        // Centred position of the card; the cancel button sits on its top-left corner.
        int destX = (windowWidth - cardWidth) / 2;
        int destY = (windowHeight - cardHeight) / 2;

        // card
        gameCardView = new GameCardView(this);
        gameCardView.setTheme(theme);
        // The centre image is tinted only for searchable games.
        if (game != null && !game.isNotSearchable()) {
            gameCardView.getCenterImage().setTint(theme.getTextColor());
        }
        gameCardView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight));
        gameCardView.setModel(getModel());
        // cancel button
        cancelButton = new ImageView(this);
        cancelButton.setImageResource(R.drawable.icon_close_red);
        cancelButton.setLayoutParams(new FrameLayout.LayoutParams(cardWidth / 5, cardWidth / 5));
        cancelButton.setTranslationX(destX);
        cancelButton.setTranslationY(destY);
        cancelButton.setAlpha(0f);
        cancelButton.setOnClickListener(button -> {
            safeFinish("UserQuit");
        });
        // start or accept button
        startButton = new ImageView(this);
        startButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_play_button));
        startButton.setLayoutParams(new FrameLayout.LayoutParams(cardWidth / 6, cardWidth / 6));
        // Centres the start button horizontally: its width is cardWidth/6, so half of it is
        // cardWidth/12. It sits a third of the card width below the card's bottom edge.
        startButton.setTranslationX(windowWidth / 2f - cardWidth / 12f);
        startButton.setTranslationY(windowHeight / 2f + cardHeight / 2f + cardWidth / 3f);
        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(button -> {
            startIfPossible();
        });
        // start
        if (initialX == 0) {
            gameCardView.setTranslationX(destX);
            gameCardView.setTranslationY(destY);
        } else {
            gameCardView.setTranslationX(initialX);
            gameCardView.setTranslationY(initialY);
        }

        contentView.addView(gameCardView);
        contentView.addView(cancelButton);
        contentView.addView(startButton);

        messageView = new TextView(this);
        messageView.setTextColor(theme.getTextColor());
        messageView.setText(R.string.message_connecting_server);
        messageView.setTextSize(14);
        messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        messageView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, 200));
        messageView.setTranslationX(0);
        messageView.setTranslationY(destY + cardHeight + 20);
        messageView.setAlpha(0f);
        contentView.addView(messageView);

        // Posting defers the animation until the card has been attached and laid out.
        gameCardView.post(new Runnable() {
            @Override
            public void run() {
                gameCardView.animate()
                        .translationX(destX)
                        .translationY(destY)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                messageView.animate().alpha(1);
                                cancelButton.animate().alpha(1);
                                // Clears the listener so later animations on this view do not run
                                // this block again.
                                gameCardView.animate().setListener(null);
                                // Only the player in seat 0 of a non-searchable game gets the
                                // share sheet, once the card arrives.
                                if (game != null && game.isNotSearchable() && game.hasLocalPlayer() && game.getLocalPlayerIndex() == 0) {
                                    showInviteActivity();
                                }
                            }
                        });
            }
        });

        if (!ServerConfig.getInstance().isMultiplayerAvailable()) {
            finish();
        }

        System.out.println("GID: " + gid);
    }

    private void showInviteActivity() {
        if (game == null) return;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the join text followed directly by the invite code.
        String message = getString(R.string.join_text) + encodeGid(game.getGid());
        String subject = getString(R.string.join_subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, getResources().getText(R.string.dialog_invite_title));
        startActivity(shareIntent);
    }

    /**
     * Invite code: the id times 719 in base 26 (A..Z, first letter least significant), the code
     * JoinActivity decodes; e.g. gid 1 becomes "RBB".
     */
    static String encodeGid(long gid) {
        StringBuilder code = new StringBuilder();
        // Another example: gid 2 gives 1438; 1438 % 26 = 8 gives 'I', 55 % 26 = 3 gives 'D', and 2
        // gives 'C', so the code is "IDC".
        for (long value = gid * 719; value > 0; value /= 26) {
            code.append((char) ('A' + value % 26));
        }
        return code.toString();
    }

    /**
     * Returns 0 for a code JoinActivity rejects, which onCreate treats as "no game" and finishes.
     */
    private long decodeGid(String code) {
        return JoinActivity.decode(code);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isWaiting()) return;
        // A user without a positive uid, or a screen without a positive game id, goes back to
        // StartActivity.
        if (LocalPlayer.get().getUid() <= 0 || gid <= 0) {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            // The subdomain is captured once here, and it is null if the game was not loaded yet.
            String subdomain = game == null ? null : game.getSubdomain();
            // The poll reschedules itself only after a successful fetch, so requests never
            // overlap; a failed fetch leaves the game through safeFinish.
            gameRequestRunnable = () -> {
                new GetGameDataTask(this, (resultObject, statusCode) -> {
                    if (resultObject != null) {
                        game = resultObject;
                        isConnected = true;
                        // The join is sent after the first successful fetch; after that,
                        // triedToJoin blocks it.
                        joinIfPossible();
                        // The ping setting is in seconds; multiplying by 1000 gives handler
                        // milliseconds.
                        handler.postDelayed(gameRequestRunnable, ServerConfig.getInstance().getGamePing() * 1000);
                    } else {
                        safeFinish("FailGet");
                    }
                }, gid, subdomain).execute();
            };
            // The first poll runs at once; later polls follow the ping delay.
            gameRequestRunnable.run();
            updateRunnable = () -> {
                update();
                handler.postDelayed(updateRunnable, 1000);
            };
            handler.post(updateRunnable);
            // Refreshes the screen at once; the posted loop then repeats every second.
            update();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping ends both loops, and the next onStart creates new ones. The tried flags keep
        // their values across this.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds the four seat views. The chosen seat shows the local player. A seat whose player has
     * uid 0 is treated as empty: while no seat is chosen it shows a plus avatar, and tapping it
     * claims that seat and refreshes the screen; otherwise it shows an unknown avatar. Any other
     * seat shows the server's player. Non-searchable games get a header with the invite code that
     * opens the share sheet; searchable games get a crown header.
     */
    private GameCardModel getModel() {
        ProfileModel[] profileModels = new ProfileModel[4];
        boolean isNotSearchable = game.isNotSearchable();
        boolean selectSeat = localPlayerIndex == -1 && !game.hasLocalPlayer();
        for (int i = 0; i < 4; ++i) {
            ProfileModel profileModel;
            if (localPlayerIndex == i) {
                profileModel = new ProfileModel(LocalPlayer.get());
            } else if (game.getPlayer(i).getUid() == 0) {
                // A separate copy of i, because the click lambda needs an effectively final value.
                int defaultIndex = i;
                ComputerPlayer defaultPlayer = new ComputerPlayer(defaultIndex);
                if (selectSeat) {
                    defaultPlayer.setAvatarId("avatar_plus");
                    profileModel = new ProfileModel(defaultPlayer,
                            v -> {
                                localPlayerIndex = defaultIndex;
                                update();
                            });
                } else {
                    defaultPlayer.setAvatarId("avatar_unknown");
                    profileModel = new ProfileModel(defaultPlayer);
                }
            } else {
                profileModel = new ProfileModel(game.getPlayer(i));
            }
            profileModels[i] = profileModel;
        }
        ProfileModel headerModel = isNotSearchable
                ? new ProfileModel(encodeGid(game.getGid()), R.drawable.avatar_mail2, v -> showInviteActivity())
                : new ProfileModel("", R.drawable.icon_crown, null);
        return new GameCardModel(profileModels, headerModel);
    }

    /**
     * The checks run in priority order. Seat choice comes before connection, and a lost seat comes
     * before started, so a user whose seat was taken never proceeds into the game.
     */
    private State getState() {
        boolean selectSeat = localPlayerIndex == -1 && !game.hasLocalPlayer();
        if (selectSeat) {
            return State.waitingSelection;
        } else if (!isConnected) {
            return State.connecting;
        } else if (localPlayerIndex != -1 && game.getPlayer(localPlayerIndex) instanceof RemotePlayer
                || localPlayerIndex != -1 && game.getPlayer(localPlayerIndex) instanceof FakePlayer) {
            return State.failed;
        } else if (game.isStarted()) {
            return State.started;
        } else if (getNumberOfPlayers() == 4 || remainingTimeToStart <= 0) {
            return State.starting;
        } else {
            return State.waitingForOthers;
        }
    }

    private String getWaitingMessage() {
        if (getNumberOfPlayers() <= 1) {
            return getResources().getString(R.string.message_waiting);
        } else {
            if (!game.isNotSearchable()) {
                // A negative remaining time shows as 0. Truncation turns 7400 ms into 7 seconds,
                // which also selects the plural form.
                long seconds = Math.max(0, remainingTimeToStart) / 1000;
                String secondsString = LanguageManager.getNumber(this, (int) seconds);
                return getResources().getQuantityString(R.plurals.message_starting_in_seconds, (int) seconds, secondsString);
            } else {
                return "";
            }
        }
    }

    /**
     * Counts seats held by a local, remote or fake player; computer players and empty seats are
     * not counted.
     */
    private int getNumberOfPlayers() {
        int numberOfPlayers = 0;
        for (int i = 0; i < 4; ++i) {
            Player player = game.getPlayer(i);
            if (player instanceof LocalPlayer
                    || player instanceof RemotePlayer
                    || player instanceof FakePlayer) {
                ++numberOfPlayers;
            }
        }
        return numberOfPlayers;
    }

    private void updateWaitingTime() {
        // A 15-second countdown runs only for searchable games with at least two players. For
        // example, 4000 ms after the second player arrives, 11000 ms remain. If the count drops
        // back to one, the countdown resets to the full 15000 ms.
        int countDown = 15000;
        if (getNumberOfPlayers() > 1 && !game.isNotSearchable()) {
            if (startingTime == 0) {
                startingTime = new Date().getTime();
            }
            remainingTimeToStart = countDown - (new Date().getTime() - startingTime);
        } else {
            startingTime = 0;
            remainingTimeToStart = countDown;
        }
    }

    private void update() {
        // A game fetched by id builds the views when it arrives.
        if (gameCardView == null) return;
        gameCardView.setModel(getModel());
        updateWaitingTime();
        // update screen according to current state
        State state = getState();
        // The score multiplier is 1 with no history, and otherwise the history size plus one; two
        // finished games give 3.
        int multiplier = gameHistory == null || gameHistory.size() <= 0 ? 1 : gameHistory.size() + 1;
        // The start button appears only for non-searchable games with at least two players, before
        // any start attempt and before the game has started. This block never hides it;
        // startIfPossible and showSuccess do.
        if (game == null || getNumberOfPlayers() <= 1 || triedToStart || game.isStarted()) {
        } else {
            if (game.isNotSearchable()) {
                startButton.setVisibility(View.VISIBLE);
            }
        }
        switch (state) {
            case waitingSelection:
                messageView.setText(R.string.message_choose_seat);
                break;
            case connecting:
                if (multiplier > 1) {
                    String multiplierString = LanguageManager.getNumber(this, multiplier);
                    String startingGameMessage = getResources().getString(R.string.message_starting_game_template, multiplierString);
                    String scoreMultiplierMessage = getResources().getString(R.string.message_score_multiplier_template, multiplierString);
                    messageView.setText(startingGameMessage + "\n" + scoreMultiplierMessage);
                } else {
                    messageView.setText(R.string.message_connecting_server);
                }
                break;
            case starting:
                messageView.setText(R.string.message_starting_game);
                // Called on every tick in this state; the triedToStart check sends only one
                // request.
                startIfPossible();
                break;
            case started:
                messageView.setText("");
                showSuccess();
                break;
            case failed:
                // Marks the lost seat in red, and showFailure then closes the screen.
                gameCardView.getProfileViews()[localPlayerIndex].setTint(Color.RED);
                messageView.setText(R.string.message_error_seat_taken);
                showFailure();
                break;
            case waitingForOthers:
                if (multiplier > 1) {
                    String multiplierString = LanguageManager.getNumber(this, multiplier);
                    String scoreMultiplierMessage = getResources().getString(R.string.message_score_multiplier_template, multiplierString);
                    messageView.setText(getWaitingMessage() + "\n" + scoreMultiplierMessage);
                } else {
                    messageView.setText(getWaitingMessage());
                }
                break;
            default:
                messageView.setText("");
                break;
        }
    }

    /**
     * Sends one join request with no listener. The result shows up only through the next polled
     * game.
     */
    private void joinIfPossible() {
        // join game
        if (localPlayerIndex != -1) {
            if (!triedToJoin) {
                triedToJoin = true;
                JoinGameDataTask joinDataTask = new JoinGameDataTask(this, null, gid, localPlayerIndex);
                joinDataTask.execute();
            }
        }
    }

    /**
     * Only a player seated in the server's game may start it. Both buttons are hidden before the
     * request goes out. The result is checked on the main looper, and a missing or false result
     * leaves the game.
     */
    private void startIfPossible() {
        if (game.hasLocalPlayer()) {
            if (!triedToStart) {
                startButton.setVisibility(View.GONE);
                triedToStart = true;
                cancelButton.setVisibility(View.GONE);
                StartGameDataTask startGameTask = new StartGameDataTask(this, (res, stat) -> {
                    handler.post(() -> {
                        if (res == null || !res) {
                            safeFinish("FailStart");
                        }
                    });
                }, gid);
                startGameTask.execute();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs once. It stops polling and updating, then closes the screen after 2 seconds without
     * sending a leave request.
     */
    public void showFailure() {
        if (triedToShowFailure) return;
        triedToShowFailure = true;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::finish, 2000);
    }

    /**
     * Runs once. The card turns to the local seat, and then each profile view moves out of the
     * card into the content view at the same on-screen spot. Each view then animates to its board
     * position and size. After 1.5 seconds the screen hands over to GameActivity with the game and
     * its history.
     */
    private void showSuccess() {
        if (triedToShowSuccess) return;
        triedToShowSuccess = true;
        cancelButton.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
        gameCardView.turn(localPlayerIndex, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                int boardWidth = contentView.getWidth();
                int boardHeight = contentView.getHeight();
                for (int i = 0; i < 4; ++i) {
                    ProfileView profileView = gameCardView.getProfileViews()[i];

                    // The card and profile views are placed by translation, so the on-screen spot
                    // is the layout position plus both translations.
                    int initialX = (int) (getRelativeLeft(profileView) + gameCardView.getTranslationX() + profileView.getTranslationX());
                    int initialY = (int) (getRelativeTop(profileView) + gameCardView.getTranslationY() + profileView.getTranslationY());
                    int width = profileView.getWidth();
                    int height = profileView.getHeight();
                    // A view must leave its parent before it can be added to another one;
                    // otherwise addView throws.
                    gameCardView.removeView(profileView);
                    profileView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    profileView.setTranslationX(initialX);
                    profileView.setTranslationY(initialY);
                    contentView.addView(profileView);

                    BoardView.PlayerDirection direction = BoardActionManager.getDirection(i, localPlayerIndex);
                    int destX = BoardView.getProfileOriginX(direction, boardWidth, boardHeight);
                    int destY = BoardView.getProfileOriginY(direction, boardWidth, boardHeight);
                    // Scales the view to the board's profile width; a board width of 200 px
                    // against a view width of 100 px gives 2.
                    float scaleFactor = BoardView.getProfileViewWidth(boardWidth, boardHeight) / (float) width;
                    // Scaling from the top-left corner keeps that corner on the destination set by
                    // the translation.
                    profileView.setPivotY(0);
                    profileView.setPivotX(0);
                    profileView.animate()
                            .translationX(destX)
                            .translationY(destY)
                            .scaleX(scaleFactor)
                            .scaleY(scaleFactor)
                            .setDuration(500)
                            .setStartDelay(1000);
                }
                gameCardView.animate().alpha(0);
                messageView.animate().alpha(0);
                handler.postDelayed(() -> {
                    // Skips the handover if the activity was finished or destroyed in the
                    // meantime.
                    if (isFinishing() || isDestroyed()) return;
                    finish();
                    Intent intent = GameActivity.createIntent(getApplicationContext(), game, gameHistory);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }, 1500);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // safeFinish comes first: once super has finished the activity, its isFinishing check
        // would skip the leave request.
        safeFinish("UserQuit");
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }

    /**
     * The finishing check sends at most one leave request, however many paths call this method.
     */
    private void safeFinish(String message) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // A leave request is sent only when this user holds or has chosen a seat of a loaded game
        // (the join goes out with the first poll); the index passed in comes from the chosen seat
        // first, then from the server's game.
        if (gid > 0 && game != null && (game.hasLocalPlayer() || localPlayerIndex != -1)) {
            int playerIndex = localPlayerIndex == -1
                    ? game.getLocalPlayerIndex()
                    : localPlayerIndex;
            new LeaveGameDataTask(getApplicationContext(),
                    null,
                    game.getGid(),
                    playerIndex,
                    game.getSubdomain(),
                    message)
                    .execute();
        }
        // Drops the pending poll and update callbacks so that neither runs after finish.
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * Starts the screen with only a game id; onCreate fetches the game itself.
     */
    public static Intent createIntent(Context context,
                                      long gid,
                                      int playerIndex,
                                      GameHistory gameHistory) {
        Intent intent = new Intent(context, GameConnectionActivity.class);
        intent.putExtra("GID", gid);
        intent.putExtra("GAME_HISTORY", gameHistory);
        intent.putExtra("playerIndex", playerIndex);
        return intent;
    }

    /**
     * Passes the whole game, and optionally the screen position and size of the card it came from,
     * which initializeWithGame uses as the entry animation's start.
     */
    public static Intent createIntent(Context context,
                                      Game game,
                                      GameCardView fromCardView,
                                      int playerIndex) {
        Intent intent = new Intent(context, GameConnectionActivity.class);
        intent.putExtra("GAME", game);
        intent.putExtra("playerIndex", playerIndex);

        // Optionally pass the position and size of the originating card, so that the next
        // activity can animate from that card
        if (fromCardView != null) {
            GameCardView cardView = new GameCardView(context);
            cardView.setLayoutParams(new ViewGroup.LayoutParams(fromCardView.getWidth(), fromCardView.getHeight()));
            cardView.setModel(fromCardView.getModel());
            int initialX = getRelativeLeft(fromCardView);
            int initialY = getRelativeTop(fromCardView);
            int width = fromCardView.getWidth();
            int height = fromCardView.getHeight();
            intent.putExtra("offsetX", initialX);
            intent.putExtra("offsetY", initialY);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
        }

        return intent;
    }

    /**
     * Sums the left offset minus the scroll of each view up the parent chain, stopping below the
     * root view. A view at left 10 inside a parent at left 30 gives 40. A null view gives 0.
     */
    private static int getRelativeLeft(View myView) {
        if (myView == null) return 0;
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft() - myView.getScrollX();
        else
            return myView.getLeft() - myView.getScrollX()
                    + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Does the same as getRelativeLeft, but with top offsets and vertical scroll.
     */
    private static int getRelativeTop(View myView) {
        if (myView == null) return 0;
        if (myView.getParent() == myView.getRootView())
            return myView.getTop() - myView.getScrollY();
        else
            return myView.getTop() - myView.getScrollY()
                    + getRelativeTop((View) myView.getParent());
    }

}
