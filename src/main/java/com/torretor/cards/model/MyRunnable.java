/*
 * Runnable whose run calls myRun only while it is neither invalidated nor paused. invalidate
 * cannot be undone, resume clears pause, and the volatile flags make changes from other threads
 * visible to run.
 */
package com.torretor.cards.model;

public abstract class MyRunnable implements Runnable {

    private volatile boolean isInvalidated = false;
    private volatile boolean isPaused = false;

    @Override
    public void run() {
        if (!isInvalidated && !isPaused)
            myRun();
    }

    public abstract void myRun();

    public void invalidate() {
        isInvalidated = true;
    }

    public void pause() {
        isPaused = true;
    }

    public void resume() {
        isPaused = false;
    }
}
