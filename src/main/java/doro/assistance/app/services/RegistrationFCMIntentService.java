/*
 * Takes a token from a start intent's "RegistrationToken" extra and registers it with the REST
 * host saved in preferences. The outcome is kept in the "registrationComplete" preference.
 * onHandleIntent reads the extra and calls sendRegistrationToServer. Its listener checks that the
 * server echoed the same token, sends again on a mismatch or a timeout, and stops the service on
 * every outcome.
 */
package doro.assistance.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import doro.assistance.app.listeners.IDoroRestListener;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;
import doro.assistance.core.objects.dto.AlarmMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFCMIntentService extends IntentService {
    
    private static final String TAG = RegistrationFCMIntentService.class.getSimpleName();

    public RegistrationFCMIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            // An intent without extras sends nothing; a missing key passes a null token on.
            if (extras == null) {
                return;
            }

            String FCMToken = extras.getString("RegistrationToken");
            LogUtils.d(TAG, "FCM Registration Token: " + FCMToken);
            sendRegistrationToServer(FCMToken);
        } catch (Exception e) {
            // Exceptions, including the one from a null intent, are logged instead of ending the
            // service abnormally.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(final String token) {
        // Drops any queued request with this tag before sending, so a resend replaces the earlier
        // request instead of adding another.
        DoroRestHandler.getInstance(getApplicationContext()).getRequestQueue()
                .cancelAll("TAG_REGISTER_TOKEN_GCM");
        // Host comes from the "REST_HOST" preference, with a built-in default when it is unset.
        String host = PreferenceUtils.getString("REST_HOST", "https://mobile.alarmhub.example/api");
        DoroRestHandler.getInstance(getApplicationContext())
                .registerTokenGCM(host, token, new IDoroRestListener() {
                    @Override
                    public void onResponse(JSONObject response, int statusCode, String smsMessage, AlarmMessage alarmObj) {
                        try {
                            // Marked complete before the token comparison; a mismatch sets the
                            // flag false again.
                            PreferenceUtils.putBoolean("registrationComplete", true);
                            // The server echoes the token it stored; if it differs, the registration
                            // is not complete and the same token is sent again. That request carries
                            // the tag DoroRestHandler cancels once this listener returns, so its
                            // answer is never delivered.
                            if (!response.getString("Token").trim().equals(token.trim())) {
                                PreferenceUtils.putBoolean("registrationComplete", false);
                                sendRegistrationToServer(token);
                            }
                            // A response without "StatusCode" throws a JSONException here, which
                            // marks the registration incomplete even when the tokens matched.
                            LogUtils.d(TAG, response.getString("StatusCode"));
                        } catch (JSONException e) {
                            PreferenceUtils.putBoolean("registrationComplete", false);
                            LogUtils.d(TAG, "sendRegistrationToServer: FAILED");
                        } catch (Exception ex) {
                            LogUtils.d(TAG, "sendRegistrationToServer: FAILED");
                        }
                        RegistrationFCMIntentService.this.stopSelf();
                    }

                    @Override
                    public void onError(int errorCode, AlarmMessage alarmObj) {
                        PreferenceUtils.putBoolean("registrationComplete", false);
                        RegistrationFCMIntentService.this.stopSelf();
                    }
                    
                    @Override
                    public void onVolleyError(VolleyError error) {
                        PreferenceUtils.putBoolean("registrationComplete", false);
                        LogUtils.e(TAG, error.getMessage());
                        // Only timeouts trigger a resend; other network errors just mark the
                        // registration incomplete.
                        if (error instanceof TimeoutError) {
                            sendRegistrationToServer(token);
                        }
                        RegistrationFCMIntentService.this.stopSelf();
                    }
                }, null);
    }
}
