/*
 * Plays one looping background track inside an Android bound service. Clients control playback
 * only through the binder that onBind returns. Its start, pause, resume and stop methods act on
 * the service's single mediaPlayer field. onDestroy stops and releases whatever player is left.
 */
package com.torretor.cards.managers.sound;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.torretor.cards.R;

public class BackgroundSoundService extends Service {
    /**
     * Null until the binder starts a song, and null again after the binder's stop. The field
     * belongs to the service and is shared with the inner binder class.
     */
    MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // There is nothing to clean up if no song was started or if the binder's stop already
        // released the player.
        if (mediaPlayer == null) {
            return;
        }

        // The player is stopped only while it is playing, but it is released in both cases.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each call to this method builds a new binder. currentSong is kept per binder object,
        // while mediaPlayer belongs to the service.
        return new BackgroundSoundBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return startId;
    }

    @Override
    public void onLowMemory() {
        //Don't do anything
    }


    class BackgroundSoundBinder extends Binder {
        /**
         * Song loaded by this binder, or null after stop. start compares against it to choose
         * between resuming and reloading.
         */
        MusicManager.Song currentSong;

        /**
         * Any other value, including null, maps to 0.
         */
        private int songResId(MusicManager.Song song) {
            int resId = 0;
            if (song == MusicManager.Song.Lobby) resId = R.raw.music_lobby;
            if (song == MusicManager.Song.Game) resId = R.raw.music_game;

            return resId;
        }

        public void pause() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
        }

        public void resume() {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) mediaPlayer.start();
        }

        public void start(MusicManager.Song song) {
            // The song already loaded only resumes; another song replaces it and loops.
            if (song == currentSong && mediaPlayer != null) {
                resume();
                return;
            }
            // The old player is released before a new one is created, so two tracks never overlap.
            stop();
            currentSong = song;
            mediaPlayer = MediaPlayer.create(BackgroundSoundService.this, songResId(song));
            // currentSong stays set here. The same-song check above also needs a player, so the
            // next start of this song tries to load it again.
            if (mediaPlayer == null) return;
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

        public void stop() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            currentSong = null;
        }
    }
}
