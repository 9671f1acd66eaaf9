/*
 * Singleton that forwards music commands from the app to the BackgroundSoundService binder.
 * bindService asks Android to create and bind the service. The binder arrives later through
 * serviceConnection. Until it arrives, or after the service disconnects, start, stop, resume and
 * pause return without doing anything.
 */
package com.torretor.cards.managers.sound;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.torretor.cards.model.config.Settings;

@SuppressWarnings("WeakerAccess")
public class MusicManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MusicManager mInstance;

    private BackgroundSoundService.BackgroundSoundBinder binder;

    private MediaPlayer mediaPlayer;

    public enum Song {
        Lobby,
        Game
    }

    // Hiding constructor
    private MusicManager() {

    }

    public static MusicManager getInstance() {
        if (mInstance == null) {
            mInstance = new MusicManager();
        }

        return mInstance;
    }

    public void bindService(Context context) {
        // A binder already held means the service is bound, so no second bind is requested.
        if (binder == null) {
            Intent intent = new Intent(context, BackgroundSoundService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindService(Context context) {
        if (binder != null) {
            context.unbindService(serviceConnection);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the service's onBind returns a BackgroundSoundBinder. This
            // callback runs some time after bindService returns.
            binder = (BackgroundSoundService.BackgroundSoundBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder turns every control method into a no-op until the service
            // connects again.
            binder = null;
        }
    };

    public void start(Context context, Song song) {
        if (binder == null) {
            return;
        }

        // With sound turned off, start does nothing, and music that is already playing is left as
        // it is.
        if (!Settings.isSoundEnabled(context)) {
            return;
        }

        // If the requested song is already loaded, the binder only resumes it instead of reloading
        // it.
        binder.start(song);
    }

    public void stop() {
        if (binder == null) {
            return;
        }

        binder.stop();
    }

    public void resume() {
        if (binder == null) {
            return;
        }

        binder.resume();
    }

    public void pause() {
        if (binder == null) {
            return;
        }

        binder.pause();
    }
}
