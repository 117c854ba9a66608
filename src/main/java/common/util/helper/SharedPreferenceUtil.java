/*
 * Stores and reads string values by key in one private preferences file of the app, opening it
 * from the given context on each call.
 */
package common.util.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps string settings of the app in one SharedPreferences file.
 */
public class SharedPreferenceUtil {
    private static final String FILE_NAME = "shared_preference_util";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // commit writes synchronously before returning.
        preferences(context).edit().putString(key, value).commit();
    }

    public static String get(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }
}
