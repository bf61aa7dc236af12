/*
 * Application subclass that initializes the PreferenceUtils singleton with itself at startup, then
 * stores itself in a static field that getInstance returns.
 */
package doro.assistance.application;

import android.app.Application;

import doro.assistance.app.utils.PreferenceUtils;

public class DoroApplication extends Application {
    private static Application INSTANCE;
    @Override
    public void onCreate() {
        super.onCreate();

        // init preference
        PreferenceUtils.getInstance().init(this);

        INSTANCE = this;
    }
    public static Application getInstance() {
        return INSTANCE;
    }
}
