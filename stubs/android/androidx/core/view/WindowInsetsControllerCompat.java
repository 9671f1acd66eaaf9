// Stand-in for androidx.core.view.WindowInsetsControllerCompat (AndroidX core), built on the framework's
// WindowInsetsController.
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = 2;
    private final WindowInsetsController controller;

    public WindowInsetsControllerCompat(Window window, View view) {
        // Window.getInsetsController exists only from API 30, though AndroidX also supports older
        // releases.
        controller = window.getInsetsController();
    }

    public void hide(int types) {
        controller.hide(types);
    }

    public void setSystemBarsBehavior(int behavior) {
        controller.setSystemBarsBehavior(behavior);
    }
}
