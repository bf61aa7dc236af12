/*
 * Drives each way of raising the alarm through the shared AlarmRig: a click on the home screen's
 * alert button or a broadcast of the assistance intent puts the alert fragment in the frame
 * container. The virtual clock is then advanced to find when the countdown starts GpsService and
 * which alarm code that start carries. Helper screen calls idle before it looks up the fragment,
 * and codeAfter reads service starts, so tests call both only after raising the trigger.
 */
package doro.assistance.app.activities;

import static doro.assistance.app.AppFixture.advance;
import static doro.assistance.app.AppFixture.idle;
import static doro.assistance.app.AppFixture.nextStartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;

import doro.assistance.app.R;
import doro.assistance.app.fragments.AssistanceAlertFragment;
import doro.assistance.app.fragments.HomeScreenFragment;
import doro.assistance.app.services.AlarmRig;
import doro.assistance.app.services.DoroAudioService;
import doro.assistance.app.services.DoroVibrationService;
import doro.assistance.app.services.location.GpsService;
import doro.assistance.app.utils.PreferenceUtils;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each way of raising the alarm reaches the alert screen, whose countdown hands the trigger's
 * alarm code to the service (which starts the location fix with it).
 */
@RunWith(RobolectricTestRunner.class)
public class AssistanceTriggerTest {

    /**
     * The rule supplies the running app and launcher activity that every test drives.
     */
    @Rule
    public final AlarmRig rig = new AlarmRig();

    private Fragment screen() {
        // idle runs first, so the lookup sees the fragment placed by the trigger rather than the
        // one shown before it.
        idle();
        return rig.activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Runs the countdown for that long and returns the alarm code the service located. */
    private String codeAfter(Duration countdown) {
        // The first result is discarded, so the code read afterwards belongs to a start seen after
        // the advance; null means the countdown had not yet started the service.
        nextStartedService(GpsService.class);
        advance(countdown);
        Intent gps = nextStartedService(GpsService.class);
        return gps == null ? null : gps.getStringExtra("doro.KEY_LOCATION_ALARM_CODE");
    }

    private void assistanceKey(String deviceType, boolean btLowBattery) {
        // The alarmCode extra is 1100 on every call; deviceType and bt_low_battery choose the
        // path, with null giving the plain hardware key and "10" the Bluetooth pendant.
        rig.app.sendBroadcast(new Intent("com.doro.ASSISTANCE_TRIGGERED")
                .putExtra("alarmCode", 1100)
                .putExtra("deviceType", deviceType)
                .putExtra("bt_low_battery", btLowBattery));
    }

    @Test
    public void homeButtonRaisesAlert() {
        rig.activity.findViewById(R.id.home_screen_btn_assistance_alert).performClick();
        assertTrue(screen() instanceof AssistanceAlertFragment);
        // emcnot VIBRATE/BEEP (first-run setting)
        assertNotNull(nextStartedService(DoroVibrationService.class));
        assertNotNull(nextStartedService(DoroAudioService.class));
        // Nothing at 9 s but a code by 11 s places the home button's countdown between the two.
        assertNull(codeAfter(Duration.ofSeconds(9)));
        assertEquals("11000400000000", codeAfter(Duration.ofSeconds(2)));
    }

    @Test
    public void hardwareKeyRaisesShorterAlert() {
        assistanceKey(null, false);
        assertTrue(screen() instanceof AssistanceAlertFragment);
        // The key's countdown has ended by 6.5 s, so it is shorter than the home button's.
        assertEquals("11000400000000", codeAfter(Duration.ofMillis(6500)));
    }

    @Test
    public void assistanceKeyIsIgnoredWhenNotActivated() {
        PreferenceUtils.putBoolean("STATUS", false);
        assistanceKey(null, false);
        assertTrue(screen() instanceof HomeScreenFragment);
    }

    @Test
    public void bluetoothPendantRaisesItsOwnAlarmAndReportsLowBattery() throws Exception {
        assistanceKey("10", true);
        assertTrue(screen() instanceof AssistanceAlertFragment);
        // The pendant sends nothing by 6.5 s and its own code by 10.5 s; the low-battery report,
        // which carries a different code, is then awaited from the rig before the task is
        // released.
        assertNull(codeAfter(Duration.ofMillis(6500)));
        assertEquals("11200400000000", codeAfter(Duration.ofSeconds(4)));

        String lowBattery = rig.awaitReceived(1);
        assertTrue(lowBattery, lowBattery.contains("<&01>11210400000000<\\&01>"));
        rig.awaitTaskReleased();
    }
}
