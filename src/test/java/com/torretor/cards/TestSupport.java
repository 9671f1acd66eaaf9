package com.torretor.cards;

import android.content.Context;
import android.os.Looper;

import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.model.player.LocalPlayer;

import java.util.function.BooleanSupplier;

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
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Runs main-thread work for the given time. */
    public static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The stand-in server on the ports the app uses, with its settings file and these overrides ("key", "value", ...). */
    public static StubServer startServer(String... overrides) throws Exception {
        java.util.Properties config = StubServer.loadConfig();
        for (int i = 0; i < overrides.length; i += 2) {
            config.setProperty(overrides[i], overrides[i + 1]);
        }
        return StubServer.start(8443, 8080, config);
    }

    /** A restart of the app: the in-memory stores are dropped and read again from the preferences kept, as CardsApplication.onCreate does. */
    public static void restart(Context context) throws Exception {
        java.lang.reflect.Field store = LocalStore.class.getDeclaredField("sharedInstance"), player = LocalPlayer.class.getDeclaredField("instance");
        store.setAccessible(true);
        player.setAccessible(true);
        store.set(null, null);
        player.set(null, null);
        LocalStore.initialize(context);
    }
}
