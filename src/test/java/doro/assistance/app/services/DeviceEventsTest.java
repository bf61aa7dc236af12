/*
 * Drives the alarm service through system broadcasts and alarm-manager timers under Robolectric,
 * then checks what reaches the local DSIP alarm centre, the task queue, preferences, started
 * activities and the settings database. Before each test, setUp stores a settings row that points
 * both alarm addresses at the centre and activates the app; each test then starts the service, and
 * tearDown resets the fixture's shared state and closes the centre. Most tests follow one order:
 * change a shadow or a Constant field, deliver an intent or fire a scheduled alarm, then idle the
 * main looper or await a background result before asserting.
 */
package doro.assistance.app.services;

import static doro.assistance.app.AppFixture.advance;
import static doro.assistance.app.AppFixture.await;
import static doro.assistance.app.AppFixture.idle;
import static doro.assistance.app.AppFixture.nextStartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import doro.assistance.app.AppFixture;
import doro.assistance.app.R;
import doro.assistance.app.activities.DisplayMessageActivity;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.fragments.PopupScreenFragment;
import doro.assistance.app.services.location.GpsService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;
import doro.assistance.core.objects.dao.SettingObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.DsipAlarmCentre;

/**
 * Device events as the system delivers them: position reports, location switched off, battery
 * and power, the pre-configuration file.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {

    /**
     * Payloads the centre must receive between <&01> and <\&01>: EOL for the low-battery power
     * loss and SWITCH_OFF for a shutdown. They are compared as whole substrings, so they must
     * match the service's codes exactly.
     */
    private static final String EOL = "11120400000000";
    private static final String SWITCH_OFF = "11110400000000";

    /**
     * Both are fresh for each test: the application comes from Robolectric, and the centre is
     * created in setUp and closed in tearDown.
     */
    private Application app;
    private DsipAlarmCentre centre;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The centre's address goes into both url1 and url2 below, so a fallback to the second
        // address reaches the same receiver.
        centre = new DsipAlarmCentre();
        SettingObject setting = new SettingObject();
        setting.setId(1);
        setting.setImei(AppFixture.IMEI);
        setting.setSmode("1");
        setting.setAlarm_xxx("1");
        setting.setTelarc("+4611223344");
        setting.setUrl1(centre.address());
        setting.setUrl2(centre.address());
        // batal is OFF in the stored row; lowBatteryShowsTheWarningText switches it on in the
        // loaded Constant.SETTING_OBJECT after start-up, not here.
        setting.setBatal("OFF");
        setting.setBatout("ON");
        // Positions every 5 min, reported every minute, in a window that has not begun yet.
        setting.setGpsrep("5");
        setting.setReport("1");
        // The window is computed in GMT from the current time: at 10:15 GMT, utcs is "1215" and
        // utce is "1315".
        setting.setUtcs(hhmm(2));
        setting.setUtce(hhmm(3));
        // This is row id 1, the row the started service loads into Constant.SETTING_OBJECT, as
        // DoroAssistanceServiceTest checks.
        DatabaseServices.getInstance(app).insertDatabase(setting);
        PreferenceUtils.putBoolean("IS_TERMS_ARGEE", true);
        AppFixture.activate(app);
    }

    @After
    public void tearDown() throws Exception {
        AppFixture.reset();
        centre.close();
    }

    /**
     * Sends the intent, then runs the main looper so every registered receiver has handled it
     * before the caller asserts.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * With EXTRA_SCALE at 100, EXTRA_LEVEL is the percentage itself, so 14 means 14 %. A plugged
     * value of 0 means running on battery; otherwise it is a BatteryManager.BATTERY_PLUGGED_*
     * value.
     */
    private void battery(int percent, int plugged) {
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** Messages the alarm centre has read, waiting until there is one. */
    private List<String> received() throws Exception {
        // Returns the centre's list as soon as it is non-empty, so a caller asserting a size of
        // one checks it at that moment.
        await("message at the alarm centre", () -> !centre.received().isEmpty());
        return centre.received();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent's saved intent carries the named
     * extra, or null if none does; the extra tells the sampling, report and heartbeat timers
     * apart.
     */
    private ShadowAlarmManager.ScheduledAlarm timer(String extra) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra(extra)) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Formats now plus offsetHours as four GMT digits: an offset of -1 at 10:15 GMT gives "0915".
     * The date is dropped, so an offset that crosses midnight wraps to the other end of the day.
     */
    private static String hhmm(long offsetHours) {
        SimpleDateFormat format = new SimpleDateFormat("HHmm");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + offsetHours * 3600000L));
    }

    @Test
    public void positionReportCarriesStoredFixesInsideTheWindowOnly() throws Exception {
        // Starting the service schedules the sampling timer that the next line looks up and fires.
        AppFixture.startService();
        // Outside utcs..utce the sampling timer takes no position.
        alarms().fireAlarm(timer("GPS_SAMPLING_EXTRA"));
        idle();
        assertNull(nextStartedService(GpsService.class));

        // Moves the window to run from one hour ago to two hours ahead in the loaded settings
        // object, so the next firing falls inside it.
        Constant.SETTING_OBJECT.setUtcs(hhmm(-1));
        Constant.SETTING_OBJECT.setUtce(hhmm(2));
        // Permission, the location switch and the GPS provider are all set before the timer fires,
        // so the sampling path runs with location available.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The report carries the serving cell (CommonUtils.getCellInfomation).
        GsmCellLocation cell = new GsmCellLocation();
        // The cell gets LAC 0x1234 (4660) and CID 0x5678 (22136).
        cell.setLacAndCid(0x1234, 0x5678);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        alarms().fireAlarm(timer("GPS_SAMPLING_EXTRA"));
        idle();
        Intent sampling = nextStartedService(GpsService.class);
        assertNotNull(sampling);
        // Periodic sampling carries no alarm code extra, unlike the alarm path in RestAlarmTest.
        assertFalse(sampling.hasExtra("doro.KEY_LOCATION_ALARM_CODE"));
        // Robolectric only records the start intent, so the service is built and started by hand
        // from it.
        Robolectric.buildService(GpsService.class, sampling).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.329324);
        fix.setLongitude(18.068581);
        // The fix is delivered while the service listens; its coordinates must reappear verbatim
        // in the report.
        shadowOf(locationManager).simulateLocation(fix);
        idle();

        // The 20 s sampling ends on GpsService's own thread, which stores the fix and arms the report.
        advance(Duration.ofSeconds(21));
        // This is a real-time wait of up to 5000 ms, because idling the main looper does not run
        // GpsService's own thread.
        await("report timer", 5000, () -> timer("GPS_REPORT_EXTRA") != null);
        alarms().fireAlarm(timer("GPS_REPORT_EXTRA"));
        idle();

        List<String> messages = received();
        assertEquals(1, messages.size());
        // Checks the report code, then the fix's latitude and longitude with the same six decimals
        // they were set with.
        assertTrue(messages.get(0), messages.get(0).contains("<&01>11080400000000<\\&01><Geo><Lat>59.329324<\\Lat><Lon>18.068581<\\Lon>"));
        // The default of true makes this fail if the flag was never written, so it must have been
        // cleared once the report went out.
        assertFalse(PreferenceUtils.getBoolean("sending_location_report", true));
    }

    @Test
    public void locationSwitchedOffShowsTheGpsPopup() {
        PreferenceUtils.putBoolean("ask_again", true);
        AppFixture.startService();
        // The activity is set up before the broadcast so its listPopupFragment is there to receive
        // the popup.
        DoroAssistanceAppActivity activity = Robolectric.buildActivity(DoroAssistanceAppActivity.class).setup().get();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);

        broadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));

        // Expects exactly one popup, of type 2, whose text is the GPS warning formatted with the
        // expanded app name.
        assertEquals(1, activity.listPopupFragment.size());
        PopupScreenFragment popup = activity.listPopupFragment.get(0);
        assertEquals(2, popup.getType());
        assertEquals(activity.getString(R.string.popup_gps_warning, activity.getString(R.string.app_name_expanded)),
                ((TextView) popup.getDialog().findViewById(R.id.text_view_popup)).getText().toString());
    }

    @Test
    public void powerLostBelowSixPercentSendsEndOfLifeAndNoSwitchOff() throws Exception {
        AppFixture.startService();
        // 5 % on battery, below six percent, so the power-lost broadcast that follows sends the
        // end-of-life alarm.
        battery(5, 0);
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(Constant.BATTERY.SENT_BATTERY_EOL);
        assertEquals(1, received().size());
        assertTrue(centre.received().get(0), centre.received().get(0).contains("<&01>" + EOL + "<\\&01>"));

        broadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // The shutdown left nothing waiting in the queue.
        assertTrue(Constant.QUEUE_TASK.isEmpty());
        // After a short pause, the current task is still the end-of-life alarm, showing that
        // shutdown neither queued nor started a switch-off alarm.
        Thread.sleep(300);
        assertEquals(EOL, DoroTaskQueue.currentItem.alarmMessage.getAlarms().get(0).getAlarmMessage());
    }

    @Test
    public void shutdownSendsSwitchOffAlarm() throws Exception {
        AppFixture.startService();
        // At 50 % the end-of-life flag stays false, so the shutdown below sends the switch-off
        // code instead.
        battery(50, 0);
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(Constant.BATTERY.SENT_BATTERY_EOL);

        broadcast(new Intent(Intent.ACTION_SHUTDOWN));
        List<String> messages = received();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("<&01>" + SWITCH_OFF + "<\\&01>"));
    }

    @Test
    public void lowBatteryShowsTheWarningText() {
        AppFixture.startService();
        // Changed in the loaded object after start-up; the battery broadcast below reads these
        // values.
        Constant.SETTING_OBJECT.setBatal("ON");
        Constant.SETTING_OBJECT.setBatbas("15");
        Constant.SETTING_OBJECT.setBattxt("Charge the phone");

        // 14 is below batbas 15, so the warning screen is started.
        battery(14, 0);

        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayMessageActivity.class.getName(), warning.getComponent().getClassName());
        // Built from the recorded intent so its setup reads the message extra into the text view.
        DisplayMessageActivity activity = Robolectric.buildActivity(DisplayMessageActivity.class, warning).setup().get();
        assertEquals("Charge the phone", ((TextView) activity.findViewById(R.id.txt_display_message)).getText().toString());
    }

    @Test
    public void preConfigurationFileIsExportedWhenUsbIsPluggedAndAppliedWhenUnplugged() throws Exception {
        // Cleared after setUp's activation; applying the file's activate=YES must set it again.
        PreferenceUtils.putBoolean("STATUS", false);
        AppFixture.startService();
        // USB power at 80 % exports the current settings to the file read next.
        battery(80, BatteryManager.BATTERY_PLUGGED_USB);
        File file = new File(Environment.getExternalStorageDirectory(), "Doro/@Telecare/Settings/SettingFile.ini");
        String exported = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        // Exported lines end in CRLF.
        assertTrue(exported, exported.contains("imei=356938035643809\r\n"));

        FileOutputStream out = new FileOutputStream(file);
        // The new contents have a leading BOM, CRLF endings, spaces around one '=' and an '='
        // inside the url2 value; the assertions show "batout = OFF" is stored as OFF and url2
        // keeps "id=7".
        out.write("\uFEFFactivate=YES\r\ntelarc=+4699887766\r\nhbi=600\r\nbatout = OFF\r\nurl2=https://alarm.example/in?id=7\r\n".getBytes("UTF-8"));
        out.close();
        // Unplugging is what reads the file back into the settings row.
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));

        assertTrue(PreferenceUtils.getBoolean("STATUS", false));
        SettingObject stored = DatabaseServices.getInstance(app).getSetting(1);
        assertEquals("+4699887766", stored.getTelarc());
        assertEquals("600", stored.getHbi());
        assertEquals("OFF", stored.getBatout());
        assertEquals("https://alarm.example/in?id=7", stored.getUrl2());
        // After the file is applied, a heartbeat timer is scheduled, with hbi now 600 in the
        // stored row.
        assertNotNull(timer("HEARTBEAT_EXTRA"));
    }
}
