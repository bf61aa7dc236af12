package doro.assistance.app.services;

import static doro.assistance.app.AppFixture.advance;
import static doro.assistance.app.AppFixture.await;
import static doro.assistance.app.AppFixture.idle;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import doro.assistance.app.AppFixture;
import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.services.location.GpsService;
import doro.assistance.app.utils.Constant;
import doro.assistance.core.objects.dao.SettingObject;

import java.time.Duration;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.DsipAlarmCentre;

/**
 * Rule for the alarm tests: the app activated, url1 and url2 at a stand-in DSIP alarm centre (tests
 * may point them elsewhere), the service running (with its task queue) and the main screen on Home.
 */
public class AlarmRig extends ExternalResource {

    public static final String TELARC = "+4611223344";
    public static final String SMSBKP = "+4670000002";

    public final Application app = RuntimeEnvironment.getApplication();
    public DsipAlarmCentre centre;
    public DoroAssistanceService service;
    public SettingObject setting;
    public DoroAssistanceAppActivity activity;

    /** The first-run settings, with the SMS/call fallback on. */
    @Override
    protected void before() throws Exception {
        centre = new DsipAlarmCentre();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId(AppFixture.IMEI);
        telephony.setNetworkOperatorName("Telco");
        // Opening the activated Home screen also starts the service that getInstance returns
        // below.
        activity = AppFixture.openActivatedHome().get();
        service = DoroAssistanceService.getInstance();
        setting = Constant.SETTING_OBJECT;
        setting.setTrx("42");
        setting.setUrl1(centre.address());
        setting.setUrl2(centre.address());
        setting.setIco("");
        setting.setNumtelsim("+4670000001");
        setting.setTelarc(TELARC);
        setting.setSmsbkp(SMSBKP);
        // Without "ON" an alarm the centre does not take would not fall back to the SMS and the
        // call.
        setting.setFallsms("ON");
    }

    @Override
    protected void after() {
        try {
            // The reset runs before the centre closes, while the app may still be talking to it.
            AppFixture.reset();
            centre.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Home's assistance button; the alert counts down (source 0: 10 s) and hands 301 to the service. */
    public void pressHomeAlertAndWait() {
        activity.findViewById(R.id.home_screen_btn_assistance_alert).performClick();
        // 11 s is past the 10 s countdown, so the alarm has been handed on by the time this
        // returns.
        advance(Duration.ofSeconds(11));
    }

    /** Runs the GpsService the service started and gives it a fresh GPS fix. */
    public void deliverFix(double latitude, double longitude) {
        Intent gps = AppFixture.nextStartedService(GpsService.class);
        assertNotNull("GpsService started", gps);
        // The permission and providers are set before GpsService starts; without them it would get
        // no updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(GpsService.class, gps).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        // Wall-clock and elapsed-realtime stamps equal to now make the fix count as fresh.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        idle();
    }

    /** Waits until the centre has received that many messages; returns the last of them. */
    public String awaitReceived(final int count) throws Exception {
        await(count + " message(s) at the alarm centre", () -> centre.received().size() >= count);
        // Index count - 1 is the count-th message, not the newest if more have arrived.
        return centre.received().get(count - 1);
    }

    /** Waits until the task in hand has ended (its callback released the queue). */
    public void awaitTaskReleased() throws Exception {
        // A task still queued would run next and set the flag again, so both conditions must hold.
        await("task released", () -> !Constant.IS_DORO_TASK_RUNNING && Constant.QUEUE_TASK.isEmpty());
    }

    /** The pending timer whose intent holds that extra, e.g. the task time-out "DORO_TASK_EXTRA_VALUE". */
    public static ScheduledAlarm timer(ShadowAlarmManager alarms, String extra) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra(extra)) {
                return alarm;
            }
        }
        // No matching timer fails the test instead of returning null.
        throw new AssertionError("no timer " + extra);
    }

    /** The phone's call state as the system broadcasts it. */
    public void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the receivers of the broadcast before returning.
        idle();
    }
}
