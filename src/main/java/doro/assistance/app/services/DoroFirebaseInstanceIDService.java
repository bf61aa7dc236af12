/*
 * On each Firebase token refresh, reads the current token, stores it in preferences under
 * "REGISTRATION_FIREBASE_KEY", logs it, and starts RegistrationFCMIntentService with the token in
 * a "RegistrationToken" extra.
 */
package doro.assistance.app.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import doro.assistance.app.utils.PreferenceUtils;

/**
 * Firebase token service.
 */
public class DoroFirebaseInstanceIDService
        extends FirebaseInstanceIdService {

    private static final String TAG = "DoroFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // init runs before the static put on every refresh, so the write has an application
        // context even in a fresh process.
        PreferenceUtils.getInstance().init(this.getApplicationContext());
        PreferenceUtils.put("REGISTRATION_FIREBASE_KEY", refreshedToken);

        Log.d(TAG, "FCM TOKEN: " + refreshedToken);

        Intent intent = new Intent(this, RegistrationFCMIntentService.class);
        Bundle bundle = new Bundle();
        bundle.putString("RegistrationToken", refreshedToken);
        intent.putExtras(bundle);
        startService(intent);
    }
}
