/*
 * Reads and writes settings in the default SharedPreferences, fetched afresh on each call, with
 * every value stored as a string: the switches as "true" or "false", the background as its index.
 */
package elvevik.pipcallerid.pipcallerscreen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept as strings in the default SharedPreferences.
 */
public class PreferenceHelper {

    public static final String PREF_KEY_APP_LAUNCH_FIRST_TIME = "app_launch_first_time";
    public static final String PREF_KEY_INCOMING_ENABLED = "incoming_enabled";
    public static final String PREF_KEY_OUTGOING_ENABLED = "outgoing_enabled";
    /**
     * An index into the list from CommonMethods.loadBGArrayData, counted from zero: "2" selects
     * bg_3.
     */
    public static final String PREF_KEY_BG_INDEX = "bg_index";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean contains(Context context, String key) {
        return preferences(context).contains(key);
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setValue(Context context, String key, String value) {
        // apply makes the new value visible to readers at once and writes it to disk later.
        preferences(context).edit().putString(key, value).apply();
    }
}
