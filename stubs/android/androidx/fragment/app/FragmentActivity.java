// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX fragment), built on the framework.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatch(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatch(FragmentManager.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.dispatch(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        fragments.dispatch(FragmentManager.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragments.dispatch(FragmentManager.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Fragments get onDestroyView and onDetach from this, but never onDestroy, which AndroidX
        // also calls.
        fragments.dispatch(0);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!fragments.popBackStack()) super.onBackPressed();
    }
}
