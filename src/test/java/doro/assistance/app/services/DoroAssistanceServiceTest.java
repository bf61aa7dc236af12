package doro.assistance.app.services;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import doro.assistance.app.AppFixture;
import doro.assistance.app.activities.RuokActivity;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;
import doro.assistance.core.connections.DoroHub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import static doro.assistance.app.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service's start-up wiring, its teardown and the keep-alive restart.
 */
@RunWith(RobolectricTestRunner.class)
public class DoroAssistanceServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppFixture.reset();
    }

    @Test
    public void startUpWiresSettingsReceiversQueueAndHub() throws Exception {
        PreferenceUtils.putBoolean("IS_TERMS_ARGEE", true);
        AppFixture.activate(app);
        DoroAssistanceService service = AppFixture.startService();
        assertSame(service, DoroAssistanceService.getInstance());

        // Settings: the default row is written and loaded.
        assertNotNull(Constant.SETTING_OBJECT);
        assertEquals(Constant.SETTING_OBJECT.getSmode(), DatabaseServices.getInstance(app).getSetting(1).getSmode());

        // Runtime receivers: battery and connectivity; with target 25 the app receivers stay in
        // the manifest only, so no action is registered twice.
        boolean battery = false;
        Set<String> actions = new HashSet<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            for (int i = 0; i < wrapper.getIntentFilter().countActions(); i++) {
                assertTrue(wrapper.getIntentFilter().getAction(i), actions.add(wrapper.getIntentFilter().getAction(i)));
            }
            battery |= wrapper.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)
                    && wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(battery);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        assertEquals(42, PreferenceUtils.getInt("PERCENT_PHONE_BATTERY", -1));

        // DoroHub reports to the service.
        assertSame(service, hubField("ackCommandListener"));
        assertSame(service, hubField("smsCommandListener"));

        // The queue runs: a push RUOK command goes through it to the check screen.
        Constant.SETTING_OBJECT.setImei(AppFixture.IMEI);
        Robolectric.buildService(DoroFcmListenerService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "{\"cmd\":\"RUOK\",\"pass\":\"" + AppFixture.PASS + "\"}")).create().startCommand(0, 1);
        Intent ruok = AppFixture.awaitStartedActivity(RuokActivity.class.getName());
        assertEquals("doro.RUOK_ACTION", ruok.getAction());
        assertTrue(ruok.hasExtra("RUOK"));

        // Teardown unregisters and clears the instance.
        AppFixture.stopService();
        assertNull(DoroAssistanceService.getInstance());
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    @Test
    public void keepAliveAlarmRestartsTheServiceWhenActivated() throws Exception {
        PreferenceUtils.putBoolean("IS_TERMS_ARGEE", true);
        AppFixture.activate(app);
        AppFixture.startService();
        AppFixture.stopService();
        shadowOf(app).clearStartedServices();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm wakeUp = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("WAKE_UP_APP_EXTRA")) {
                wakeUp = alarm;
            }
        }
        assertNotNull(wakeUp);
        PreferenceUtils.putBoolean("STATUS", false);
        wakeUp.operation.send();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        AppFixture.activate(app);
        wakeUp.operation.send();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DoroAssistanceService.class.getName(), started.getComponent().getClassName());
    }

    private static Object hubField(String name) throws Exception {
        Field field = DoroHub.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(DoroHub.getInstance());
    }
}
