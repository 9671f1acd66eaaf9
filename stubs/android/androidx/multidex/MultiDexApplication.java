// Stand-in for androidx.multidex.MultiDexApplication (AndroidX multidex); it also starts ProcessLifecycleOwner,
// which the real library does from its own initializer.
package androidx.multidex;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * This has no MultiDex.install, unlike the library's attachBaseContext.
 */
public class MultiDexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.init(this);
    }
}
