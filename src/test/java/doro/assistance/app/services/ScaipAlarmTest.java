/*
 * Runs the service's alarm in SCAIP mode against local SIP centres and checks how each <mrs>
 * answer plays out: delivery, a call to a returned number, a resend to url2 followed by the SMS
 * and call fallback, and a forced time-out that moves the alarm to url2. A last test fires the
 * heartbeat timer against a centre on port 5060. Outcomes are read from Constant flags, started
 * activities, the SMS shadow, the requests each centre received, and lines the service logged.
 */
package doro.assistance.app.services;

import static doro.assistance.app.AppFixture.IMEI;
import static doro.assistance.app.AppFixture.await;
import static doro.assistance.app.AppFixture.awaitStartedActivity;
import static doro.assistance.app.AppFixture.nextStartedActivity;
import static doro.assistance.app.services.AlarmRig.timer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import doro.assistance.app.utils.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import standin.SipAlarmCentre;

/**
 * SCAIP over SIP (smode 5): the service's alarm through DoroHub → ScaipProtocolHandler →
 * ClientSipThread to the centre, whose <mrs> answer decides; and the heartbeat to ico.
 * ClientSipThread binds once per run to the first non-loopback IPv4 address; the centre answers it
 * from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaipAlarmTest {

    @Rule
    public final AlarmRig rig = new AlarmRig();

    /**
     * JUnit runs this after the rule has set up its settings row, so every test here runs with
     * smode 5.
     */
    @Before
    public void scaipMode() {
        rig.setting.setSmode("5");
    }

    @Test
    public void alarmAnsweredWithMre0IsDelivered() throws Exception {
        try (SipAlarmCentre centre = new SipAlarmCentre()) {
            // mre 0 is the answer under which the alarm counts as delivered.
            centre.answerWith("<mrs><ref>1</ref><snu>0</snu><mre>0</mre></mrs>");
            rig.setting.setUrl1(centre.address());

            rig.service.onAssistanceKeyTrigger(301);

            // Both flags must clear; a failed send would have logged onSendingAlarmError, which is
            // checked next.
            await("alarm ended", () -> !Constant.IS_SENDING_ALARM && !Constant.IS_DORO_TASK_RUNNING);
            assertFalse(logged("onSendingAlarmError"));
            String mrq = centre.received().get(0);
            // The request is an <mrq> with message type ME, the alarm code and the device's gsm
            // number.
            assertTrue(mrq, mrq.startsWith("<mrq>") && mrq.contains("<mty>ME</mty>")
                    && mrq.contains("<dty>11000400000000</dty>") && mrq.contains("<crd>gsm:+4670000001</crd>"));
        }
    }

    @Test
    public void creWithNumberCallsIt() throws Exception {
        try (SipAlarmCentre centre = new SipAlarmCentre()) {
            // mre 1 with cre 62 and a tnu number makes the app call that number.
            centre.answerWith("<mrs><snu>0</snu><mre>1</mre><cre>62</cre><tnu>+4655555555</tnu></mrs>");
            rig.setting.setUrl1(centre.address());

            rig.service.onAssistanceKeyTrigger(301);

            assertEquals("tel:+4655555555", awaitStartedActivity(Intent.ACTION_CALL).getDataString());
        }
    }

    @Test
    public void snuFailureResendsTheAlarmToUrl2AndThenFallsBackToSmsAndCall() throws Exception {
        try (SipAlarmCentre first = new SipAlarmCentre(); SipAlarmCentre second = new SipAlarmCentre()) {
            // Both centres answer snu 4, so every send fails and the alarm ends in SMS and a call.
            first.answerWith("<mrs><snu>4</snu></mrs>");
            second.answerWith("<mrs><snu>4</snu></mrs>");
            rig.setting.setUrl1(first.address());
            rig.setting.setUrl2(second.address());

            rig.service.onAssistanceKeyTrigger(301);

            // Two sends and the fallback, each a queued task that waits 2 s, and 2 s before the call
            Intent[] call = new Intent[1];
            // 14000 ms leaves room over the expected 2 + 2 + 2 + 2 = 8 s.
            await("the call", 14000, () -> (call[0] = nextStartedActivity(Intent.ACTION_CALL)) != null);
            assertEquals("tel:" + AlarmRig.TELARC, call[0].getDataString());
            // url2 receives the same <mrq> that url1 did.
            assertEquals(first.received().get(0), second.received().get(0));
            ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            assertEquals(AlarmRig.SMSBKP, sms.getDestinationAddress());
            // The SMS carries the alarm code right after <1>.
            assertTrue(sms.getText(), sms.getText().contains("<1>11000400000000"));
        }
    }

    @Test
    public void alarmUnansweredAtUrl1UntilTheTaskTimeOutGoesToUrl2() throws Exception {
        try (SipAlarmCentre first = new SipAlarmCentre(); SipAlarmCentre second = new SipAlarmCentre()) {
            // url1 takes the SIP message but never sends its <mrs> answer
            first.answerWith(null);
            second.answerWith("<mrs><snu>0</snu><mre>0</mre></mrs>");
            rig.setting.setUrl1(first.address());
            rig.setting.setUrl2(second.address());

            rig.service.onAssistanceKeyTrigger(301);
            // Waits until url1 holds the request, so the task is running when its timer fires.
            await("the alarm at url1", () -> !first.received().isEmpty());
            ShadowAlarmManager alarms = shadowOf((AlarmManager) rig.app.getSystemService(Context.ALARM_SERVICE));
            // Firing the task timer ends the wait for url1 at once rather than after its full
            // time-out.
            alarms.fireAlarm(timer(alarms, "DORO_TASK_EXTRA_VALUE"));

            // Counts as answered at url2 once the sending flag has cleared.
            await("the alarm answered at url2", () -> !second.received().isEmpty() && !Constant.IS_SENDING_ALARM);
            assertEquals(first.received().get(0), second.received().get(0));
        }
    }

    @Test
    public void heartbeatTimerSendsToIcoAndIsAnswered() throws Exception {
        // ClientSipThread sends payloads holding "PI" (the heartbeat's aty) to the SIP default port
        try (SipAlarmCentre ico = new SipAlarmCentre(5060)) {
            rig.setting.setIco(ico.address());
            // An hbi of 30 seconds, which bounds when the next heartbeat may be scheduled.
            rig.setting.setHbi("30");
            ShadowAlarmManager alarms = shadowOf((AlarmManager) rig.app.getSystemService(Context.ALARM_SERVICE));

            alarms.fireAlarm(timer(alarms, "HEARTBEAT_EXTRA"));

            // A logged status of 200 means ico's answer was received and handled.
            await("heartbeat answered", () -> logged("onHeartBeat 200"));
            String request = ico.received().get(0);
            assertTrue(request, request.contains("<aty>PI</aty>") && request.contains("<tid>" + IMEI + "</tid>"));
            long next = timer(alarms, "HEARTBEAT_EXTRA").triggerAtTime - System.currentTimeMillis();
            // The next heartbeat is rescheduled about hbi ahead: 30000 ms less the time already
            // spent, and it must be more than 20000 ms.
            assertTrue("next heartbeat in " + next, next > 20000 && next <= 30000);
        }
    }

    /** Whether the service logged a line ending with end. */
    private static boolean logged(String end) {
        // Searches only this log tag and matches by suffix, so end only needs to finish the line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DoroAssistanceService")) {
            if (item.msg.endsWith(end)) {
                return true;
            }
        }
        return false;
    }
}
