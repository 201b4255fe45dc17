/*
 * Wraps the private "app_prefs" SharedPreferences file for string values. Every getInstance call
 * builds a new wrapper, but all wrappers read and write the same file, so a value set through one
 * is seen by the others.
 */
package telnomex.funnygifmaker.server_data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the app's SharedPreferences.
 */
public class PreferencesUtils {
    private final SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    /**
     * Empty when the key was never set.
     */
    public String getPrefString(String key) {
        return preferences.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // apply changes the in-memory values at once and writes the file in the background. A null
        // value removes the key, as SharedPreferences defines.
        preferences.edit().putString(key, value).apply();
    }
}
