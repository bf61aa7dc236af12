package doro.assistance.app.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import doro.assistance.app.AppFixture;
import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.services.location.GpsService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;
import doro.assistance.core.connections.DoroHub;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.DsipAlarmCentre;

/**
 * The app as the alarm tests need it: activated, its settings pointing at the stand-in alarm
 * centre, the service running (with its task queue) and the main screen on Home.
 */
public class AlarmRig {

    public static final String TELARC = "+4611223344";
    public static final String SMSBKP = "+4670000002";

    public final Application app = RuntimeEnvironment.getApplication();
    public final DsipAlarmCentre centre;
    public DoroAssistanceService service;
    public DoroAssistanceAppActivity activity;
    private ServiceController<DoroAssistanceService> serviceController;

    public AlarmRig() throws Exception {
        centre = new DsipAlarmCentre();
    }

    /** url1/url2 as "host:port"; the first-run settings otherwise, with the SMS/call fallback on. */
    public AlarmRig start(String url1, String url2) throws Exception {
        // A queue loop left by an earlier test would take this test's tasks
        awaitQueueThreadEnded();
        Constant.QUEUE_TASK.clear();
        Constant.IS_SENT_INITIALIZATION_SYSTEM = true;
        PreferenceUtils.getInstance().init(app);
        PreferenceUtils.putBoolean("IS_TERMS_ARGEE", true);
        AppFixture.activate(app);
        PreferenceUtils.putBoolean("ask_again", true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Telco");

        serviceController = Robolectric.buildService(DoroAssistanceService.class).create();
        service = serviceController.get();
        Constant.SETTING_OBJECT.setUrl1(url1);
        Constant.SETTING_OBJECT.setUrl2(url2);
        Constant.SETTING_OBJECT.setTelarc(TELARC);
        Constant.SETTING_OBJECT.setSmsbkp(SMSBKP);
        Constant.SETTING_OBJECT.setFallsms("ON");
        activity = Robolectric.setupActivity(DoroAssistanceAppActivity.class);
        return this;
    }

    public void stop() throws Exception {
        if (serviceController != null) {
            serviceController.destroy();
        }
        awaitQueueThreadEnded();
        centre.close();
        Constant.QUEUE_TASK.clear();
        Constant.LIST_ACTIVITIES.clear();
        Constant.SETTING_OBJECT = null;
        Constant.IS_SENDING_ALARM = false;
        Constant.IS_CALLING = false;
        Constant.IS_CALL_TELARC = false;
        Constant.IS_WAITTING_INCOMMING_CALL = false;
        Constant.IS_DORO_TASK_RUNNING = false;
        Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE = -1;
        Constant.ALARM_TRIGGER_CODE.TRIGGER_CODE = "";
        Constant.ALARM.AlarmTime = null;
        CommonUtils.wakeLock = null;
        CommonUtils.wakeLockKeepCPUOn = null;
        DoroHub.getInstance().setAckCommandListener(null);
        DoroHub.getInstance().setMessageCommandListener(null);
        Field db = DatabaseServices.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** Waits until no DoroTaskQueue loop runs (a destroyed service's loop sees its stop flag). */
    private static void awaitQueueThreadEnded() throws Exception {
        await("task queue stopped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().equals(DoroTaskQueue.class.getName())) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    /** Home's assistance button; the alert counts down (source 0: 10 s) and hands 301 to the service. */
    public void pressHomeAlertAndWait() {
        activity.findViewById(R.id.home_screen_btn_assistance_alert).performClick();
        idle(Duration.ofSeconds(11));
    }

    /** Runs the GpsService the service started and gives it a fresh GPS fix. */
    public void deliverFix(double latitude, double longitude) {
        Intent gps = nextStartedService(GpsService.class);
        assertNotNull("GpsService started", gps);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(GpsService.class, gps).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        idle(Duration.ZERO);
    }

    /** The next service start of that class, skipping others; null when there is none. */
    public Intent nextStartedService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The next activity start of that class (or, with a null class, of that action), skipping others. */
    public Intent nextStartedActivityOf(Class<? extends Activity> type) {
        return nextStartedActivity(type, null);
    }

    private Intent nextStartedActivity(Class<? extends Activity> type, String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (type != null ? intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())
                    : action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits (bounded) for an activity start of that class or action. */
    public Intent awaitStartedActivity(final Class<? extends Activity> type, final String action) throws Exception {
        final Intent[] found = new Intent[1];
        await("activity " + (type != null ? type.getSimpleName() : action), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = nextStartedActivity(type, action);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits until the centre has received that many messages. */
    public String awaitReceived(final int count) throws Exception {
        await(count + " message(s) at the alarm centre", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return centre.received().size() >= count;
            }
        });
        return centre.received().get(count - 1);
    }

    /** Waits until the task in hand has ended (its callback released the queue). */
    public void awaitTaskReleased() throws Exception {
        await("task released", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Constant.IS_DORO_TASK_RUNNING && Constant.QUEUE_TASK.isEmpty();
            }
        });
    }

    /** The phone's call state as the system broadcasts it. */
    public void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle(Duration.ZERO);
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Polls the condition, running the main looper in between, for at most 12 s (the task queue pauses 2 s before each task). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 12000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(50);
            idle(Duration.ZERO);
        }
    }
}
