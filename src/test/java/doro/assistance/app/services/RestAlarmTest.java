package doro.assistance.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import doro.assistance.app.activities.DisplayMessageActivity;
import doro.assistance.app.services.location.GpsService;
import doro.assistance.app.utils.Constant;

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
public class RestAlarmTest extends AlarmServiceTestSupport {

    private static final String ACK = "{\"cmd\":\"ACK\",\"time\":\"240101120000\",";

    @Test
    public void alarmIsPostedWithTheDeviceCredentialsAndItsAckShown() throws Exception {
        try (RestBackend backend = new RestBackend()) {
            backend.requireCredentials(IMEI, PASS);
            backend.answer("/alarm", ACK + "\"type\":\"d\",\"message\":\"Help is on its way\"}");
            setting.setUrl1(backend.url());

            raiseAlarm();

            Intent shown = awaitActivity(DisplayMessageActivity.class.getName());
            assertEquals("Help is on its way", shown.getStringExtra("STRING_EXTRA_MESSAGE"));
            RestBackend.Received post = backend.received().get(0);
            assertEquals("POST /api/alarm", post.method + " " + post.path);
            assertEquals(IMEI, post.imeiHeader);
            assertTrue(post.body, post.body.contains("11000400000000"));
            await(() -> !Constant.IS_DORO_TASK_RUNNING);
        }
    }

    @Test
    public void ackRCallsTheNumberItGives() throws Exception {
        try (RestBackend backend = new RestBackend()) {
            backend.answer("/alarm", ACK + "\"type\":\"r\",\"phoneNumber\":\"+4655555555\"}");
            setting.setUrl1(backend.url());

            raiseAlarm();

            assertEquals("tel:+4655555555", awaitActivity(Intent.ACTION_CALL).getDataString());
        }
    }

    @Test
    public void failedPostsGoToUrl2AndThenToSmsAndCall() throws Exception {
        RestBackend gone = new RestBackend();
        String closedPort = gone.url();
        gone.close();
        try (RestBackend notFound = new RestBackend()) {
            setting.setUrl1(closedPort);
            setting.setUrl2(notFound.url());

            raiseAlarm();

            // the fallback calls the alarm centre 2 s after its SMS
            assertEquals("tel:" + TELARC, awaitActivity(Intent.ACTION_CALL).getDataString());
            assertEquals(1, notFound.received().size());
            ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
            String to = sms.getLastSentTextMessageParams() != null
                    ? sms.getLastSentTextMessageParams().getDestinationAddress()
                    : sms.getLastSentMultipartTextMessageParams().getDestinationAddress();
            assertEquals(SMS_BACKUP, to);
        }
    }

    /** The alert screen's end (exit code 301); GpsService, without a position, sends a placeholder one. */
    private void raiseAlarm() {
        service.onAssistanceKeyTrigger(301);
        Intent gps;
        do {
            gps = shadowOf(app).getNextStartedService();
        } while (!GpsService.class.getName().equals(gps.getComponent().getClassName()));
        Robolectric.buildService(GpsService.class, gps).create().startCommand(0, 1);
    }
}
