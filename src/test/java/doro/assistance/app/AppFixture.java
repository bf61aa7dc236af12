package doro.assistance.app;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.services.DoroTaskQueue;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.FileUtils;
import doro.assistance.app.utils.PreferenceUtils;
import doro.assistance.core.objects.dao.SettingObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: runs DoroAssistanceService from the intent the app started it with, stops it
 * together with its task-queue thread, and resets the static state the app keeps between tests.
 */
public final class AppFixture {

    private AppFixture() {
    }

    public static ServiceController<DoroAssistanceService> startService(Intent intent) {
        return Robolectric.buildService(DoroAssistanceService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Destroys the service and waits (bounded) until its queue thread has left the loop; the
     * thread blocks in take() or sleeps, so it is woken.
     */
    public static void stopService(ServiceController<DoroAssistanceService> controller) throws InterruptedException {
        if (controller != null && DoroAssistanceService.getInstance() == controller.get()) {
            controller.destroy();
        }
        long end = System.currentTimeMillis() + 5000;
        Thread thread;
        while ((thread = queueThread()) != null && System.currentTimeMillis() < end) {
            thread.interrupt();
            Thread.sleep(20);
        }
        Constant.QUEUE_TASK.clear();
        Constant.IS_DORO_TASK_RUNNING = false;
    }

    private static Thread queueThread() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : entry.getValue()) {
                if (frame.getClassName().equals(DoroTaskQueue.class.getName()) && frame.getMethodName().equals("doInBackground")) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Activates the phone through the pre-configuration file (activate=YES), as an installer does.
     */
    public static void activate(Context context) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Doro/@Telecare/Settings");
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, "SettingFile.ini"));
        out.write("activate=YES\r\n".getBytes("UTF-8"));
        out.close();
        FileUtils.readPreConfigFile(context, new SettingObject());
    }

    /**
     * Terms agreed, phone activated, help already seen: the launcher opens home and starts the
     * service.
     */
    public static ActivityController<DoroAssistanceAppActivity> openActivatedHome() throws IOException {
        PreferenceUtils.putBoolean("IS_TERMS_ARGEE", true);
        activate(RuntimeEnvironment.getApplication());
        PreferenceUtils.putBoolean("ask_again", true);
        return Robolectric.buildActivity(DoroAssistanceAppActivity.class).setup();
    }

    /** The next service start of that class (others are dropped), or null. */
    public static Intent nextStartedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The next activity start of that class (others are dropped), or null. */
    public static Intent nextStartedActivity(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits (bounded) for a start of that activity, e.g. from the task queue's thread. */
    public static Intent awaitStartedActivity(final Class<?> activity) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> (found[0] = nextStartedActivity(activity)) != null);
        return found[0];
    }

    public static void resetStatics() {
        Constant.SETTING_OBJECT = null;
        Constant.LIST_ACTIVITIES.clear();
        Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE = -1;
        Constant.ALARM_TRIGGER_CODE.TRIGGER_CODE = "";
        Constant.ALARM.AlarmTime = null;
        Constant.IS_SENDING_ALARM = false;
        Constant.IS_CALLING = false;
        Constant.IS_SENT_INITIALIZATION_SYSTEM = true;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock forward: countdowns, ticks and delayed posts. */
    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds, for at most a few seconds of real time. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
