package doro.assistance.app.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.telephony.TelephonyManager;

import doro.assistance.app.AppFixture;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;
import doro.assistance.core.objects.dao.SettingObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Runs the activated service with its settings pointed at nothing until a test points them at a
 * stand-in; no task queue thread of another test runs meanwhile.
 */
abstract class AlarmServiceTestSupport {

    static final String IMEI = "356938035643809";
    // CoreCommonUtils.generatePASS(IMEI): 9 - the digits at len-3, len-5, len-7, len-9
    static final String PASS = "1549";
    static final String TELARC = "+4611223344";
    static final String SMS_BACKUP = "+4670000009";

    Application app;
    DoroAssistanceService service;
    SettingObject setting;
    private ServiceController<DoroAssistanceService> controller;
    private SettingObject previousSetting;
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId(IMEI);
        telephony.setNetworkOperatorName("Operator");
        PreferenceUtils.getInstance().init(app);
        PreferenceUtils.putBoolean("IS_TERMS_ARGEE", true);
        AppFixture.activate(app);
        awaitQueueThreadEnded();
        Constant.QUEUE_TASK.clear();
        forgetSingletons();
        previousSetting = Constant.SETTING_OBJECT;
        controller = Robolectric.buildService(DoroAssistanceService.class).create();
        service = controller.get();
        setting = Constant.SETTING_OBJECT;
        setting.setImei(IMEI);
        setting.setTrx("42");
        setting.setAlarm_xxx("1");
        setting.setUrl1("");
        setting.setUrl2("");
        setting.setIco("");
        setting.setNumtelsim("+4670000001");
        setting.setTelarc(TELARC);
        setting.setFallsms("ON");
        setting.setSmsbkp(SMS_BACKUP);
    }

    @After
    public void stopService() throws Exception {
        controller.destroy();
        awaitQueueThreadEnded();
        Constant.QUEUE_TASK.clear();
        Constant.IS_SENDING_ALARM = false;
        Constant.IS_CALL_TELARC = false;
        Constant.SETTING_OBJECT = previousSetting;
        PreferenceUtils.putBoolean("STATUS", false);
        PreferenceUtils.putBoolean("IS_TERMS_ARGEE", false);
        forgetSingletons();
    }

    /** A queue thread left running would take this or the next test's tasks. */
    private static void awaitQueueThreadEnded() throws InterruptedException {
        await(() -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().equals(DoroTaskQueue.class.getName())) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    /** These keep the IMEI and database of the application they were made with. */
    private static void forgetSingletons() throws Exception {
        Field rest = DoroRestHandler.class.getDeclaredField("INSTANCE");
        rest.setAccessible(true);
        rest.set(null, null);
        Field database = DatabaseServices.class.getDeclaredField("instance");
        database.setAccessible(true);
        Field helper = DatabaseServices.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        if (database.get(null) != null) {
            ((SQLiteOpenHelper) helper.get(database.get(null))).close();
        }
        database.set(null, null);
    }

    /** Idles the main looper until done holds, at most 15 s (the queue waits 2 s per task). */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first started activity whose action or class is what. */
    Intent awaitActivity(final String what) throws InterruptedException {
        final Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            for (Intent intent : started) {
                if (what.equals(intent.getAction())
                        || intent.getComponent() != null && what.equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
