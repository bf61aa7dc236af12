/*
 * Keeps the SharedPreferences handle and its Context in static fields, so the static get and put
 * methods work for every caller once init has set them. Before init, those methods throw
 * NullPointerException on the null handle. The singleton instance exists only to reach init, which
 * is synchronized; the getters and setters are not.
 */
package doro.assistance.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings kept in one SharedPreferences file ("<package>_preferences"). init(Context)
 * must run first (DoroApplication, receivers); writes use commit() so other threads read them at
 * once.
 */
public class PreferenceUtils {

    private static final PreferenceUtils INSTANCE = new PreferenceUtils();

    private static Context appContext;
    private static SharedPreferences sharedPreferences;

    private PreferenceUtils() {
    }

    public static PreferenceUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the preferences of the application context; calling it again for the same application
     * does nothing.
     */
    public synchronized void init(Context context) {
        // Prefers the application context, so a passed activity or receiver context is not held in
        // the static field. It falls back to the given context when that has no application
        // context.
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Rebinds only when nothing is bound yet or when a different application context arrives.
        if (sharedPreferences == null || appContext != applicationContext) {
            appContext = applicationContext;
            sharedPreferences = applicationContext.getSharedPreferences(
                    applicationContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // commit() writes to disk on the calling thread, and its success result is ignored.
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public static void put(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }
}
