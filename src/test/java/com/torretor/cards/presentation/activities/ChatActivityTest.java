/*
 * Robolectric tests of the table screen between games: friendly tables made, joined by code,
 * chatted at and started, and Subway tables that lead on to the next game. setUp starts a
 * StubServer with fakeWait 0 and https 0, sets a matching config locally, makes the local player
 * uid 7 and connects the socket before any screen is built. Second clients are played through raw
 * HTTP requests over OkHttp and extra sockets. run() pumps the main looper in 100 ms steps for up
 * to 60 s, next() waits for a started activity of one class and skips others, and child() picks
 * views out of the table's content.
 */
package com.torretor.cards.presentation.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretor.cards.R;
import com.torretor.cards.TestSupport;
import com.torretor.cards.managers.websocket.WebSocketManager;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.config.ServerConfig;
import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.model.game.AbstractGame;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.game.GameHistory;
import com.torretor.cards.model.game.GameType;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.presentation.views.GameCardView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The table between games: a friendly game created, joined by its code, chatted at and started. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One OkHttp client is shared by every get() in a test.
     */
    private final OkHttpClient http = new OkHttpClient();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("fakeWait", "0", "https", "0");
        // Set directly rather than fetched from the server; the https 0 here matches the flag the
        // server was started with.
        ServerConfig.getInstance().loadConfig(new JSONObject("{\"lmv\":530,\"https\":0,\"ws\":1,\"gp\":1,\"wsgp\":1000,\"chat\":1}"));
        LocalPlayer me = LocalPlayer.get();
        me.setUid(7);
        me.setDisplayName("Ann");
        me.setAvatarId("Avatar1");
        // The socket is connected before any activity is built, so tables can receive frames from
        // their first moment.
        WebSocketManager.get().connect();
    }

    @After
    public void tearDown() throws Exception {
        WebSocketManager.get().unObserve("Unknown");
        server.stop();
    }

    @Test
    public void createdFriendlyTableShowsCodeChatsAndStarts() throws Exception {
        Robolectric.buildActivity(FriendlyMatchmakingActivity.class, FriendlyMatchmakingActivity.createIntent(app, GameType.Classic)).setup();
        // The created table is opened as a ChatActivity whose intent carries the game under
        // "GAME".
        Intent intent = next(ChatActivity.class);
        Game game = intent.getParcelableExtra("GAME");
        ChatActivity table = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        GameCardView card = child(table, GameCardView.class, 0);
        // The centre image title of the first game card is the join code; decoding it must give
        // back the game id.
        assertEquals(game.getGid(), JoinActivity.decode(card.getModel().getCenterImage().getTitle()));

        // a second client takes a free seat and opens its socket
        int seat = (game.getLocalPlayerIndex() + 1) % 4;
        get("g/j?u=9&n=Bob&a=Avatar2&s=" + seat + "&g=" + game.getGid());
        List<String> frames = new CopyOnWriteArrayList<>();
        // The second client's socket as uid 9 records the frames the server relays to it.
        WebSocket bob = TestSupport.socket(9, frames);
        ImageView start = child(table, ImageView.class, 1);
        // The start button only becomes visible once the second client has taken a seat.
        run(() -> start.getVisibility() == View.VISIBLE);

        bob.send("{\"c\":{\"g\":" + game.getGid() + ",\"s\":9,\"m\":\"hello\",\"r\":[7]}}");
        TextView messages = table.findViewById(R.id.chat_messages);
        run(() -> messages.getText().toString().contains("Bob: hello"));
        ((EditText) table.findViewById(R.id.chat_text)).setText("hi");
        table.findViewById(R.id.chat_send).performClick();
        // The sent line must appear locally and reach the second client's socket as a frame with
        // "m":"hi".
        run(() -> messages.getText().toString().contains("Ann: hi") && frames.stream().anyMatch(f -> f.contains("\"m\":\"hi\"")));
        bob.close(1000, null);

        start.performClick();
        Game started = next(GameActivity.class).getParcelableExtra("GAME");
        assertEquals(game.getGid(), started.getGid());
        // After start is pressed the server's game reports "s" as 1.
        assertEquals(1, new JSONObject(get("g/g?g=" + game.getGid())).getInt("s"));
    }

    @Test
    public void waitsThatWereLeftOpenNothingLater() throws Exception {
        LocalStore.put("USER_LEAGUE_NUMBER", 1);
        // Both waits are built and torn down at once; for three real seconds neither may start
        // anything later.
        Robolectric.buildActivity(MatchmakingActivity.class, ChatActivity.createIntent(app, GameType.Subway)).setup().pause().stop().destroy();
        Robolectric.buildActivity(FriendlyMatchmakingActivity.class, FriendlyMatchmakingActivity.createIntent(app, GameType.Classic)).setup().pause().stop().destroy();
        long end = System.currentTimeMillis() + 3000;
        run(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The server returns an empty body for that game lookup, so no table was created by either
        // wait.
        assertEquals("", get("g/g?g=100"));
    }

    @Test
    public void backAtTheTableLeavesTheSeat() throws Exception {
        long gid = new JSONObject(get("g/a?u=9&n=Bob&a=Avatar2&c=" + new Deck(GameType.Classic, true) + "&f=0&s=0&t=3&p=1&l=0&ty=F7")).getLong("g");
        // Opens the table by game id alone; table.game is filled once the screen has loaded it.
        ChatActivity table = Robolectric.buildActivity(ChatActivity.class, ChatActivity.createIntent(app, gid, null, false)).setup().get();
        run(() -> table.game != null);
        // Tapping the third profile view takes seat 2.
        child(table, GameCardView.class, 0).getProfileViews()[2].performClick();
        run(() -> table.game.getLocalPlayerIndex() == 2);
        table.onBackPressed();
        long end = System.currentTimeMillis() + 5000;
        // Polls the server in real time, up to 5 s, until seat p2 is empty again.
        while (new JSONObject(get("g/g?g=" + gid)).getJSONObject("p2").getLong("u") != 0) {
            assertTrue("seat kept", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void codeTypedTakesSeatAtTheTable() throws Exception {
        String deck = new Deck(GameType.Classic, true).toString();
        long gid = new JSONObject(get("g/a?u=9&n=Bob&a=Avatar2&c=" + deck + "&f=0&s=0&t=3&p=1&l=0&ty=F7")).getLong("g");
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        EditText code = join.findViewById(R.id.editText);
        // A code that does not decode to a game is rejected with the invalid-code error on the
        // field.
        code.setText("ABC");
        join.findViewById(R.id.startButton).performClick();
        assertEquals(join.getString(R.string.matchmacking_friendly_code_invalid), code.getError());

        // The code of the real table is accepted and opens its ChatActivity.
        code.setText(GameConnectionActivity.encodeGid(gid));
        join.findViewById(R.id.startButton).performClick();
        ChatActivity table = Robolectric.buildActivity(ChatActivity.class, next(ChatActivity.class)).setup().get();
        child(table, GameCardView.class, 0).getProfileViews()[2].performClick();
        run(() -> table.game.getLocalPlayerIndex() == 2);
        get("g/s?g=" + gid);
        // Starting the game on the server side moves the table straight to GameActivity for the
        // same game.
        assertEquals(gid, ((Game) next(GameActivity.class).getParcelableExtra("GAME")).getGid());
    }

    @Test
    public void subwayCardReachesGame() throws Exception {
        // With fakeWait 0 the fakes fill the Subway table at once, so matchmaking ends in a
        // started game.
        Robolectric.buildActivity(MatchmakingActivity.class, ChatActivity.createIntent(app, GameType.Subway)).setup();
        Game game = next(GameActivity.class).getParcelableExtra("GAME");
        assertEquals(GameType.Subway, game.gameType());
        assertTrue(game.isStarted());
    }

    @Test
    public void subwayHandWithoutFourHumansGoesOnAtNextTable() throws Exception {
        LocalStore.put(AbstractGame.SUBWAY_FINISH_SCORE_KEY, 7);
        String deck = new Deck(GameType.Subway, true).toString();
        // A Subway table for uid 7 alone, started at once so the fakes take the other seats.
        long gid = new JSONObject(get("g/a?u=7&n=Ann&a=Avatar1&c=" + deck + "&f=0&s=0&t=0&p=0&l=0&ty=F0")).getLong("g");
        get("g/s?g=" + gid);
        Game game = new Game(new JSONObject(get("g/g?g=" + gid)));
        Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, game, null)).setup();
        Intent intent = next(ChatActivity.class);
        // The game's "nid" on the server is the next table, which must be the GID the ChatActivity
        // was opened with.
        long nextGid = new JSONObject(get("g/g?g=" + gid)).getLong("nid");
        assertEquals(nextGid, intent.getLongExtra("GID", 0));
        Robolectric.buildActivity(ChatActivity.class, intent).setup();
        Intent started = next(GameActivity.class);
        assertEquals(nextGid, ((Game) started.getParcelableExtra("GAME")).getGid());
        // The history passed on holds the one hand just played.
        assertEquals(1, ((GameHistory) started.getParcelableExtra("GAME_HISTORY")).size());
    }

    @Test
    public void finishedMatchTableOnlyChatsAndBackLeaves() throws Exception {
        String deck = new Deck(GameType.Classic, true).toString();
        JSONObject game = new JSONObject(get("g/a?u=7&n=Ann&a=Avatar1&c=" + deck + "&f=0&s=0&t=3&p=1&l=0&ty=F7"));
        get("g/j?u=9&n=Bob&a=Avatar2&s=1&g=" + game.getLong("g"));
        // As a Classic match's GameActivity leaves it: its last game, still observed.
        GameActivity.lastGame = new Game(new JSONObject(get("g/g?g=" + game.getLong("g"))));
        WebSocketManager.get().observe(GameActivity.lastGame);
        // Opened with a game id of 0 and an empty history; the table still gets its game from
        // lastGame.
        ChatActivity table = Robolectric.buildActivity(ChatActivity.class, ChatActivity.createIntent(app, 0, new GameHistory(), true)).setup().get();
        run(() -> table.game != null);
        ((EditText) table.findViewById(R.id.chat_text)).setText("gg");
        table.findViewById(R.id.chat_send).performClick();
        run(() -> ((TextView) table.findViewById(R.id.chat_messages)).getText().toString().contains("Ann: gg"));
        // Chatting at a finished match's table starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        table.onBackPressed();
        assertTrue(table.isFinishing());
    }

    private String get(String path) throws Exception {
        try (okhttp3.Response response = http.newCall(new Request.Builder().url("http://localhost:8080/abc/hkm/" + path).build()).execute()) {
            // The body is returned whatever the status; try-with-resources closes the response.
            return response.body().string();
        }
    }

    /** Runs the main thread, moving its clock on, until the condition holds. */
    private static void run(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked before the first step, so one that already holds returns
        // without moving the clock; the 60 s limit is real time.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each step moves the looper clock 100 ms and sleeps 10 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The next activity of that class the app starts (others, such as the share sheet, are skipped). */
    private Intent next(Class<? extends Activity> type) throws Exception {
        Intent[] found = new Intent[1];
        run(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Intents of other classes, or with no component, are taken from the queue and
            // dropped.
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) found[0] = intent;
            return found[0] != null;
        });
        return found[0];
    }

    /** The n-th view of that class among the table's content. */
    private static <T extends View> T child(Activity activity, Class<T> type, int n) {
        ViewGroup content = activity.findViewById(R.id.activity_game_connection_content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            // n is counted down only on matching views, so n = 1 returns the second view of that
            // class; fewer matches end in the AssertionError below.
            if (type.isInstance(content.getChildAt(i)) && n-- == 0) return type.cast(content.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
