// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX fragment): commit runs the operations at once.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager fm;
    private final ArrayList<Object[]> ops = new ArrayList<>();
    private boolean addToBackStack;

    FragmentTransaction(FragmentManager fm) {
        this.fm = fm;
    }

    /**
     * The tag is not stored, unlike AndroidX.
     */
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return op(containerViewId, fragment, false);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return op(containerViewId, fragment, true);
    }

    private FragmentTransaction op(int containerViewId, Fragment fragment, boolean replace) {
        fragment.mContainerId = containerViewId;
        ops.add(new Object[]{fragment, replace});
        return this;
    }

    /**
     * The name is dropped.
     */
    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    // Each done step is kept as {fragment, added?} so popBackStack can undo it.
    public int commit() {
        if (fm.stateSaved) throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        ArrayList<Object[]> done = new ArrayList<>();
        for (Object[] op : ops) {
            Fragment f = (Fragment) op[0];
            if ((Boolean) op[1]) {
                for (Fragment old : new ArrayList<>(fm.added)) {
                    if (old.mContainerId == f.mContainerId) {
                        fm.remove(old);
                        done.add(new Object[]{old, false});
                    }
                }
            }
            // A fragment already added is added again here, where AndroidX throws
            // IllegalStateException.
            fm.add(f);
            done.add(new Object[]{f, true});
        }
        if (!addToBackStack) return -1;
        fm.backStack.add(done);
        return fm.backStack.size() - 1;
    }
}
