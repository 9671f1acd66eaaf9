// Stand-in for androidx.fragment.app.FragmentManager (AndroidX fragment): runs transactions at once on the activity's views.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    static final int CREATED = 1, STARTED = 2, RESUMED = 3;
    final FragmentActivity activity;
    final ArrayList<Fragment> added = new ArrayList<>();
    final ArrayList<ArrayList<Object[]>> backStack = new ArrayList<>();
    private final ArrayList<FragmentLifecycleCallbacks> callbacks = new ArrayList<>();
    private int state;
    boolean stateSaved;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public abstract static class FragmentLifecycleCallbacks {
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        }
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * The recursive flag is ignored, and onFragmentViewDestroyed is the only callback delivered.
     */
    public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb, boolean recursive) {
        callbacks.add(cb);
    }

    public void unregisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb) {
        callbacks.remove(cb);
    }

    void dispatch(int newState) {
        stateSaved = newState < state && newState < STARTED;
        state = newState;
        for (Fragment f : new ArrayList<>(added)) moveTo(f, newState);
    }

    void add(Fragment f) {
        f.mFragmentManager = this;
        added.add(f);
        moveTo(f, state);
    }

    void remove(Fragment f) {
        added.remove(f);
        moveTo(f, 0);
    }

    boolean popBackStack() {
        if (backStack.isEmpty()) return false;
        ArrayList<Object[]> ops = backStack.remove(backStack.size() - 1);
        for (int i = ops.size() - 1; i >= 0; i--) {
            Fragment f = (Fragment) ops.get(i)[0];
            if ((Boolean) ops.get(i)[1]) remove(f); else add(f);
        }
        return true;
    }

    // A callback may remove the fragment while it moves, which ends the move.
    private void moveTo(Fragment f, int to) {
        while (f.mState < to && added.contains(f)) {
            switch (++f.mState) {
                case CREATED:
                    f.mHost = activity;
                    f.onCreate(null);
                    if (f.mContainer == null && f.mContainerId != 0) f.mContainer = activity.findViewById(f.mContainerId);
                    f.mView = f.onCreateView(f.getLayoutInflater(), f.mContainer, null);
                    if (f.mView != null && f.mContainer != null) f.mContainer.addView(f.mView);
                    // Unlike AndroidX, there is no onViewCreated between onCreateView and this
                    // call, and every saved state passed is null.
                    f.onActivityCreated(null);
                    break;
                case STARTED: f.onStart(); break;
                default: f.onResume();
            }
        }
        while (f.mState > to) {
            switch (f.mState--) {
                case RESUMED: f.onPause(); break;
                case STARTED: f.onStop(); break;
                default:
                    f.onDestroyView();
                    if (f.mView != null && f.mView.getParent() instanceof ViewGroup) ((ViewGroup) f.mView.getParent()).removeView(f.mView);
                    for (FragmentLifecycleCallbacks cb : new ArrayList<>(callbacks)) cb.onFragmentViewDestroyed(this, f);
                    f.mView = null;
                    f.mInflater = null;
                    f.onDetach();
                    f.mHost = null;
            }
        }
    }
}
