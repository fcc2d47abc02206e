/*
 * Singleton over the default shared preferences that writes each theme setting under a fixed key
 * and reads the string settings back. Image settings are plain strings, which the tests fill with
 * BitmapUtils.encodeToBase64 output.
 */
package lotus.studio.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The applied theme, kept in the app's default preferences, where the wallpaper reads it.
 */
public class AppPrefs {

    private static AppPrefs instance;
    private final SharedPreferences preferences;

    private AppPrefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * The first caller's application context is kept for good. Tests clear instance through
     * FreshPrefs so that each test binds to its own application.
     */
    public static synchronized AppPrefs getInstance(Context context) {
        if (instance == null)
            instance = new AppPrefs(context);
        return instance;
    }

    public boolean isFirst() {
        // True until setFirst(false) is stored, so a fresh install counts as first.
        return preferences.getBoolean("first", true);
    }

    public void setFirst(boolean first) {
        // commit writes before returning, so a reader right afterwards sees the value.
        preferences.edit().putBoolean("first", first).commit();
    }

    public String getPhotoBlur() {
        // Each string getter here returns null until its setter has run.
        return preferences.getString("photo_blur", null);
    }

    public void setPhotoBlur(String photoBlur) {
        putString("photo_blur", photoBlur);
    }

    public String getDialpad() {
        return preferences.getString("dialpad", null);
    }

    public void setDialpad(String dialpad) {
        putString("dialpad", dialpad);
    }

    public String getHours() {
        return preferences.getString("hours", null);
    }

    public void setHours(String hours) {
        putString("hours", hours);
    }

    public String getMinutes() {
        return preferences.getString("minutes", null);
    }

    public void setMinutes(String minutes) {
        putString("minutes", minutes);
    }

    public String getSecond() {
        return preferences.getString("second", null);
    }

    public void setSecond(String second) {
        putString("second", second);
    }

    public void setClockUpdate(boolean clockUpdate) {
        preferences.edit().putBoolean("clock_update", clockUpdate).commit();
    }

    public void setThemeSelected(int themeSelected) {
        preferences.edit().putInt("theme_selected", themeSelected).commit();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
