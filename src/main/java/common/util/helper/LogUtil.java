package common.util.helper;

import android.util.Log;

/**
 * Debug logging for the app's views.
 */
public class LogUtil {
    public static void log(String tag, String msg) {
        // Always at debug priority, under the tag given.
        Log.d(tag, msg);
    }
}
