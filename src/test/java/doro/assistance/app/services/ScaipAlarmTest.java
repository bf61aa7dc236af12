package doro.assistance.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import doro.assistance.app.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import standin.SipAlarmCentre;

/**
 * SCAIP over SIP (smode 5): the service's alarm through DoroHub → ScaipProtocolHandler →
 * ClientSipThread to the centre, whose <mrs> answer decides; and the heartbeat to ico.
 * ClientSipThread binds once per run to the first non-loopback IPv4 address; the centre answers it
 * from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaipAlarmTest extends AlarmServiceTestSupport {

    @Before
    public void scaipMode() {
        setting.setSmode("5");
    }

    @Test
    public void alarmAnsweredWithMre0IsDelivered() throws Exception {
        try (SipAlarmCentre centre = new SipAlarmCentre()) {
            centre.answerWith("<mrs><ref>1</ref><snu>0</snu><mre>0</mre></mrs>");
            setting.setUrl1(centre.address());

            service.onAssistanceKeyTrigger(301);

            await(() -> !Constant.IS_SENDING_ALARM && !Constant.IS_DORO_TASK_RUNNING);
            assertFalse(logged("onSendingAlarmError"));
            String mrq = centre.received().get(0);
            assertTrue(mrq, mrq.startsWith("<mrq>") && mrq.contains("<mty>ME</mty>")
                    && mrq.contains("<dty>11000400000000</dty>") && mrq.contains("<crd>gsm:+4670000001</crd>"));
        }
    }

    @Test
    public void creWithNumberCallsIt() throws Exception {
        try (SipAlarmCentre centre = new SipAlarmCentre()) {
            centre.answerWith("<mrs><snu>0</snu><mre>1</mre><cre>62</cre><tnu>+4655555555</tnu></mrs>");
            setting.setUrl1(centre.address());

            service.onAssistanceKeyTrigger(301);

            assertEquals("tel:+4655555555", awaitActivity(Intent.ACTION_CALL).getDataString());
        }
    }

    @Test
    public void snuFailureResendsTheAlarmToUrl2() throws Exception {
        try (SipAlarmCentre first = new SipAlarmCentre(); SipAlarmCentre second = new SipAlarmCentre()) {
            first.answerWith("<mrs><snu>4</snu></mrs>");
            second.answerWith("<mrs><snu>0</snu><mre>0</mre></mrs>");
            setting.setUrl1(first.address());
            setting.setUrl2(second.address());

            service.onAssistanceKeyTrigger(301);

            await(() -> !second.received().isEmpty() && !Constant.IS_SENDING_ALARM);
            assertEquals(first.received().get(0), second.received().get(0));
        }
    }

    @Test
    public void heartbeatTimerSendsToIcoAndIsAnswered() throws Exception {
        // ClientSipThread sends payloads holding "PI" (the heartbeat's aty) to the SIP default port
        try (SipAlarmCentre ico = new SipAlarmCentre(5060)) {
            setting.setIco(ico.address());
            setting.setHbi("30");
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

            alarms.fireAlarm(heartbeatTimer(alarms));

            await(() -> logged("onHeartBeat 200"));
            String request = ico.received().get(0);
            assertTrue(request, request.contains("<aty>PI</aty>") && request.contains("<tid>" + IMEI + "</tid>"));
            long next = heartbeatTimer(alarms).triggerAtTime - System.currentTimeMillis();
            assertTrue("next heartbeat in " + next, next > 20000 && next <= 30000);
        }
    }

    /** Whether the service logged a line ending with end. */
    private static boolean logged(String end) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DoroAssistanceService")) {
            if (item.msg.endsWith(end)) {
                return true;
            }
        }
        return false;
    }

    private static ScheduledAlarm heartbeatTimer(ShadowAlarmManager alarms) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("HEARTBEAT_EXTRA")) {
                return alarm;
            }
        }
        throw new AssertionError("no heartbeat timer");
    }
}
