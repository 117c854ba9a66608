package common.util.helper;

import android.os.Build;

/**
 * Tells which Android release the app runs on.
 */
public class SdkVersionUtil {
    // View.setBackground exists from Jelly Bean (API 16) on.
    public static boolean hasJellyBean() {
        // True on API 16 and up; older releases have setBackgroundDrawable instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
