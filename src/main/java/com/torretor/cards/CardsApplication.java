/*
 * Sets up process-wide services when the app process starts and ties network and music activity to
 * whether any app UI is in the foreground. onCreate stores the application in a static field,
 * initializes local storage and ads, starts the server config fetch and binds the music service.
 * It then registers an observer on the process lifecycle whose start and stop callbacks resume and
 * pause the websocket manager and the music manager together. getContext returns the stored
 * instance, so it is null until onCreate has run.
 */
package com.torretor.cards;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.managers.sound.MusicManager;
import com.torretor.cards.managers.websocket.WebSocketManager;
import com.torretor.cards.model.config.ServerConfig;
import com.google.android.gms.ads.MobileAds;

public class CardsApplication extends MultiDexApplication {
    static Context mContext;
    AppLifecycleListener lifecycleListener;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Set before the managers below start, so code that reaches for getContext during their
        // setup already gets the application.
        mContext = this;
        LocalStore.initialize(getApplicationContext());
        MobileAds.initialize(this, initializationStatus -> {
        });
        ServerConfig.getInstance().fetchConfig(this);
        this.lifecycleListener = new AppLifecycleListener();
        // The process lifecycle reports ON_START when the first activity starts and ON_STOP after
        // the last one stops, so switching between the app's own activities does not pause the
        // socket or the music.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this.lifecycleListener);
        MusicManager.getInstance().bindService(getApplicationContext());
    }

    class AppLifecycleListener implements LifecycleObserver {
        AppLifecycleListener() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            System.out.println("Moved to foreground");
            WebSocketManager.get().resume();
            MusicManager.getInstance().resume();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground() {
            System.out.println("Moved to background");
            WebSocketManager.get().pause();
            MusicManager.getInstance().pause();
        }
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
