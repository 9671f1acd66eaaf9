// Stand-in for androidx.core.graphics.BlendModeColorFilterCompat (AndroidX core), built on the framework.
package androidx.core.graphics;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;

public class BlendModeColorFilterCompat {
    /**
     * BlendModeColorFilter needs API 29; the compat class falls back to PorterDuffColorFilter
     * below.
     */
    public static ColorFilter createBlendModeColorFilterCompat(int color, BlendModeCompat mode) {
        return new BlendModeColorFilter(color, BlendMode.valueOf(mode.name()));
    }
}
