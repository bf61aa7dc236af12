package doro.assistance.app.utils;

import android.app.Activity;

import doro.assistance.app.model.DoroTaskItem;
import doro.assistance.core.objects.dao.SettingObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Process-wide state shared by the service, receivers, activities and fragments.
 */
public class Constant {

    /**
     * Settings record in use; loaded from the database by CommonUtils.setDefaultDB.
     */
    public static SettingObject SETTING_OBJECT = null;

    /**
     * Open activities; each adds itself in onCreate and removes itself in onDestroy.
     */
    public static List<Activity> LIST_ACTIVITIES = new ArrayList<>();

    /**
     * Volatile, so a write from one thread is seen by the others without locking.
     */
    public static volatile boolean IS_SENDING_ALARM = false;

    /**
     * Every static here outlives a single test under Robolectric. AppFixture.reset puts each one
     * back to these start values, so a new field needs a line there as well.
     */
    public static boolean IS_CALLING = false;

    public static boolean IS_CALL_TELARC = false;

    /**
     * Task queue loop flag and busy flag, read by DoroTaskQueue's background thread.
     */
    public static volatile boolean IS_DORO_TASK_LOOP = false;

    public static volatile boolean IS_DORO_TASK_RUNNING = false;

    /**
     * Cleared on boot so the service sends its initialisation again.
     */
    public static boolean IS_SENT_INITIALIZATION_SYSTEM = true;

    public static boolean IS_WAITTING_INCOMMING_CALL = false;

    public static boolean PLUGGED_USB = false;

    public static int PRECONFIG_MODE = 0;

    /**
     * Pending DoroTaskQueue items.
     */
    public static final BlockingQueue<DoroTaskItem> QUEUE_TASK = new LinkedBlockingQueue<>();

    public static class ALARM {
        /**
         * Alarm time (yyMMddHHmmss, UTC) taken when the alert screen opens; null when none is pending.
         */
        public static String AlarmTime = null;
    }

    public static class ALARM_TRIGGER_SOURCE {
        /**
         * What raised the alert screen; -1 when none.
         */
        public static int TRIGGER_SOURCE = -1;
    }

    /**
     * This is the empty string, not null, when no code is set.
     */
    public static class ALARM_TRIGGER_CODE {
        public static String TRIGGER_CODE = "";
    }

    public static class BATTERY {
        /**
         * Whether the end-of-life battery report was sent.
         */
        public static boolean SENT_BATTERY_EOL = false;
    }
}
