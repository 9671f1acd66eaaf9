package com.torretor.cards.managers.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short sounds from raw resources through a SoundPool of maxStreams streams. start() must
 * run before load, and a sound plays only once load has been called for its raw id.
 */
public class SoundManager {
    private final Context context;
    private final int maxStreams;
    private final SparseIntArray soundIds = new SparseIntArray();
    private SoundPool soundPool;

    public SoundManager(Context context, int maxStreams) {
        this.context = context.getApplicationContext();
        this.maxStreams = maxStreams;
    }

    public void start() {
        // Calling start again keeps the existing pool and the sounds already loaded into it.
        if (soundPool == null) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(maxStreams)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                    .build();
        }
    }

    public void load(int rawId) {
        // soundPool is null until start(), so load must follow it. SoundPool loads asynchronously,
        // so a play right after load may stay silent.
        soundIds.put(rawId, soundPool.load(context, rawId, 1));
    }

    public void play(int rawId) {
        int soundId = soundIds.get(rawId);
        // SparseIntArray returns 0 for a raw id that was never loaded, so nothing plays.
        if (soundId != 0) {
            // Full volume on both channels, priority 1, no loop and normal rate.
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
