// Stand-in for androidx.appcompat.app.AppCompatDelegate (AndroidX appcompat): vector drawables load natively.
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    /**
     * Ignores the flag, which appcompat stores for vector loading.
     */
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
