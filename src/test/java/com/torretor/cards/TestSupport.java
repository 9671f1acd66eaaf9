package com.torretor.cards;

import android.content.Context;
import android.os.Looper;

import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.stats.GameStats;

import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: runs the main thread while background work (network tasks) goes on. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs main-thread work until the condition holds; fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each pass runs the tasks queued on the main looper at that moment. Background work
            // posts its results there, so the pass repeats until the condition holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that holds on the last pass
            // still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The pause lets background threads make progress between passes.
            Thread.sleep(20);
        }
    }

    /** Runs main-thread work for the given time. */
    public static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The loop runs at least once, so even 0 ms idles the looper once.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The stand-in server on the ports the app uses, with its settings file and these overrides ("key", "value", ...). */
    public static StubServer startServer(String... overrides) throws Exception {
        java.util.Properties config = StubServer.loadConfig();
        // Overrides come in key/value pairs; an odd count throws on the missing value.
        for (int i = 0; i < overrides.length; i += 2) {
            config.setProperty(overrides[i], overrides[i + 1]);
        }
        // The socket helper below connects to the second port, 8080.
        return StubServer.start(8443, 8080, config);
    }

    /** Another client's socket to the stand-in for this uid; each frame it receives is added to frames. */
    public static WebSocket socket(long uid, List<String> frames) {
        return new OkHttpClient().newWebSocket(new Request.Builder().url("ws://localhost:8080/gs/1/" + uid).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                frames.add(text);
            }
        });
    }

    /** A restart of the app: the lazily loaded in-memory stores are dropped and LocalStore is initialised as CardsApplication.onCreate does; the stored preferences stay. */
    public static void restart(Context context) throws Exception {
        String[] statics = {"managers.LocalStore.sharedInstance", "model.player.LocalPlayer.instance", "model.shop.Avatar.avatars",
                "model.shop.Theme.themes", "model.shop.Theme.instance", "model.shop.Theme.defaultThemeId",
                "model.shop.CardBackStyle.styles", "model.shop.CardBackStyle.defaultCardStyleId",
                "model.shop.CardFrontStyle.styles", "model.shop.CardFrontStyle.defaultCardStyleId"};
        for (String name : statics) {
            // The last dot splits the class from the field. For example, "model.shop.Theme.themes"
            // names the field themes of com.torretor.cards.model.shop.Theme.
            int dot = name.lastIndexOf('.');
            java.lang.reflect.Field field = Class.forName("com.torretor.cards." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            // The static fields are reset to null so that their next access loads them again from
            // the stored preferences.
            field.set(null, null);
        }
        java.lang.reflect.Field stats = GameStats.class.getDeclaredField("map");
        stats.setAccessible(true);
        ((java.util.Map<?, ?>) stats.get(null)).clear();
        // This runs last, so initialisation starts from the cleared state.
        LocalStore.initialize(context);
    }
}
