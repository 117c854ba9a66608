package common.util.compat;

import android.os.Build;

/**
 * Works around what some devices can't draw.
 */
public class DeviceCompat {
    // A hardware canvas can clip to a path only from API 18 (Jelly Bean MR2) on.
    public static boolean shouldUseSoftwareLayer() {
        // True for API 17 and below, where path clipping needs a software layer.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
