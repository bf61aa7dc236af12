package doro.assistance.app.utils;

import android.content.Context;

import doro.assistance.application.DoroApplication;

/**
 * Network checks that need no caller context; they use the application instance.
 */
public class NetworkUtils {

    /**
     * Whether the active network is connected. Returns false while the application instance is not
     * set yet (before DoroApplication.onCreate has run).
     */
    public static boolean isNetworkAvailable() {
        Context context = DoroApplication.getInstance();
        if (context == null) {
            return false;
        }
        // Uses the application context only, so no activity is held by the check.
        return CommonUtils.isConnected(context);
    }
}
