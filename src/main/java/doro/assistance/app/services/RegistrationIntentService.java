/*
 * Fetches a GCM registration token on the IntentService worker thread and posts it to a REST host
 * read from preferences, recording the outcome in the "registrationComplete" preference.
 * onHandleIntent obtains the token through InstanceID and hands it to sendRegistrationToServer,
 * which first cancels requests tagged "TAG_REGISTER_TOKEN_GCM" on the shared Volley queue and then
 * issues the registration. The listener callbacks set the flag and stop the service, and a timeout
 * resends the same token.
 */
package doro.assistance.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.google.android.gms.iid.InstanceID;

import doro.assistance.app.listeners.IDoroRestListener;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;
import doro.assistance.core.objects.dto.AlarmMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";


    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on network I/O, which is acceptable here because onHandleIntent runs
            // off the main thread.
            String token = instanceID.getToken(SENDER_ID,
                    "GCM", null);
            LogUtils.d(TAG, "GCM Registration Token received");
            sendRegistrationToServer(token);

        } catch (final Exception e) {
            // failed to complete token refresh

            Log.d(TAG, "Failed to complete token refresh", e);

        }
    }


    private void sendRegistrationToServer(final String token) {
        // Cancelling by tag first keeps repeated intents or retries from stacking several
        // registration requests in the queue.
        DoroRestHandler.getInstance(getApplicationContext()).getRequestQueue().cancelAll("TAG_REGISTER_TOKEN_GCM");
        // The default host is used only while no REST_HOST preference has been stored.
        String host = PreferenceUtils.getString("REST_HOST", "https://mobile.backend.example/api");

        DoroRestHandler.getInstance(getApplicationContext()).registerTokenGCM(host, token, new
                IDoroRestListener() {

                    @Override
                    public void onResponse(JSONObject response, int eventCode, String eventText, AlarmMessage
                            alarmMessage) {

                        try {
                            // The flag is written true before StatusCode is read, so only a
                            // JSONException from that read resets it to false; any other exception
                            // leaves it true.
                            PreferenceUtils.putBoolean("registrationComplete", true);
                            LogUtils.d(TAG, response.getString("StatusCode"));
                        } catch (JSONException e) {
                            PreferenceUtils.putBoolean("registrationComplete", false);
                            LogUtils.d(TAG, "sendRegistrationToServer: FAILED");
                        } catch (Exception e) {
                            LogUtils.d(TAG, "sendRegistrationToServer: FAILED");
                        }
                        stopSelf();
                    }

                    @Override
                    public void onError(int eventCode, AlarmMessage alarmMessage) {
                        PreferenceUtils.putBoolean("registrationComplete", false);
                        stopSelf();
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        PreferenceUtils.putBoolean("registrationComplete", false);
                        LogUtils.e(TAG, error.getMessage());
                        // A timeout resends the same token, and each resend cancels the earlier
                        // tagged request; no counter limits how many times this repeats.
                        if (error instanceof TimeoutError) {
                            sendRegistrationToServer(token);
                        }
                        stopSelf();
                    }

                }, null);
    }


}
