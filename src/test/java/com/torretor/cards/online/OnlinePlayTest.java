/*
 * Robolectric tests that drive the app's online screens against a local StubServer: the game list,
 * league ranking, matchmaking, synced games, leaving and rejoining. setUp pauses frame callbacks,
 * resets the WebSocketManager singleton and local state, loads a default config and makes the
 * local player uid 70. Most tests first call start(), which launches the server with the shared
 * defaults plus their own flags and reloads the client config from it. The other helpers do the
 * rest: http() sends raw requests as a second client would, table() creates a started table, run()
 * and next() pump the main looper until a condition holds or an activity starts, and tearDown
 * drops the observer, disconnects and stops the server.
 */
package com.torretor.cards.online;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.torretor.cards.R;
import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.managers.net.user.GetLeagueDataTask;
import com.torretor.cards.managers.websocket.WebSocketManager;
import com.torretor.cards.model.League;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.config.ServerConfig;
import com.torretor.cards.model.game.AbstractGame;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.game.GameHistory;
import com.torretor.cards.model.game.GameType;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.presentation.activities.ChatActivity;
import com.torretor.cards.presentation.activities.GameActivity;
import com.torretor.cards.presentation.activities.HomeActivity;
import com.torretor.cards.presentation.activities.LeagueRankingActivity;
import com.torretor.cards.presentation.activities.MatchmakingActivity;
import com.torretor.cards.presentation.activities.MultiPlayerLoadingActivity;
import com.torretor.cards.presentation.activities.MultiplayerListActivity;
import com.torretor.cards.presentation.views.ProfileView;
import com.torretor.cards.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online play against the stand-in server: the list, the league, matchmaking, a game kept in sync, leaving and coming back. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {
    /**
     * The Robolectric application; its shadow queues every activity the app starts, and next()
     * takes intents from that queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() or directly by a test; stays null in a test that never starts a server, which
     * is why tearDown checks it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Frames wait for the clock, so animations take their time and only run() moves it.
        ShadowChoreographer.setPaused(true);
        // Fresh singletons: no socket or observed game, and an empty store, left by an earlier test.
        Field socket = WebSocketManager.class.getDeclaredField("sharedInstance");
        socket.setAccessible(true);
        socket.set(null, null);
        TestSupport.restart(app);
        GetLeagueDataTask.clearCache();
        // Tests that never call start() run with this config, for example the first half of
        // configGatesTheListAndItsLocks.
        ServerConfig.getInstance().loadConfig(new JSONObject("{\"lmv\":530,\"lv\":530,\"ws\":0,\"https\":1,\"gp\":2,\"chat\":0}"));
        // The uid 70 here matches the u=70 in the raw requests below, so the server's seats, moves
        // and ranking rows for 70 are the local player's.
        LocalPlayer.get().setUid(70);
        LocalPlayer.get().setDisplayName("Me");
        LocalPlayer.get().setAvatarId("Avatar3");
    }

    @After
    public void tearDown() throws Exception {
        WebSocketManager.get().unObserve("Unknown");
        WebSocketManager.get().disconnect();
        if (server != null) server.stop();
    }

    /** The stand-in with fakes at once and no chat table, these overrides, and its config applied. */
    private void start(String... overrides) throws Exception {
        // Defaults come first and overrides are appended as further key/value pairs, e.g.
        // start("fakeWait", "1000") passes fakeWait, 0, chat, 0, fakeWait, 1000.
        List<String> all = new ArrayList<>(List.of("fakeWait", "0", "chat", "0"));
        all.addAll(List.of(overrides));
        server = TestSupport.startServer(all.toArray(new String[0]));
        // Reloading from the server's config endpoint makes the client follow the flags the server
        // was just started with, such as ws 0 in the polling tests.
        ServerConfig.getInstance().loadConfig(new JSONObject(http("config")));
    }

    /** A request to the stand-in as another client would send it. */
    private static String http(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/abc/hkm/" + path).openConnection();
        // A non-200 reply gives null, so callers that parse or search the body then throw and the
        // test fails at that request.
        return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes()) : null;
    }

    private static JSONObject serverGame(long gid) throws Exception {
        // The server's current view of the game as user 70 asks for it; tests read seats (p0, p1),
        // the event string "e", the moves "m" and the next id "nid" from it.
        return new JSONObject(http("g/g?u=70&t=0&g=" + gid));
    }

    /** A started public Subway table with the local player at seat 0 and this hakem; fakes take the other seats if the stand-in seats them at once. */
    private static JSONObject table(int hakem) throws Exception {
        // Creates the table with a new Subway deck in its Deck.toString() form; the reply carries
        // the new game id under "g", which the next two requests reuse.
        JSONObject g = new JSONObject(http("g/a?u=70&n=Me&a=Avatar3&s=0&t=0&p=0&l=0&ty=F0&f=" + hakem + "&c=" + new Deck(GameType.Subway, true)));
        serverGame(g.getLong("g"));
        // The start request comes before the final read, so the returned JSON shows the table as
        // started, with any seats the server filled.
        http("g/s?g=" + g.getLong("g"));
        return serverGame(g.getLong("g"));
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main thread, its clock ten times as fast as the real one, until the condition holds. */
    private static void run(Check until, long ms) throws Exception {
        // The deadline is checked before each step, so a budget of 0 still runs exactly one step;
        // run(() -> true, 0) is used that way to flush pending main-thread work once.
        long end = System.currentTimeMillis() + ms;
        do {
            assertTrue("timed out", System.currentTimeMillis() <= end);
            // Each step moves the looper clock 250 ms but sleeps only 25 ms of real time, hence
            // the tenfold speed; a 20000 ms budget allows about 800 steps, roughly 200 s of app
            // time before overhead.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        } while (!until.holds());
    }

    /** Waits for the next activity the app starts, checks its class and brings it up. */
    private <T extends Activity> T next(Class<T> type, long ms) throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so an unrelated activity
        // started first is taken here and fails the class check below.
        run(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, ms);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // Robolectric does not launch started activities itself, so the test builds one from the
        // captured intent and runs it through setup().
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    private static String texts(View view) {
        // Leaves contribute their text plus a newline; Button is a TextView, so button labels are
        // included, and views that are neither add nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) s.append(texts(((ViewGroup) view).getChildAt(i)));
        return s.toString();
    }

    /** The texts of the dialog shown last. */
    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog was shown or the latest one is dismissed, so
        // contains() checks fail rather than throw.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    private static View card(MultiplayerListActivity list, int index) throws Exception {
        // Waits for the RecyclerView to lay out at least index + 1 children; the index counts
        // laid-out child views, not adapter positions.
        run(() -> ((ViewGroup) list.findViewById(R.id.recyclerView)).getChildCount() > index, 5000);
        return ((ViewGroup) list.findViewById(R.id.recyclerView)).getChildAt(index);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Shared flow of the two Subway tests: home, loading, list, matchmaking, a first game, then
     * the next game after one hand.
     */
    private void subwayHands() throws Exception {
        // Set before HomeActivity is built so the tutorial flag is already stored when the
        // multiplayer button is clicked.
        LocalStore.put("SHOWN_TUTORIAL_KEY", true);
        Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.multiplayerButton).performClick();
        next(MultiPlayerLoadingActivity.class, 1000);
        MultiplayerListActivity list = next(MultiplayerListActivity.class, 10000);
        // The list is used only after its description reports four players online, meaning the
        // list has loaded from the server.
        run(() -> ((TextView) list.findViewById(R.id.descriptionText)).getText().toString().contains(list.getString(R.string.game_list_title_onlineCount, "4")), 10000);
        assertEquals(list.getString(League.getName(1)), ((TextView) list.findViewById(R.id.leagueTitle)).getText().toString());
        // Two taps on card 1's finish score button, each followed by one looper step; after them
        // the first game is expected to have a finish score of 7.
        card(list, 1).findViewById(R.id.finishScoreButton).performClick();
        run(() -> true, 0);
        card(list, 1).findViewById(R.id.finishScoreButton).performClick();
        run(() -> true, 0);
        card(list, 1).findViewById(R.id.startButton).performClick();
        next(MatchmakingActivity.class, 1000);
        // League 1: /g/jr misses while the range widens, then the table is created and fakes fill it.
        GameActivity first = next(GameActivity.class, 20000);
        assertEquals(7, first.game.getFinishScore());
        // The hilarious button is waited for and clicked; the server's move record "m" must then
        // hold a 70:e-h| entry for the local player.
        run(() -> first.findViewById(R.id.hilarious) != null, 20000);
        first.findViewById(R.id.hilarious).performClick();
        GameActivity second = next(GameActivity.class, 60000);
        JSONObject played = serverGame(first.game.getGid());
        assertTrue(played.getString("m").contains("70:e-h|"));
        // The first game's "nid" on the server must be the game the second activity shows, and
        // that activity's history holds the one hand just played.
        assertEquals(played.getInt("nid"), second.game.getGid());
        assertEquals(first.game.getEventString(), played.getString("e"));
        assertEquals(1, second.gameHistory.size());
    }

    @Test
    public void subwayHandsOverTheWebSocket() throws Exception {
        start();
        subwayHands();
    }

    @Test
    public void subwayHandsByPolling() throws Exception {
        // Same flow with the ws flag off and gp 1, so the hands must go through without the
        // socket.
        start("ws", "0", "gp", "1");
        subwayHands();
    }

    @Test
    public void configGatesTheListAndItsLocks() throws Exception {
        // No server is running yet, so loading ends on the connection error with its back button
        // shown.
        Activity loading = Robolectric.buildActivity(MultiPlayerLoadingActivity.class).setup().get();
        run(() -> loading.findViewById(R.id.backButton).getVisibility() == View.VISIBLE, 10000);
        assertEquals(loading.getString(R.string.message_error_connection), ((TextView) loading.findViewById(R.id.title)).getText().toString());

        // The list is built directly, without going through loading, and kept as a controller so
        // it can be paused and resumed.
        ActivityController<MultiplayerListActivity> shown = Robolectric.buildActivity(MultiplayerListActivity.class).setup();
        MultiplayerListActivity list = shown.get();
        // A paused list no longer rewrites its league line each second.
        shown.pause();
        TextView line = list.findViewById(R.id.leagueDesc);
        line.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", line.getText().toString());
        shown.resume();
        card(list, 1).findViewById(R.id.finishScoreButton).performClick();
        card(list, 1).findViewById(R.id.startButton).performClick();
        // Card 1's start may have queued an activity; clearing the queue keeps it from being taken
        // later.
        shadowOf(app).clearNextStartedActivities();
        card(list, 2).findViewById(R.id.startButton).performClick();
        run(() -> true, 0);
        assertTrue(dialog().contains(list.getString(R.string.message_error_single_finish_quicky)));
        card(list, 3).findViewById(R.id.startButton).performClick();
        run(() -> true, 0);
        assertTrue(dialog().contains(list.getString(R.string.message_error_not_ranked)));
        // A stored league number of 130 changes what the list offers: card 1 then shows a finish
        // score of 5 and card 3 refuses with the elite message.
        LocalStore.put("USER_LEAGUE_NUMBER", 130);
        MultiplayerListActivity again = Robolectric.buildActivity(MultiplayerListActivity.class).setup().get();
        assertEquals("5", ((TextView) card(again, 1).findViewById(R.id.finishScoreButton)).getText().toString());
        card(again, 3).findViewById(R.id.startButton).performClick();
        run(() -> true, 0);
        assertTrue(dialog().contains(again.getString(R.string.message_error_not_elite)));

        server = TestSupport.startServer("lmv", "531", "lv", "531");
        Robolectric.buildActivity(MultiPlayerLoadingActivity.class).setup();
        // A newer version is offered, and this one may not play online.
        MultiplayerListActivity closed = next(MultiplayerListActivity.class, 10000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE, closed.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(closed.getString(R.string.message_error_multiplayer_unavailable), ((TextView) closed.findViewById(R.id.descriptionText)).getText().toString());
    }

    @Test
    public void theLastPromotionRankShowsThePromotionMark() throws Exception {
        start();
        // Ten players and two promotions: Me is second.
        long best = new JSONObject(http("u/a?n=Best&a=Avatar2")).getLong("u");
        for (int i = 0; i < 8; i++) http("u/a?n=P" + i + "&a=Avatar2");
        http("r/u?u=" + best + "&s=10");
        http("r/u?u=70&s=5");
        Robolectric.buildActivity(MultiplayerListActivity.class).setup();
        // The first list fetches league data in the background; the second list is built once the
        // cache holds league 1 and is checked with no further looper steps.
        run(() -> GetLeagueDataTask.getCachedLeagueId() == 1, 10000);
        MultiplayerListActivity again = Robolectric.buildActivity(MultiplayerListActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.leaguePromoIcon).getVisibility());
    }

    @Test
    public void aSecondConnectWhileTheSocketOpensMakesNoSecondSocket() throws Exception {
        start();
        // Two connects in a row, the second made while the first socket is still opening.
        WebSocketManager.get().connect();
        WebSocketManager.get().connect();
        // Waits until the server holds any socket, then a further real second for a late second
        // one before counting exactly one.
        run(() -> !((Map<?, ?>) field(server, "sockets")).isEmpty(), 5000);
        Thread.sleep(1000);
        assertEquals(1, ((Map<?, ?>) field(server, "sockets")).size());
    }

    @Test
    public void leagueChangeAndMatchEndShowTheRankingOrTheTable() throws Exception {
        start();
        for (int i = 0; i < 9; i++) http("u/a?n=P" + i + "&a=Avatar2");
        // A stored league of 3 differs from the league 1 the server ranks the player in, which
        // raises the promote dialog naming league 1.
        LocalStore.put("USER_LEAGUE_NUMBER", 3);
        MultiplayerListActivity list = Robolectric.buildActivity(MultiplayerListActivity.class).setup().get();
        run(() -> dialog().contains(list.getString(R.string.message_ranking_promote, list.getString(League.getName(1)))), 10000);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the next scheduled alarm's PendingIntent and runs one looper step; exactly one
        // notification must result.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        run(() -> true, 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // One point each and a target of 2: this hand ends the match.
        LocalStore.put(AbstractGame.SUBWAY_FINISH_SCORE_KEY, 2);
        JSONObject table = table(1);
        // The history's game is built from a string copy, so putting "sc" into it leaves the table
        // JSON used for the live game unchanged.
        GameHistory history = new GameHistory(new Game(new JSONObject(table.toString()).put("sc", "7_3,3_7")));
        Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, new Game(table), history)).setup();
        LeagueRankingActivity ranking = next(LeagueRankingActivity.class, 60000);
        ViewGroup rows = ranking.findViewById(R.id.recyclerView);
        // Nine added players plus uid 70 make ten; together with the zone labels checked next, the
        // ranking is expected to show twelve rows.
        run(() -> rows.getChildCount() == 12, 10000);
        String all = texts(rows);
        assertTrue(all, all.contains("PROMOTION ZONE") && all.contains("DANGER ZONE"));
        boolean marked = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            Drawable bg = rows.getChildAt(i).getBackground();
            // Each row's background is cast to ColorDrawable; the local player's row must carry
            // the 0xFFEEEEEE colour.
            marked |= texts(rows.getChildAt(i)).contains("Me") && ((ColorDrawable) bg).getColor() == 0xFFEEEEEE;
        }
        assertTrue(marked);
        assertFalse(((TextView) ranking.findViewById(R.id.leagueDeadline)).getText().toString().isEmpty());

        // With chat on, the match end opens the chat of its table: a line goes through the stand-in to its fakes (uid 1), one of theirs comes back.
        ServerConfig.getInstance().loadConfig(new JSONObject("{\"chat\":1}"));
        JSONObject chatted = table(1);
        List<String> frames = new CopyOnWriteArrayList<>();
        // A second socket opened as uid 1, the fakes' uid, records every frame the server sends
        // it, so the sent line can be seen arriving.
        WebSocket fakes = TestSupport.socket(1, frames);
        Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, new Game(chatted), new GameHistory(new Game(new JSONObject(chatted.toString()).put("sc", "7_3,3_7"))))).setup();
        ChatActivity chat = next(ChatActivity.class, 60000);
        TextView lines = chat.findViewById(R.id.chat_messages);
        ((TextView) chat.findViewById(R.id.chat_text)).setText("gg all");
        chat.findViewById(R.id.chat_send).performClick();
        run(() -> lines.getText().toString().contains("Me: gg all") && frames.stream().anyMatch(f -> f.contains("gg all")), 10000);
        fakes.send("{\"c\":{\"g\":" + chatted.getLong("g") + ",\"s\":1,\"m\":\"well played\",\"r\":[70]}}");
        // Incoming lines are shown prefixed with the sender's name, taken here from seat p1 of the
        // server's game.
        run(() -> lines.getText().toString().contains(chatted.getJSONObject("p1").getString("n") + ": well played"), 10000);
        // Close code 1000 is the WebSocket normal closure.
        fakes.close(1000, null);
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void pollingRetriesStaleUploadsAndReconnectsAfterSilence() throws Exception {
        start("ws", "0", "gp", "30", "fakeWait", "1000");
        JSONObject table = table(1);
        // A null history, so this game starts without earlier hands.
        GameActivity old = Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, new Game(table), null)).setup().get();
        // No poll comes in 30 s: the 40 s watchdog leaves (NOUpdateForLong) and reconnects with /g/rc.
        GameActivity again = next(GameActivity.class, 30000);
        String events = serverGame(table.getLong("g")).getString("e");
        // The first upload holds at most the trump and three cards; later ones went out against a stale t.
        assertTrue(events, events.length() > 8);
        // The upload must leave the server with the same events the old activity had, and the
        // reconnected activity must load them unchanged.
        assertEquals(old.game.getEventString(), events);
        assertEquals(events, again.game.getEventString());
        // After reconnecting, the local player is still at seat 0.
        assertEquals(0, again.game.getLocalPlayerIndex());
    }

    @Test
    public void leavingAndComingBack() throws Exception {
        // fakeWait 1000 leaves the free seat open long enough for the second human below to take
        // seat 1.
        start("fakeWait", "1000", "gp", "30", "wsgp", "30000");
        // The local player picks trump and leads, so the other player's turn (20 s) comes after the emoji.
        JSONObject table = table(0);
        long gid = table.getLong("g");
        // uid 71 takes seat 1 by a raw request, as another device would.
        http("g/j?u=71&n=Other&a=Avatar4&s=1&g=" + gid);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, new Game(serverGame(gid)), null)).setup();
        GameActivity game = controller.get();
        // uid 71 sends the e-h message, which the board must show as the hilarious image on a
        // ProfileView.
        http("g/am?u=71&m=e-h&g=" + gid);
        run(() -> {
            ViewGroup board = game.findViewById(R.id.board_view);
            boolean shown = false;
            for (int i = 0; i < board.getChildCount(); i++) {
                View v = board.getChildAt(i);
                // Reads the private drawable of each ProfileView and its bitmap; the shadow
                // records which resource the bitmap was made from.
                Bitmap image = v instanceof ProfileView ? (Bitmap) field(field(v, "drawable"), "bitmap") : null;
                shown |= image != null && shadowOf(image).getCreatedFromResId() == R.drawable.ic_hilarious;
            }
            return shown;
        }, 10000);
        // The other player never moves: after 20 s his seat is reported (/g/dufg) and this device plays it.
        run(() -> serverGame(gid).getJSONObject("p1").getLong("u") == 0 && serverGame(gid).getString("e").length() > 2, 20000);

        controller.pause();
        // While the activity is paused the server must clear seat p0; resuming then starts a new
        // GameActivity that takes the seat back as uid 70.
        run(() -> serverGame(gid).getJSONObject("p0").getLong("u") == 0, 10000);
        controller.resume();
        GameActivity back = next(GameActivity.class, 10000);
        assertEquals(70, serverGame(gid).getJSONObject("p0").getLong("u"));

        // A restarted server has lost the game: its error event leaves and the reconnect fails.
        server.stop();
        // The new server gets the same flags but holds none of the old games.
        server = TestSupport.startServer("fakeWait", "1000", "chat", "0", "gp", "30", "wsgp", "30000");
        run(back::isFinishing, 30000);
        assertTrue(texts(back.findViewById(R.id.game_activity)).contains(back.getString(R.string.message_error_disconnected_reconnect_fail)));
        // After the failed reconnect the stored last multiplayer game id is reset to 0.
        assertEquals(0L, (long) LocalStore.getLong("LAST_MULTI_GID", 0L));
    }

    @Test
    public void backAsksAndLeaves() throws Exception {
        start("fakeWait", "1000");
        JSONObject other = table(1);
        // The controller is kept so the activity can be run through pause, stop and destroy after
        // it finishes.
        ActivityController<GameActivity> quit = Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, new Game(other), null)).setup();
        GameActivity quitting = quit.get();
        ArrayList<View> buttons = new ArrayList<>();
        quitting.onBackPressed();
        run(() -> true, 0);
        assertTrue(dialog().contains(quitting.getString(R.string.message_quit_game)));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).findViewsWithText(buttons, quitting.getString(R.string.dialog_btn_yes), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertTrue(quitting.isFinishing());
        // Full teardown after finishing, so any work the app does on stop or destroy also runs
        // before the server is checked.
        quit.pause().stop().destroy();
        // The leave and its league penalty (-21) both reach the server.
        run(() -> serverGame(other.getLong("g")).getJSONObject("p0").getLong("u") == 0 && http("r/l?u=70").contains("\"s\":-21"), 10000);
    }
}
