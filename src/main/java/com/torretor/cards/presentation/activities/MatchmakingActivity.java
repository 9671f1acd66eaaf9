/*
 * Shows a waiting screen while a multiplayer game is found or formed, then hands off to
 * GameActivity. When started with a Game extra, it observes that game through the shared
 * WebSocketManager. When started with only a game type, it tries to join a random game over a
 * widening league range and, once the range is too wide, hosts a new game. onGameUpdate refreshes
 * the waiting text, asks the server to start the game when shouldStartGame allows, and moves on
 * once the game is started. One main-thread handler runs both the avatar animation and the retry
 * delays; it is cleared on success, on error and on leaving, and isTransitioning keeps the
 * hand-off from counting as leaving.
 */
package com.torretor.cards.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretor.cards.R;
import com.torretor.cards.managers.net.game.CreateGameDataTask;
import com.torretor.cards.managers.net.game.JoinRandomGameDataTask;
import com.torretor.cards.managers.net.game.StartGameDataTask;
import com.torretor.cards.managers.net.user.GetLeagueDataTask;
import com.torretor.cards.managers.websocket.WebSocketManager;
import com.torretor.cards.managers.websocket.events.ChatEvent;
import com.torretor.cards.managers.websocket.events.GameErrorEvent;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.game.GameType;

import java.util.Date;
import java.util.Random;

public class MatchmakingActivity extends ImmersiveActivity implements WebSocketManager.ServerListener {

    /**
     * Intent extra keys: each createIntent sets exactly one of them, and onCreate checks
     * PARAM_GAME first.
     */
    private static final String PARAM_GAME = "Game";
    private static final String PARAM_GAME_TYPE = "GameType";
    private ImageView profileImage;
    private TextView descriptionView;
    private Button backButton;
    private Game game;
    private GameType gameType;
    /**
     * Moment this screen was created; shouldStartGame measures its 30 second wait from here.
     */
    private Date createDate;
    /**
     * Set once showSuccess starts GameActivity; from then on the back button does nothing and
     * onStop neither leaves the game nor clears the handler.
     */
    private boolean isTransitioning;
    private Handler handler;
    private Runnable profileSwitcher;
    private Random random;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchmaking);
        createDate = new Date();
        descriptionView = findViewById(R.id.descriptionText);
        profileImage = findViewById(R.id.profile_image);

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {
            // Ignored during the hand-off, so a late tap can't quit a game that is starting.
            if (isTransitioning) return;
            leaveGame();
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        random = new Random();
        profileSwitcher = () -> {
            // nextInt(24) yields 0 to 23, one index for each of the 24 avatar drawables in the
            // array below.
            int randInt = random.nextInt(24);
            int resId = new int[]{
                    R.drawable.avatar1, R.drawable.avatar2, R.drawable.avatar3, R.drawable.avatar4, R.drawable.avatar5, R.drawable.avatar6,
                    R.drawable.avatar7, R.drawable.avatar8, R.drawable.avatar9, R.drawable.avatar10, R.drawable.avatar11, R.drawable.avatar12,
                    R.drawable.avatar13, R.drawable.avatar14, R.drawable.avatar15, R.drawable.avatar16, R.drawable.avatar17, R.drawable.avatar18,
                    R.drawable.avatar19, R.drawable.avatar20, R.drawable.avatar21, R.drawable.avatar22, R.drawable.avatar23, R.drawable.avatar24

            }[randInt];
            profileImage.setImageResource(resId);
            // Re-posts itself every second. showSuccess, showError and onStop end the loop by
            // clearing the handler's queue.
            handler.postDelayed(profileSwitcher, 1000);
        };
        // The lambda reads the handler field only when it runs, so the field just has to be set
        // before the first post below.
        handler = new Handler(Looper.getMainLooper());
        handler.post(profileSwitcher);

        game = getIntent().getParcelableExtra(PARAM_GAME);
        if (game != null) {
            gameType = game.gameType();
            observe(game);
        } else {
            gameType = GameType.fromString(getIntent().getStringExtra(PARAM_GAME_TYPE));
            // The cached league id sets the first search window; for example, league 10 searches
            // leagues 10 to 20.
            int leagueId = GetLeagueDataTask.getCachedLeagueId();
            findGame(leagueId, 2 * leagueId);
        }
    }

    /**
     * For a known game: onCreate observes it directly and skips the search.
     */
    public static Intent createIntent(Context context, Game game) {
        Intent intent = new Intent(context, MatchmakingActivity.class);
        intent.putExtra(PARAM_GAME, game);
        return intent;
    }

    /**
     * For a new search: the type travels as its string form and is read back with
     * GameType.fromString.
     */
    public static Intent createIntent(Context context, GameType gameType) {
        Intent intent = new Intent(context, MatchmakingActivity.class);
        intent.putExtra(PARAM_GAME_TYPE, gameType.toString());
        return intent;
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the screen and leaveGame then drops the observed
        // game; onStop also calls leaveGame unless a transition is underway.
        super.onBackPressed();
        leaveGame();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts on resume and ends in onStop, so game updates, errors and status
        // changes reach this screen between the two.
        WebSocketManager.get().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        WebSocketManager.get().removeListener(this);
        // Leaving the screen without a move to GameActivity abandons matchmaking, with its avatar
        // loop and pending retries, and closes this activity.
        if (!isTransitioning) {
            leaveGame();
            finish();
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void leaveGame() {
        // With no game there is nothing observed, so nothing is sent to the WebSocketManager.
        if (game != null)
            WebSocketManager.get().unObserve("UserQuit");
    }

    @Override
    public void onGameUpdate(Game game) {
        // Updates that arrive once the screen is finishing are dropped, so they can't start a game
        // or open GameActivity from a closed screen.
        if (isFinishing())
            return;
        System.out.println("Game updated: " + game);
        this.game = game;
        // The start request goes out only while the game is not yet started; the started state
        // arrives in a later update and reaches showSuccess.
        if (shouldStartGame(game))
            new StartGameDataTask(this, null, game.getGid()).execute();
        if (game.isStarted()) {
            showSuccess(game);
        } else {
            update(game);
        }
    }

    /**
     * Asks the server to join a random game of this type within leagues startLID to endLID; a
     * start of 0 raises the upper bound to 1000000. On failure it retries after 2 seconds with
     * startLID/2+1 and 4*endLID+1 until the range is wider than 200, then hosts a game. Example
     * from league 10: 10–20 fails, 6–81 fails, 4–325 fails, and since 321 > 200 createGame runs.
     */
    private void findGame(final int startLID, final int endLID) {
        String gameType = Game.createGameType(this.gameType);
        JoinRandomGameDataTask joinGameTask = new JoinRandomGameDataTask(this, (game, message) -> {
            if (game != null) {
                observe(game);
        }
        else {
                // A screen already left searches no further.
                if (isFinishing()) return;
                // No league id, or the league range is already wide: host a new game instead
                if (startLID == 0 || endLID - startLID > 200) {
                    createGame();
                    return;
                }
                // If failed, try a wider league range
                handler.postDelayed(() -> findGame(startLID / 2 + 1, 4 * endLID + 1), 2000);
            }
        }, startLID, (startLID == 0 ? 1000000 : endLID),
                gameType);
        joinGameTask.execute();
    }

    /**
     * Keeps the game and subscribes to it; its changes then arrive through onGameUpdate.
     */
    private void observe(Game game) {
        this.game = game;
        WebSocketManager.get().observe(game);
    }

    /**
     * Hosts a public game in the cached league with a new deck of this type. A null result shows
     * the error state; otherwise the new game is observed while players join.
     */
    private void createGame() {
        String deck = new Deck(gameType, true).toString();
        String type = Game.createGameType(gameType);
        int leagueId = GetLeagueDataTask.getCachedLeagueId();
        boolean isPrivate = false;
        new CreateGameDataTask(this, (createdGame, message) -> {
            if (createdGame != null) {
                observe(createdGame);
            } else {
                showError();
            }
        }, deck, new Random().nextInt(4), new Random().nextInt(4), isPrivate, type, leagueId).execute();
    }

    /**
     * Counts 1 and 2 have their own waiting text; any other count uses the third message.
     */
    private void update(Game game) {
        int playerCount = game.getNumberOfPlayers();
        if (playerCount == 1)
            descriptionView.setText(R.string.message_matchmaking_wait1);
        else if (playerCount == 2)
            descriptionView.setText(R.string.message_matchmaking_wait2);
        else
            descriptionView.setText(R.string.message_matchmaking_wait3);
    }

    @Override
    public void onReceivedChat(ChatEvent chat) {
        System.out.println("Received Chat: " + chat);
    }

    @Override
    public void onGameError(GameErrorEvent error) {
        System.out.println("Received Game error: " + error);
        // Any game error ends the search: the avatar loop stops and the error state is shown.
        showError();
    }

    @Override
    public void onStatusChange(WebSocketManager.ConnectionStatus status) {
        System.out.println("Status changed: " + status);
    }

    /**
     * Clearing the handler stops both the avatar loop and any pending findGame retry. The back
     * button becomes an OK button, and the screen stays open until the user leaves.
     */
    private void showError() {
        handler.removeCallbacksAndMessages(null);
        descriptionView.setText(R.string.message_error_server_unavailable);
        backButton.setText(R.string.dialog_btn_ok);
        profileImage.setImageResource(R.drawable.error);
    }

    private void showSuccess(Game game) {
        // Repeated started updates open GameActivity only once.
        if (isTransitioning) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        descriptionView.setText(R.string.message_matchmaking_complete);
        profileImage.setImageResource(R.drawable.check);
        // Set before finish so that the onStop which follows keeps the game observed and does not
        // leave it.
        isTransitioning = true;
        startActivity(GameActivity.createIntent(this, game, null));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * True with four players, or with at least two once more than 30 seconds have passed since
     * this screen opened; a started game never qualifies. For example, three players at 40 seconds
     * gives true, and one player at 60 seconds gives false.
     */
    public boolean shouldStartGame(Game game) {
        if (game.isStarted())
            return false;
        if (game.getNumberOfPlayers() == 4)
            return true;
        return game.getNumberOfPlayers() > 1 && new Date().getTime() - createDate.getTime() > 30 * 1000;
    }

}
