/*
 * Lazily created, process-wide holder of the default shared preferences that reports whether
 * revenue ads are on; with nothing stored under revenue_ad the answer is true.
 */
package lotus.studio.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPrefs {

    private static AdPrefs instance;
    private final SharedPreferences preferences;

    private AdPrefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized AdPrefs getInstance(Context context) {
        if (instance == null)
            instance = new AdPrefs(context);
        return instance;
    }

    public boolean isRevenueAd() {
        return preferences.getBoolean("revenue_ad", true);
    }
}
