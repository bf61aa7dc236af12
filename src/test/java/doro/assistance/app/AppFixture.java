package doro.assistance.app;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Looper;

import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.services.DatabaseServices;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.services.DoroRestHandler;
import doro.assistance.app.services.DoroTaskQueue;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.FileUtils;
import doro.assistance.app.utils.PreferenceUtils;
import doro.assistance.core.connections.DoroHub;
import doro.assistance.core.objects.dao.SettingObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: activation through the pre-configuration file, DoroAssistanceService run and
 * stopped with its task-queue thread, bounded waits that run the main looper, and reset() of the
 * static state Robolectric keeps from one test to the next.
 */
public final class AppFixture {

    // CoreCommonUtils.generatePASS(IMEI): 9 - the digits at len-3, len-5, len-7, len-9
    public static final String IMEI = "356938035643809";
    /**
     * IMEI has length 15, so the digits at indexes 12, 10, 8 and 6 are 8, 4, 5 and 0. Nine minus
     * each gives 1549. Change IMEI and PASS together.
     */
    public static final String PASS = "1549";

    private static ServiceController<DoroAssistanceService> service;

    private AppFixture() {
    }

    /** Activates the phone through the pre-configuration file (activate=YES), as an installer does. */
    public static void activate(Context context) throws IOException {
        // The file must be written before readPreConfigFile runs below.
        File folder = new File(Environment.getExternalStorageDirectory(), "Doro/@Telecare/Settings");
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, "SettingFile.ini"));
        // The file is written in UTF-8 with CRLF line endings.
        out.write("activate=YES\r\n".getBytes("UTF-8"));
        out.close();
        FileUtils.readPreConfigFile(context, new SettingObject());
    }

    /** Terms agreed, phone activated, help already seen: the service runs and the launcher opens home. */
    public static ActivityController<DoroAssistanceAppActivity> openActivatedHome() throws IOException {
        // The key is spelled as the app stores it.
        PreferenceUtils.putBoolean("IS_TERMS_ARGEE", true);
        activate(RuntimeEnvironment.getApplication());
        PreferenceUtils.putBoolean("ask_again", true);
        // The service is already running when the activity is set up.
        startService();
        return Robolectric.buildActivity(DoroAssistanceAppActivity.class).setup();
    }

    /** Runs DoroAssistanceService (and its task queue) until stopService() or reset(). */
    public static DoroAssistanceService startService() {
        // Flags 0 and startId 1.
        service = Robolectric.buildService(DoroAssistanceService.class).create().startCommand(0, 1);
        return service.get();
    }

    /** Destroys the service and waits until its queue thread (in take() or asleep, so woken) has ended. */
    public static void stopService() throws Exception {
        // The service is destroyed only if it is still the app's current instance. One already
        // destroyed or replaced is left alone.
        if (service != null && DoroAssistanceService.getInstance() == service.get()) {
            service.destroy();
        }
        service = null;
        // The queue thread is found by a DoroTaskQueue.doInBackground frame in any stack.
        // Interrupting it wakes it from take() or a sleep. Returning false keeps polling until no
        // such frame is left, for up to 5 s.
        await("task queue stopped", 5000, () -> {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().equals(DoroTaskQueue.class.getName()) && frame.getMethodName().equals("doInBackground")) {
                        thread.getKey().interrupt();
                        return false;
                    }
                }
            }
            return true;
        });
    }

    /** Stops the service and puts back the static state and singletons the app keeps. */
    public static void reset() throws Exception {
        // The service and its queue thread are stopped first, so nothing touches the statics while
        // they are cleared.
        stopService();
        Constant.SETTING_OBJECT = null;
        Constant.LIST_ACTIVITIES.clear();
        Constant.QUEUE_TASK.clear();
        Constant.IS_SENDING_ALARM = false;
        Constant.IS_CALLING = false;
        Constant.IS_CALL_TELARC = false;
        Constant.IS_WAITTING_INCOMMING_CALL = false;
        Constant.IS_DORO_TASK_RUNNING = false;
        Constant.IS_SENT_INITIALIZATION_SYSTEM = true;
        Constant.PLUGGED_USB = false;
        Constant.PRECONFIG_MODE = 0;
        Constant.BATTERY.SENT_BATTERY_EOL = false;
        Constant.ALARM.AlarmTime = null;
        Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE = -1;
        Constant.ALARM_TRIGGER_CODE.TRIGGER_CODE = "";
        DoroTaskQueue.currentItem = null;
        CommonUtils.wakeLock = null;
        CommonUtils.wakeLockKeepCPUOn = null;
        DoroHub.getInstance().setAckCommandListener(null);
        DoroHub.getInstance().setMessageCommandListener(null);
        // These keep the application (database, IMEI) they were made with
        forget(DoroAssistanceService.class, "instance");
        forget(DoroRestHandler.class, "INSTANCE");
        Object database = forget(DatabaseServices.class, "instance");
        // The old helper is closed, so the next test opens the database afresh.
        if (database != null) {
            Field helper = DatabaseServices.class.getDeclaredField("databaseHelper");
            helper.setAccessible(true);
            ((SQLiteOpenHelper) helper.get(database)).close();
        }
    }

    private static Object forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The old value is returned before the field is cleared, so the caller can still close it.
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }

    public static void idle() {
        // Runs the tasks that are due now without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock forward: countdowns, ticks and delayed posts. */
    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until done holds; fails after 8 s of real time (the queue pauses 2 s per task). */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        await(what, 8000, done);
    }

    public static void await(String what, long millis, Callable<Boolean> done) throws Exception {
        // The deadline is in real time, not the looper's clock.
        long end = System.currentTimeMillis() + millis;
        while (!done.call()) {
            // done is checked at least once, even with millis 0. The test fails only once the
            // deadline has passed with done still false.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Running the looper on each 50 ms poll lets main-thread posts make progress toward
            // done.
            idle();
        }
    }

    /** The next start of that service class (others are dropped), or null. */
    public static Intent nextStartedService(Class<?> type) {
        Intent intent;
        // Non-matching starts are taken off the queue and lost to later checks.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The next activity start of that class name or action (others are dropped), or null. */
    public static Intent nextStartedActivity(String what) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // && binds before ||: either the action matches, or there is a component whose class
            // name matches.
            if (what.equals(intent.getAction()) || intent.getComponent() != null && what.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for an activity start of that class name or action, e.g. from the task queue's thread. */
    public static Intent awaitStartedActivity(final String what) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        final Intent[] found = new Intent[1];
        await("activity " + what, () -> (found[0] = nextStartedActivity(what)) != null);
        return found[0];
    }
}
