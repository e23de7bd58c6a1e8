/*
 * Lazily created single wrapper around one private SharedPreferences file, named by
 * APP_SHARED_PREFS and reached through getInstance. Getters return a fixed default when a key is
 * absent: an empty string, false, or zero for numbers, unless an overload takes its own default.
 * Each setter writes through one shared editor and commits synchronously right after, so the value
 * is stored when the call returns.
 */
package sk.talberel.photo.editor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String APP_SHARED_PREFS = "sk.talberel.photo.editor";
    private static AppPreferences preferences  = null;

    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    private AppPreferences(Context context) {
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                Context.MODE_PRIVATE);
        // A single editor is kept and reused by all setters instead of being created per write.
        prefsEditor = appSharedPrefs.edit();
    }

    /**
     * The first call needs AndroidApp.getAppContext to be non-null, i.e. after the Application's
     * onCreate; the instance is then cached for the rest of the process.
     */
    public static AppPreferences getInstance(){
        if(preferences == null){
            preferences = new AppPreferences(AndroidApp.getAppContext());
        }
        return preferences;
    }

    public String getString(String key) {
        return appSharedPrefs.getString(key, "");
    }

    public void setString(String key, String text) {
        prefsEditor.putString(key, text);
        prefsEditor.commit();
    }

    public Boolean getBoolean(String key) {
        return appSharedPrefs.getBoolean(key, false);
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return appSharedPrefs.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, Boolean value) {
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    public void setInt(String key, int value) {
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    public void setLong(String key, long value) {
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    public SharedPreferences getAppSharedPreferences() {
        return this.appSharedPrefs;
    }

    /**
     * SharedPreferences holds listeners weakly, so the caller must keep its own reference for
     * callbacks to keep arriving.
     */
    public void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {

        appSharedPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void setFloat(String key, float value) {
        prefsEditor.putFloat(key, value);
        prefsEditor.commit();
    }

    /**
     * The 0 default makes a stored 0 and an absent key look the same; contains on
     * getAppSharedPreferences tells them apart.
     */
    public float getFloat(String key) {
        return appSharedPrefs.getFloat(key, 0);
    }

    public long getLong(String key) {
        return appSharedPrefs.getLong(key, 0);
    }

    public int getInt(String key) {
        return appSharedPrefs.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return appSharedPrefs.getInt(key, defaultValue);
    }
}
