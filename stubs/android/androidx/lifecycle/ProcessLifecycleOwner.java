// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (AndroidX lifecycle-process): the app's lifecycle, moved by
// its activities' callbacks (STARTED while one is started, RESUMED while one is resumed).
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();
    private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
    private Lifecycle.State state = Lifecycle.State.INITIALIZED;
    private int started, resumed;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver o = Lifecycling.lifecycleEventObserver(observer);
            // A repeat add replaces the observer and replays the catch-up events; the library
            // ignores it.
            observers.put(observer, o);
            // Catch up to the current state, as the real registry does.
            for (State s = State.INITIALIZED; s.compareTo(state) < 0; s = Event.upFrom(s).getTargetState()) {
                o.onStateChanged(ProcessLifecycleOwner.this, Event.upFrom(s));
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }
    };

    private ProcessLifecycleOwner() {
    }

    public static LifecycleOwner get() {
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Called once by MultiDexApplication.onCreate (the real library uses a startup initializer). */
    public static void init(Application app) {
        // A new application starts with no activities and no observers (Robolectric makes one per test in one JVM).
        INSTANCE.observers.clear();
        INSTANCE.started = INSTANCE.resumed = 0;
        INSTANCE.dispatch(Lifecycle.Event.ON_CREATE);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) {
                if (INSTANCE.started++ == 0) INSTANCE.dispatch(Lifecycle.Event.ON_START);
            }

            public void onActivityResumed(Activity a) {
                if (INSTANCE.resumed++ == 0) INSTANCE.dispatch(Lifecycle.Event.ON_RESUME);
            }

            public void onActivityPaused(Activity a) {
                // Pauses and stops at once; the library delays these events by 700 ms.
                if (--INSTANCE.resumed == 0) INSTANCE.dispatch(Lifecycle.Event.ON_PAUSE);
            }

            public void onActivityStopped(Activity a) {
                if (--INSTANCE.started == 0) INSTANCE.dispatch(Lifecycle.Event.ON_STOP);
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    private void dispatch(Lifecycle.Event event) {
        state = event.getTargetState();
        for (LifecycleEventObserver o : new ArrayList<>(observers.values())) {
            o.onStateChanged(this, event);
        }
    }
}
