// Stand-in for androidx.core.graphics.BlendModeCompat (AndroidX core); names match android.graphics.BlendMode.
package androidx.core.graphics;

public enum BlendModeCompat {
    /**
     * Only SRC_ATOP exists here; the real enum lists every blend mode.
     */
    SRC_ATOP
}
