/*
 * Runs the safety timer through the launcher's fragments and DoroAssistanceService. startTimer
 * opens the activated home, sets smode and url1 on the shared settings, steps the 15 min preset
 * down and starts the count. The tests then advance virtual time and read the on-screen minutes
 * and seconds together with the service's safetyTimerCounting flag. The expiry test opens a
 * DsipAlarmCentre in try-with-resources; it receives the located alarm and answers with an ACK
 * that opens the "are you OK?" check.
 */
package doro.assistance.app.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import doro.assistance.app.AppFixture;
import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.activities.RuokActivity;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.services.location.GpsService;
import doro.assistance.app.utils.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.DsipAlarmCentre;

import static doro.assistance.app.AppFixture.advance;
import static doro.assistance.app.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Safety timer: Home → timer screen → Start → the service counts down on the count down screen;
 * Stop goes home, expiry raises the alert (source 4) that ends in alarm 303 at the alarm centre.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetyTimerFragmentTest {

    /**
     * Set by startTimer or by the test itself; screen and text read from it.
     */
    private ActivityController<DoroAssistanceAppActivity> activity;
    private DoroAssistanceService service;

    @After
    public void tearDown() throws Exception {
        AppFixture.reset();
    }

    /**
     * Home with the service running (smode 1: no start event), then Start with the 15 min preset
     * taken down by the given minutes (not below 1).
     */
    private void startTimer(String url1, int minutesLess) throws Exception {
        activity = AppFixture.openActivatedHome();
        service = DoroAssistanceService.getInstance();
        Constant.SETTING_OBJECT.setSmode("1");
        // url1 is where the service sends alarms; the expiry test points it at the centre's
        // address.
        Constant.SETTING_OBJECT.setUrl1(url1);
        activity.get().findViewById(R.id.home_screen_btn_safety_timer).performClick();
        idle();
        // Each press takes one minute off the preset; after 15 presses the value stops at 1 min,
        // which the expiry test relies on.
        for (int i = 0; i < minutesLess; i++) {
            activity.get().findViewById(R.id.img_decrease_timer).performClick();
        }
        activity.get().findViewById(R.id.btn_safety_timer_start).performClick();
        idle();
        assertEquals(SafetyCountDownFragment.class, screen().getClass());
        assertTrue(service.safetyTimerCounting);
    }

    @Test
    public void countdownTicksOnScreenAndInNotificationUntilStopped() throws Exception {
        startTimer("127.0.0.1:1", 0);
        // Three seconds after starting at 15:00 the display reads 14:57, and the notification's
        // text ends with the same value.
        advance(Duration.ofSeconds(3));
        assertEquals("14", text(R.id.txt_safety_count_down_minute));
        assertEquals("57", text(R.id.txt_safety_count_down_second));
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getContentText().toString().endsWith("14:57"));

        activity.get().findViewById(R.id.btn_safety_count_down_stop).performClick();
        idle();
        assertEquals(HomeScreenFragment.class, screen().getClass());
        assertFalse(service.safetyTimerCounting);
        // Sixteen minutes, more than the whole preset, pass without an alert, so Stop ended the
        // countdown in the service as well.
        advance(Duration.ofMinutes(16));
        assertNull(AppFixture.nextStartedActivity(DoroAssistanceAppActivity.class.getName()));
    }

    @Test
    public void expiryRaisesAlertThatSends303ToTheAlarmCentre() throws Exception {
        try (DsipAlarmCentre centre = new DsipAlarmCentre()) {
            centre.answerWith("k", "0"); // the centre's ACK asks "are you OK?"
            startTimer(centre.address(), 15);
            advance(Duration.ofSeconds(1)); // 15 steps down stop at 1 min
            assertEquals("00", text(R.id.txt_safety_count_down_minute));
            assertEquals("59", text(R.id.txt_safety_count_down_second));
            advance(Duration.ofSeconds(65)); // (each tick also moves Robolectric's clock a little)
            // The 1 s and 65 s together exceed the 60 s left and allow for clock drift, so by now
            // the service has stopped counting.
            assertFalse(service.safetyTimerCounting);

            // The service brings the launcher up with the alert (source 4, ambcan 60 s).
            Intent alert = AppFixture.nextStartedActivity(DoroAssistanceAppActivity.class.getName());
            assertEquals(DoroAssistanceAppActivity.ACTION_ASSISTANCE_ALERT, alert.getAction());
            assertEquals(4, Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE);
            // newIntent delivers the alert to the launcher that is already open, which swaps home
            // for the alert fragment.
            activity.newIntent(alert);
            idle();
            assertEquals(AssistanceAlertFragment.class, screen().getClass());
            // 61 s outlasts the 60 s ambcan countdown; when it ends the launcher returns home and
            // the alarm goes out.
            advance(Duration.ofSeconds(61));
            assertEquals(HomeScreenFragment.class, screen().getClass());

            // 303 → located alarm 1105 → GpsService → doro.LOCATION_UPDATE_ACTION → DSIP.
            Intent gps = AppFixture.nextStartedService(GpsService.class);
            assertEquals("11050400000000", gps.getStringExtra("doro.KEY_LOCATION_ALARM_CODE"));
            // Robolectric records started services without running them, so GpsService is built
            // from the captured intent and given the start command that sends the location update.
            Robolectric.buildService(GpsService.class, gps).create().startCommand(0, 1);
            // The centre's record is polled until it is non-empty; only then is the first message
            // checked for the alarm code.
            AppFixture.await("alarm at the centre", () -> !centre.received().isEmpty());
            assertTrue(centre.received().get(0), centre.received().get(0).contains("11050400000000"));

            // ACK k opens the check.
            assertNotNull(AppFixture.awaitStartedActivity(RuokActivity.class.getName()));
        }
    }

    @Test
    public void startWithoutTheServiceOpensTheCountDownScreen() throws Exception {
        activity = AppFixture.openActivatedHome();
        // With the service stopped first, the test shows that Start opens the count down screen
        // without the service running.
        AppFixture.stopService();
        activity.get().findViewById(R.id.home_screen_btn_safety_timer).performClick();
        idle();
        activity.get().findViewById(R.id.btn_safety_timer_start).performClick();
        idle();
        assertEquals(SafetyCountDownFragment.class, screen().getClass());
    }

    private BaseFragment screen() {
        return (BaseFragment) activity.get().getFragmentManager().findFragmentById(R.id.frame_container);
    }

    private String text(int id) {
        return ((TextView) activity.get().findViewById(id)).getText().toString();
    }
}
