/*
 * Starts and stops the alarm service through AppFixture and checks three things: what start-up
 * loads, that teardown leaves no battery receiver registered, and that the scheduled wake-up alarm
 * restarts the service only while the app is activated. Each test accepts the terms and activates
 * before starting, and tearDown resets the fixture's shared state.
 */
package doro.assistance.app.services;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import doro.assistance.app.AppFixture;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import static doro.assistance.app.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service's start-up, its teardown and the keep-alive restart.
 */
@RunWith(RobolectricTestRunner.class)
public class DoroAssistanceServiceTest {

    /**
     * Robolectric supplies the application, and the field is set for each test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppFixture.reset();
    }

    @Test
    public void startUpLoadsSettingsAndFollowsTheBatteryUntilStopped() throws Exception {
        PreferenceUtils.putBoolean("IS_TERMS_ARGEE", true);
        AppFixture.activate(app);
        AppFixture.startService();

        // Settings: the default row is written and loaded.
        assertNotNull(Constant.SETTING_OBJECT);
        // Compares against database row 1, so the loaded settings are shown to match stored data,
        // not merely to exist.
        assertEquals(Constant.SETTING_OBJECT.getSmode(), DatabaseServices.getInstance(app).getSetting(1).getSmode());

        // A level of 42 with scale 100 must be stored as 42; the -1 default below fails the check
        // if nothing was written.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        assertEquals(42, PreferenceUtils.getInt("PERCENT_PHONE_BATTERY", -1));

        // Teardown unregisters and clears the instance.
        AppFixture.stopService();
        assertNull(DoroAssistanceService.getInstance());
        // No receiver still registered may listen for battery changes.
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
        // Drops the start recorded by startService so the reads below see only a restart.
        shadowOf(app).clearStartedServices();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm wakeUp = null;
        // Keeps the last scheduled alarm whose intent has the wake-up extra; it stays scheduled
        // after stopService.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("WAKE_UP_APP_EXTRA")) {
                wakeUp = alarm;
            }
        }
        assertNotNull(wakeUp);
        // With STATUS false, sending the wake-up starts nothing; after activate, the same
        // PendingIntent starts the service.
        PreferenceUtils.putBoolean("STATUS", false);
        // Sends the PendingIntent directly, and idle runs whatever it reaches.
        wakeUp.operation.send();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        AppFixture.activate(app);
        wakeUp.operation.send();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DoroAssistanceService.class.getName(), started.getComponent().getClassName());
    }
}
