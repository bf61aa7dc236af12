/*
 * Exercises the "are you OK?" check, from the service's RUOK command through RuokActivity and
 * ConfirmRuokActivity. The activated launcher is opened before each test, and the service
 * singleton is kept for direct calls. Activities the service starts are taken from the
 * started-activity queue and built with Robolectric. Virtual time is then advanced past the 20 s
 * answer countdown, after which the service brings the launcher back with an alert whose trigger
 * source decides the code GpsService is started with.
 */
package doro.assistance.app.activities;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import doro.assistance.app.AppFixture;
import doro.assistance.app.R;
import doro.assistance.app.fragments.AssistanceAlertFragment;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.services.location.GpsService;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static doro.assistance.app.AppFixture.advance;
import static doro.assistance.app.AppFixture.idle;
import static doro.assistance.app.AppFixture.nextStartedActivity;
import static doro.assistance.app.AppFixture.nextStartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Are you OK?": the answers, the service's ruokcan countdown (307 / 308), the assistance key
 * during the check, and the scheduled start.
 */
@RunWith(RobolectricTestRunner.class)
public class RuokActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The launcher stays open for the whole test, so the service's alert intent can be handed to
     * it with newIntent.
     */
    private ActivityController<DoroAssistanceAppActivity> launcher;
    /**
     * Read only after openActivatedHome, the launch that starts the service in these tests.
     */
    private DoroAssistanceService service;

    @Before
    public void setUp() throws Exception {
        launcher = AppFixture.openActivatedHome();
        service = DoroAssistanceService.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        AppFixture.reset();
    }

    /** An RUOK command as DoroHub hands it to the service, then the screen it starts. */
    private RuokActivity openCheck() {
        // The service answers the command by starting RuokActivity; that intent is taken from the
        // queue and passed to buildActivity, so the screen is created with the same action and
        // extras.
        service.onRUOKCommand();
        RuokActivity ruok = Robolectric.buildActivity(RuokActivity.class, nextStartedActivity(RuokActivity.class.getName())).setup().get();
        assertTrue(PreferenceUtils.getBoolean("IS_RUOK_OPEN", false));
        assertTrue(Constant.LIST_ACTIVITIES.contains(ruok));
        return ruok;
    }

    private ConfirmRuokActivity answerOk(RuokActivity ruok) {
        ruok.findViewById(R.id.btn_ruok_ok).performClick();
        assertTrue(ruok.isFinishing());
        assertFalse(PreferenceUtils.getBoolean("IS_RUOK_OPEN", false));
        // rukotxt is set before the confirm screen is built, because the text shown is the one
        // present when that screen is created.
        Constant.SETTING_OBJECT.setRukotxt("Really OK?");
        ConfirmRuokActivity confirm = Robolectric.buildActivity(ConfirmRuokActivity.class,
                nextStartedActivity(ConfirmRuokActivity.class.getName())).setup().get();
        assertTrue(PreferenceUtils.getBoolean("IS_CONFIRM_RUOK_OPEN", false));
        assertEquals("Really OK?", ((TextView) confirm.findViewById(R.id.txt_ruok_message)).getText().toString());
        return confirm;
    }

    /** The alert the service raised, shown by the launcher until its countdown sends the alarm. */
    private String alarmAfterAlert(int source) {
        // The alert arrives as a start of the launcher with ACTION_ASSISTANCE_ALERT, and the
        // trigger source recorded with it tells which check lapsed: 5 for no answer, 6 for no
        // confirmation.
        Intent alert = nextStartedActivity(DoroAssistanceAppActivity.class.getName());
        assertEquals(DoroAssistanceAppActivity.ACTION_ASSISTANCE_ALERT, alert.getAction());
        assertEquals(source, Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE);
        // newIntent hands the alert to the running launcher, which swaps home for the alert
        // fragment; 11 s of virtual time then ends that countdown and starts GpsService.
        launcher.newIntent(alert);
        idle();
        assertTrue(launcher.get().getFragmentManager().findFragmentById(R.id.frame_container) instanceof AssistanceAlertFragment);
        advance(Duration.ofSeconds(11));
        return nextStartedService(GpsService.class).getStringExtra("doro.KEY_LOCATION_ALARM_CODE");
    }

    @Test
    public void okAndConfirmEndTheCheckWithNothingSent() {
        ConfirmRuokActivity confirm = answerOk(openCheck());
        confirm.findViewById(R.id.btn_ruok_ok).performClick();
        assertTrue(confirm.isFinishing());
        assertFalse(PreferenceUtils.getBoolean("IS_CONFIRM_RUOK_OPEN", false));
        // A full minute with no alert and no location start shows that answering both screens
        // leaves no countdown running.
        advance(Duration.ofMinutes(1));
        assertNull(nextStartedActivity(DoroAssistanceAppActivity.class.getName()));
        assertNull(nextStartedService(GpsService.class));
    }

    @Test
    public void unansweredCheckSends307() {
        RuokActivity ruok = openCheck();
        advance(Duration.ofSeconds(19)); // ruokcan 20 s
        // At 19 s nothing is raised yet; one more second reaches the 20 s limit, at which the
        // screen closes itself.
        assertNull(nextStartedActivity(DoroAssistanceAppActivity.class.getName()));
        advance(Duration.ofSeconds(1));
        assertTrue(ruok.isFinishing());
        assertFalse(PreferenceUtils.getBoolean("IS_RUOK_OPEN", false));
        assertEquals("11070400000000", alarmAfterAlert(5));
    }

    @Test
    public void unconfirmedCheckSends308() {
        ConfirmRuokActivity confirm = answerOk(openCheck());
        // The confirm screen has its own 20 s countdown, and letting it lapse sends a different
        // code than an unanswered check.
        advance(Duration.ofSeconds(20));
        assertTrue(confirm.isFinishing());
        assertFalse(PreferenceUtils.getBoolean("IS_CONFIRM_RUOK_OPEN", false));
        assertEquals("11260400000000", alarmAfterAlert(6));
    }

    @Test
    public void assistanceKeyDuringCheckSendsTheNegativeAnswer() {
        RuokActivity ruok = openCheck();
        // This broadcast carries no extras; while a check is open the key counts as the negative
        // answer.
        app.sendBroadcast(new Intent("com.doro.ASSISTANCE_TRIGGERED"));
        idle();
        assertTrue(ruok.isFinishing());
        assertFalse(PreferenceUtils.getBoolean("IS_RUOK_OPEN", false));
        // The negative answer's code is started at once, with no alert countdown first, and it
        // equals the code of an unconfirmed check.
        assertEquals("11260400000000", nextStartedService(GpsService.class).getStringExtra("doro.KEY_LOCATION_ALARM_CODE"));
        // The key's own alert (source 1, 6 s) follows; the answer countdown was stopped, so no 307.
        assertTrue(launcher.get().getFragmentManager().findFragmentById(R.id.frame_container) instanceof AssistanceAlertFragment);
        advance(Duration.ofMinutes(1));
        assertEquals("11000400000000", nextStartedService(GpsService.class).getStringExtra("doro.KEY_LOCATION_ALARM_CODE"));
        assertNull(nextStartedService(GpsService.class));
        assertNull(nextStartedActivity(DoroAssistanceAppActivity.class.getName()));
    }

    @Test
    public void scheduleOpensTheCheckAtRuoktimEveryRuokperDays() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Dividing by 1000 and multiplying back drops the milliseconds, because ruoktim holds
        // whole seconds; a clock at 10:30:00.750 gives first = 09:30:00.000.
        long first = (System.currentTimeMillis() / 1000 - 3600) * 1000; // an hour ago
        Constant.SETTING_OBJECT.setRuoksta("ON");
        Constant.SETTING_OBJECT.setRuoktim(format.format(new Date(first)));
        Constant.SETTING_OBJECT.setRuokper("1");
        service.onUpdateSetting(Constant.SETTING_OBJECT); // as new settings from the centre arrive

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm check = ruokAlarm(alarms);
        // The first run lies an hour in the past, so the alarm is set one ruokper (1 day) after
        // it: 09:30:00 the next day in the example, within 1 s.
        assertEquals(first + TimeUnit.DAYS.toMillis(1), check.triggerAtTime, 1000);
        alarms.fireAlarm(check);
        idle();
        Intent ruok = nextStartedActivity(RuokActivity.class.getName());
        assertEquals("doro.RUOK_ACTION", ruok.getAction());
        assertTrue(ruok.hasExtra("RUOK"));
        assertTrue(PreferenceUtils.getBoolean("IS_RUOK_OPEN", false));
        // After firing, an RUOK alarm is scheduled again, so the check repeats each period.
        assertNotNull(ruokAlarm(alarms));

        Constant.SETTING_OBJECT.setRuoksta("OFF");
        service.onUpdateSetting(Constant.SETTING_OBJECT);
        assertNull(ruokAlarm(alarms));
    }

    private static ShadowAlarmManager.ScheduledAlarm ruokAlarm(ShadowAlarmManager alarms) {
        // Alarms are told apart by the RUOK_EXTRA extra in the intent saved in each PendingIntent;
        // the first match is returned, or null if none has it.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("RUOK_EXTRA")) {
                return alarm;
            }
        }
        return null;
    }
}
