/*
 * Drives a protocol handler from ProtocolHandlerFactory against a local DsipAlarmCentre that
 * replies with one fixed raw ACK, and checks which AckCommandListener callbacks follow and with
 * what arguments. The listener is a dynamic proxy that records each call into concurrent
 * collections, which the test polls through AppFixture.await until the expected callback appears.
 * setUp installs a fresh global SettingObject before every test, and tearDown hands cleanup to
 * AppFixture.reset.
 */
package doro.assistance.core.protocols;

import static doro.assistance.app.AppFixture.IMEI;
import static org.junit.Assert.assertEquals;

import doro.assistance.app.AppFixture;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.Constant;
import doro.assistance.core.events.AckCommandListener;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.AckType;
import doro.assistance.core.objects.dto.Alarm;
import doro.assistance.core.objects.dto.AlarmMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DsipAlarmCentre;

/**
 * An alarm ACK through the handler DoroHub builds.
 */
@RunWith(RobolectricTestRunner.class)
public class DsipProtocolHandlerTest {

    /**
     * Callback names in arrival order, duplicates kept; the tests compare the whole list, so any
     * extra or reordered callback fails them.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Keyed by method name, so a repeated callback overwrites the earlier arguments; calls with no
     * arguments leave no entry.
     */
    private final Map<String, Object[]> args = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    private <T> T recording(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, arguments) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered here so equals, hashCode and toString never reach
                // the recording: identity equality, identity hash, and a fixed text.
                return method.getName().equals("equals") ? proxy == arguments[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "recorder";
            }
            calls.add(method.getName());
            if (arguments != null) {
                args.put(method.getName(), arguments);
            }
            // Every listener method returns null, which is fine for void; a method returning a
            // primitive would make the proxy throw NullPointerException.
            return null;
        });
    }

    @Before
    public void setUp() {
        SettingObject setting = new SettingObject();
        setting.setImei(IMEI);
        setting.setSmode("1");
        setting.setTrx("42");
        setting.setTelarc("+4611223344");
        setting.setUrl1("alarm.example:5070");
        // A static field, so each test replaces the whole global setting.
        Constant.SETTING_OBJECT = setting;
    }

    @After
    public void tearDown() throws Exception {
        AppFixture.reset();
    }

    /** Sends an alarm to a centre answering that ACK and waits for that callback. */
    private void alarmAnsweredWith(String ack, String callback) throws Exception {
        // The ACK callback wakes the service's CPU lock (DsipProtocolHandler:53), so a service must exist.
        Field instance = DoroAssistanceService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // buildService(...).get() creates the service without running onCreate, and the reflective
        // write makes it the static instance.
        instance.set(null, Robolectric.buildService(DoroAssistanceService.class).get());
        Alarm alarm = new Alarm();
        alarm.setAlarmMessage("11000400000000");
        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.setImei(IMEI);
        alarmMessage.setAlarms(new ArrayList<>(Arrays.asList(alarm)));
        // try-with-resources closes the centre after the wait, even when the wait fails.
        try (DsipAlarmCentre centre = new DsipAlarmCentre()) {
            // The reply is set before anything is sent, so it is ready when the handler connects.
            centre.answerRaw(ack);
            // Built and sent as DoroHub.sendAlarmForAssistant does with DoroTaskQueue's arguments
            // (alarm, imei, telarc, smode, connected host, connected port).
            ProtocolHandler handler = ProtocolHandlerFactory.getProtocolHandler("1", "localhost", centre.port());
            // The listener is attached before sending, so no early callback is lost.
            handler.setCommandListener(recording(AckCommandListener.class));
            handler.sendAlarmForAssistance(alarmMessage, IMEI, "+4612345678");
            AppFixture.await(callback, 5000, () -> calls.contains(callback));
        }
    }

    @Test
    public void telarcPlaceholderIsReplacedInPlace() throws Exception {
        // TELARC sits between two numbers in the ACK's number list, the case the first test
        // checks.
        alarmAnsweredWith("<ACK>170301120000/a/5/111/TELARC/222<\\ACK>", "onIncomingCall");
        // Exactly the connection success and then the incoming call, nothing else.
        assertEquals(Arrays.asList("onIpConnectionSuccess", "onIncomingCall"), calls);
        Object[] call = args.get("onIncomingCall");
        // TELARC is replaced by the number passed to sendAlarmForAssistance, "+4612345678", not
        // the setting's "+4611223344", and stays in its position between "111" and "222".
        assertEquals(Arrays.asList("111", "+4612345678", "222"), call[0]);
        assertEquals(5, call[1]);
        assertEquals(AckType.a, call[2]);
        // The alarm's message comes back unchanged.
        assertEquals("11000400000000", call[3]);
        assertEquals(false, call[4]);
    }

    @Test
    public void callOutWithoutANumberEndsAsAckZero() throws Exception {
        // An ACK of type s with no number list ends in onAckZero rather than a call.
        alarmAnsweredWith("<ACK>170301120000/s<\\ACK>", "onAckZero");
        assertEquals(Arrays.asList("onIpConnectionSuccess", "onAckZero"), calls);
    }
}
