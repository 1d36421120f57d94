/*
 * Reads and writes single strings in the private preferences file named by PREFS_NAME, using
 * AppContext's Application, which must already be set.
 */
package app.sdk.support;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {


    /**
     * This field is public and not final, so changing it switches which preferences file every
     * later call uses.
     */
    public static String PREFS_NAME = "dy_webview_config";

    public static String getString(String key, String defaultValue) {
        SharedPreferences prefs = AppContext.getApplication().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = AppContext.getApplication().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the caller until the value is saved.
        prefs.edit().putString(key, value).commit();
    }



}
