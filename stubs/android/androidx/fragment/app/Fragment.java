// Stand-in for androidx.fragment.app.Fragment (AndroidX fragment), built on the framework; FragmentManager drives it.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    int mState;
    int mContainerId;
    ViewGroup mContainer;
    View mView;
    LayoutInflater mInflater;

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Resources getResources() {
        // Before attachment this throws NullPointerException, where AndroidX throws
        // IllegalStateException.
        return getContext().getResources();
    }

    public View getView() {
        return mView;
    }

    public final LayoutInflater getLayoutInflater() {
        if (mInflater == null) mInflater = onGetLayoutInflater();
        return mInflater;
    }

    LayoutInflater onGetLayoutInflater() {
        return mHost.getLayoutInflater();
    }

    public final FragmentManager getParentFragmentManager() {
        return mFragmentManager;
    }

    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDetach() {
    }
}
