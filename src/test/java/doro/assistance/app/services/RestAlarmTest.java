/*
 * Raises the user's alarm through the service that AlarmRig provides and checks it against local
 * HTTP backends: the POST and its credentials, what two JSON ACK types make the app do, and the
 * fallback when both addresses fail. Each test points url1, and sometimes url2, at a backend and
 * raises the alarm. It then starts the recorded GpsService by hand and waits for a started
 * activity or a released task.
 */
package doro.assistance.app.services;

import static doro.assistance.app.AppFixture.IMEI;
import static doro.assistance.app.AppFixture.PASS;
import static doro.assistance.app.AppFixture.await;
import static doro.assistance.app.AppFixture.awaitStartedActivity;
import static doro.assistance.app.AppFixture.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import doro.assistance.app.AppFixture;
import doro.assistance.app.activities.DisplayMessageActivity;
import doro.assistance.app.services.location.GpsService;
import doro.assistance.app.utils.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import standin.RestBackend;

/**
 * The user's alarm with an http alarm address: CommonUtils.sendAlarmForAssistance → action_rest →
 * DoroRestHandler.postSendingAlarm, the JSON ACK acted on, failures falling back to url2 and SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class RestAlarmTest {

    /**
     * The opening of every ACK body; each test appends the type and its fields and closes the
     * object.
     */
    private static final String ACK = "{\"cmd\":\"ACK\",\"time\":\"240101120000\",";

    /**
     * The rig supplies the service, the app and the settings row; tests change rig.setting before
     * raising the alarm.
     */
    @Rule
    public final AlarmRig rig = new AlarmRig();

    @Test
    public void alarmIsPostedWithTheDeviceCredentialsAndItsAckShown() throws Exception {
        try (RestBackend backend = new RestBackend()) {
            // Makes the backend check the IMEI and password on requests.
            backend.requireCredentials(IMEI, PASS);
            backend.answer("/alarm", ACK + "\"type\":\"d\",\"message\":\"Help is on its way\"}");
            rig.setting.setUrl1(backend.url());

            raiseAlarm();

            Intent shown = awaitStartedActivity(DisplayMessageActivity.class.getName());
            assertEquals("Help is on its way", shown.getStringExtra("STRING_EXTRA_MESSAGE"));
            RestBackend.Received post = backend.received().get(0);
            // Checks the method and full path of the first request, its IMEI header, and the alarm
            // code in its body.
            assertEquals("POST /api/alarm", post.method + " " + post.path);
            assertEquals(IMEI, post.imeiHeader);
            assertTrue(post.body, post.body.contains("11000400000000"));
            // Waits for the task flag to clear after the ACK has been acted on.
            await("task released", () -> !Constant.IS_DORO_TASK_RUNNING);
        }
    }

    @Test
    public void ackRCallsTheNumberItGives() throws Exception {
        try (RestBackend backend = new RestBackend()) {
            backend.answer("/alarm", ACK + "\"type\":\"r\",\"phoneNumber\":\"+4655555555\"}");
            rig.setting.setUrl1(backend.url());

            raiseAlarm();

            // Type r with a phoneNumber makes the app call that number.
            assertEquals("tel:+4655555555", awaitStartedActivity(Intent.ACTION_CALL).getDataString());
        }
    }

    @Test
    public void failedPostsGoToUrl2AndThenToSmsAndCall() throws Exception {
        // Opening and closing a backend yields a URL on a port nothing listens on, so the post to
        // url1 cannot connect.
        RestBackend gone = new RestBackend();
        String closedPort = gone.url();
        gone.close();
        // No answer is registered on this backend, so the request to url2 does not get an ACK.
        try (RestBackend notFound = new RestBackend()) {
            rig.setting.setUrl1(closedPort);
            rig.setting.setUrl2(notFound.url());

            raiseAlarm();

            // the fallback calls the alarm centre 2 s after its SMS, some 8 s after the alarm
            final Intent[] call = new Intent[1];
            await("the call", 12000, () -> (call[0] = nextStartedActivity(Intent.ACTION_CALL)) != null);
            assertEquals("tel:" + AlarmRig.TELARC, call[0].getDataString());
            // url2 is tried exactly once before the SMS.
            assertEquals(1, notFound.received().size());
            ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
            // The SMS may go out as one text or as multipart; either way, its destination is
            // checked.
            String to = sms.getLastSentTextMessageParams() != null
                    ? sms.getLastSentTextMessageParams().getDestinationAddress()
                    : sms.getLastSentMultipartTextMessageParams().getDestinationAddress();
            assertEquals(AlarmRig.SMSBKP, to);
        }
    }

    /** The alert screen's end (exit code 301); GpsService, without a position, sends a placeholder one. */
    private void raiseAlarm() {
        // Starts the alarm, which records a GpsService start; the next line builds the service
        // from that intent.
        rig.service.onAssistanceKeyTrigger(301);
        Robolectric.buildService(GpsService.class, AppFixture.nextStartedService(GpsService.class)).create().startCommand(0, 1);
    }
}
