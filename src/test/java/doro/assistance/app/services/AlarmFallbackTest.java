/*
 * Checks the alarm's fallback path when an alarm centre address does not accept it. The AlarmRig
 * rule sets both url1 and url2 to a local DSIP centre with the SMS fallback on; each test points
 * url1 elsewhere, raises the Home alert, delivers a GPS fix and follows the alarm. The first test
 * expects url2, then an SMS to the backup number and a call to the centre's number; the second
 * makes url1 hang, fires the task time-out timer and checks that url1's late error leaves no SMS
 * and no call behind.
 */
package doro.assistance.app.services;

import static doro.assistance.app.AppFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import doro.assistance.app.AppFixture;
import doro.assistance.app.utils.Constant;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * An alarm neither alarm centre address takes: url1, url2, then the SMS to the backup number and
 * the call to the alarm centre's number; a url1 that answers only after the task time-out has
 * moved the alarm on changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmFallbackTest {

    @Rule
    public final AlarmRig rig = new AlarmRig();

    @Test
    public void url1RefusedThenUrl2ThenSmsThenCallToTelarc() throws Exception {
        // Binding port 0 picks a free port; the socket closes at the end of the block, so url1
        // names a port with no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            rig.setting.setUrl1("127.0.0.1:" + socket.getLocalPort());
        }
        // The centre at url2 answers with a raw line the phone does not take as an
        // acknowledgement, so the alarm goes on to the SMS and call fallback.
        rig.centre.answerRaw("BUSY");
        rig.pressHomeAlertAndWait();
        rig.deliverFix(59.3293235, 18.0685808);

        // url1 has no listener, so the first message at the centre is the one sent to url2.
        String atUrl2 = rig.awaitReceived(1);
        assertTrue(atUrl2, atUrl2.contains("<&01>11000400000000<\\&01>"));

        Intent call = AppFixture.awaitStartedActivity(Intent.ACTION_CALL);
        assertEquals("tel:" + AlarmRig.TELARC, call.getDataString());
        assertTrue(rig.service.isCallFallback);
        // The centre still holds only one message, so url2 was not tried again before the call.
        assertEquals(1, rig.centre.received().size());

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(AlarmRig.SMSBKP, sms.getDestinationAddress());
        // The coordinates are rounded to six decimals: 59.3293235 becomes 59.329324 and 18.0685808
        // becomes 18.068581.
        assertTrue(sms.getText(), sms.getText().contains("<1>11000400000000") && sms.getText().contains("<Geo>59.329324/18.068581"));
        // The radio reports the SMS sent: SmsActionReceiver lets the queue go on
        sms.getSentIntent().send(Activity.RESULT_OK);
        rig.awaitTaskReleased();
        assertFalse(Constant.IS_SENDING_ALARM);
    }

    @Test
    public void url1ErrorAfterTheTaskTimeOutMovedTheAlarmOnChangesNothing() throws Exception {
        // This listener accepts the connection but never answers, so url1 hangs until the phone's
        // own read time-out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            rig.setting.setUrl1("127.0.0.1:" + silent.getLocalPort());
            rig.pressHomeAlertAndWait();
            rig.deliverFix(59.3293235, 18.0685808);
            // Limits accept to 20 s so the test fails instead of hanging if the phone never
            // connects.
            silent.setSoTimeout(20000);
            try (Socket url1 = silent.accept()) {
                ShadowAlarmManager alarms = shadowOf((AlarmManager) rig.app.getSystemService(Context.ALARM_SERVICE));
                // Firing the task time-out timer by hand moves the alarm on while url1 is still
                // waiting.
                alarms.fireAlarm(AlarmRig.timer(alarms, "DORO_TASK_EXTRA_VALUE"));
                rig.awaitReceived(1);
                // url2 is the centre, which acknowledges, so the alarm ends there before url1
                // times out.
                await("the alarm acknowledged at url2", () -> !Constant.IS_SENDING_ALARM);

                // After its 10 s read time-out the phone reports url1's error, then closes the connection
                url1.setSoTimeout(20000);
                // readAllBytes returns only when the phone closes the connection; the 20 s limit
                // covers its 10 s read time-out.
                String atUrl1 = new String(url1.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(atUrl1, atUrl1.contains("<&01>11000400000000<\\&01>"));
                rig.awaitTaskReleased();
                // Neither an SMS nor a call may follow url1's late error, since the alarm was
                // already acknowledged.
                assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
                assertNull(AppFixture.nextStartedActivity(Intent.ACTION_CALL));
            }
        }
    }
}
