/*
 * Receives system and app broadcasts and routes each one, by its action string, to the running
 * DoroAssistanceService singleton, the first activity in Constant.LIST_ACTIVITIES, or a new
 * activity. Most cases do nothing when DoroAssistanceService.getInstance() is null, so events that
 * arrive while the service is down are dropped. Location broadcasts carry their fix as separate
 * primitive extras, which are rebuilt into a Location before the service is called. An alarm-timer
 * broadcast marked with the wake-up extra instead checks whether the service is alive and restarts
 * it or re-arms its wake-up alarm.
 */
package doro.assistance.app.receivers;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;

/**
 * Broadcast receiver to handle all the {@link Intent} have broadcasted through
 * the system.
 */
public class SystemActionsReceiver extends BroadcastReceiver {

	/**
	 * Implemented method from {@link BroadcastReceiver}.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		
		// TextUtils.isEmpty is true for both null and "", so a broadcast without an action is
		// ignored before the switch, which would throw on a null string.
		if (TextUtils.isEmpty(action)) {
			return;
		}
		
		switch (action) {
		case "doro.LOCATION_UPDATE_ACTION":
			// The fix is forwarded only while the service exists and the smode setting is unset or
			// anything other than "5"; with smode "5" the broadcast is dropped.
			if (DoroAssistanceService.getInstance() != null
					&& (TextUtils.isEmpty(Constant.SETTING_OBJECT.getSmode()) || !Constant.SETTING_OBJECT.getSmode().equals("5"))) {

				// Stays "" when the sender sends no alarm code, so handleLocationUpdated never
				// receives null here.
				String alarmCode = "";
				if (intent.hasExtra("doro.KEY_LOCATION_ALARM_CODE")) {
					alarmCode = intent
							.getStringExtra("doro.KEY_LOCATION_ALARM_CODE");
				}

				// Reassemble location from separating value in Intent
				Location location = new Location("");
				// A new Location has no extras bundle, so one is attached here first; otherwise
				// getExtras().putInt for the satellite count below would fail on null.
				location.setExtras(new Bundle());
				
				// Each field is set only when its extra is present; any missing extra leaves that
				// Location field at its default.
				if (intent.hasExtra("doro.KEY_LOCATION_LAT"))
					location.setLatitude(intent.getDoubleExtra(
							"doro.KEY_LOCATION_LAT", 0));
				if (intent.hasExtra("doro.KEY_LOCATION_LONG"))
					location.setLongitude(intent.getDoubleExtra(
							"doro.KEY_LOCATION_LONG", 0));
				if (intent.hasExtra("doro.KEY_LOCATION_ALT"))
					location.setAltitude(intent.getDoubleExtra(
							"doro.KEY_LOCATION_ALT", 0));
				if (intent.hasExtra("doro.KEY_LOCATION_SPE"))
					location.setSpeed(intent.getFloatExtra(
							"doro.KEY_LOCATION_SPE", 0));
				if (intent.hasExtra("doro.KEY_LOCATION_DIR"))
					location.setBearing(intent.getFloatExtra(
							"doro.KEY_LOCATION_DIR", 0));
				if (intent.hasExtra("doro.KEY_LOCATION_TIME"))
					location.setTime(intent.getLongExtra(
							"doro.KEY_LOCATION_TIME", 0));
				// Location has no field for the satellite count, so it travels in the extras
				// bundle under the same key that the intent uses.
				if(intent.hasExtra("doro.KEY_LOCATION_SATELLITE")) {
					int numberOfSatellite = intent.getIntExtra("doro.KEY_LOCATION_SATELLITE", 0);
					location.getExtras().putInt("doro.KEY_LOCATION_SATELLITE", numberOfSatellite);
				}
				DoroAssistanceService.getInstance().handleLocationUpdated(
						location, alarmCode);
			}
			break;

		case "doro.ALARM_TIMER_ACTION":
			// The wake-up extra takes a separate path and returns early, so such an intent never
			// reaches reschedule or handleAlarmTimerListener.
			if (intent.hasExtra("WAKE_UP_APP_EXTRA")) {
				checkServiceRunning(context);
				return;
			}
			if (DoroAssistanceService.getInstance() != null) {
				// The same intent goes to reschedule first and then to handleAlarmTimerListener.
				DoroAssistanceService.getInstance().reschedule(intent);
				DoroAssistanceService.getInstance().handleAlarmTimerListener(
						intent);
			}
			break;

		case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
			if (DoroAssistanceService.getInstance() != null) {
				DoroAssistanceService.getInstance().handlePhoneStateListener(
						intent);
			}
			break;

		case Intent.ACTION_NEW_OUTGOING_CALL:
			// getStringExtra returns null when the dialled number is absent, and that null is
			// passed through to the service unchanged.
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (DoroAssistanceService.getInstance() != null) {
				DoroAssistanceService.getInstance().setActualOutgoingNumber(
						phoneNumber);
			}
			break;

		case Intent.ACTION_LOCALE_CHANGED:
			if (DoroAssistanceService.getInstance() != null) {
				DoroAssistanceService.getInstance().showServiceNotification();
			}
			break;
			
		case Intent.ACTION_POWER_DISCONNECTED:
			if (DoroAssistanceService.getInstance() != null) {
				// The stored battery percent defaults to 1 when it was never saved, and 1 < 6, so
				// an unset value counts as low. For example, a stored 5 with batout "on" raises
				// BATTERY_EOL, while a stored 6 does not.
				if(PreferenceUtils.getInt("PERCENT_PHONE_BATTERY", 1) < 6 && !TextUtils.isEmpty(Constant.SETTING_OBJECT.getBatout()) && Constant.SETTING_OBJECT.getBatout().equalsIgnoreCase("ON")) {
					DoroAssistanceService.getInstance().handleBatteryEvent(intent, "BATTERY_EOL");
				}
				
				// The flag is cleared before readPreConfig, so a second disconnect does nothing
				// until something sets PLUGGED_USB true again.
				if(Constant.PLUGGED_USB) {
					Constant.PLUGGED_USB = false;
					DoroAssistanceService.getInstance().readPreConfig();
				}
			}
			break;

		case LocationManager.PROVIDERS_CHANGED_ACTION:
			if (DoroAssistanceService.getInstance() != null) {
				DoroAssistanceService.getInstance().handleGpsChanged();
			}
			break;
			
		case Intent.ACTION_AIRPLANE_MODE_CHANGED:
			if (DoroAssistanceService.getInstance() != null) {
				LogUtils.e("AirplaneMode", "Service state changed");
				DoroAssistanceService.getInstance().handleAirPlandeModeChanged();
			}
			break;
			
		case BluetoothAdapter.ACTION_STATE_CHANGED:
			if (DoroAssistanceService.getInstance() != null) {
				LogUtils.e("Bluetooth", "Changed");
				DoroAssistanceService.getInstance().handleBluetoothChanged();
			}
			break;
			
		case "doro.BLUETOOTH_BATTERY_LOW":
			if (DoroAssistanceService.getInstance() != null) {
				// The only action for this broadcast is to re-initialise PreferenceUtils with the
				// receiver's context.
				PreferenceUtils.getInstance().init(context);
			}
			break;
			case "doro.KEY_LOCATION_ALERT" :
				// The GPS alert is shown only when the first tracked activity is a
				// DoroAssistanceAppActivity; instanceof is also false for a null entry.
				if (Constant.LIST_ACTIVITIES != null && Constant.LIST_ACTIVITIES.size() > 0 &&
						Constant.LIST_ACTIVITIES.get(0) != null && Constant.LIST_ACTIVITIES.get(0) instanceof DoroAssistanceAppActivity) {
					((DoroAssistanceAppActivity)Constant.LIST_ACTIVITIES.get(0)).showAlertGps();
				}
				break;
			
			case "com.doro.ASSISTANCE_UPDATE" :
				ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
			    // getMyMemoryState fills in the importance of this app's own process.
			    ActivityManager.getMyMemoryState(myProcess);
			    // The activity is launched only while the app is foreground or visible, so a
			    // background update broadcast does not bring a screen up.
			    if(myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||  myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE){
			    	Intent intentAct = new Intent(context, DoroAssistanceAppActivity.class);
			    	intentAct.setAction("ACTION_CHECK_LOCATION_SETTINGS");
			    	// A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed
			    	// for startActivity to succeed from here.
			    	context.startActivity(intentAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			    }
				break;
		}
	}
	
	/**
	 * Checks whether the assistance service is alive. If the user has agreed to
	 * the terms and the status is on, restarts the service when it is not
	 * running, otherwise sets up the wake-up alarm again.
	 * @param context
	 */
	private void checkServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		LogUtils.e("SystemActionReceiver", "Checking service running");
		boolean isRunning = false;
		// The service is found by comparing class names against every running service; isRunning
		// stays false if there is no match.
		for(ActivityManager.RunningServiceInfo rs : manager.getRunningServices(Integer.MAX_VALUE)) {
			if(DoroAssistanceService.class.getName().equals(rs.service.getClassName())) {
				isRunning = true;
			}
		}
		
		// PreferenceUtils is initialised with this context before its static getBoolean reads.
		PreferenceUtils.getInstance().init(context);

		// Both preferences default to false, so if either was never stored the method does
		// nothing.
		if(PreferenceUtils.getBoolean("IS_TERMS_ARGEE", false) && PreferenceUtils.getBoolean("STATUS",false)) {
			if(!isRunning) {
				LogUtils.e("SystemActionReceiver", "Restarting service");
				PreferenceUtils.getInstance().init(context);
				context.startService(new Intent(context, DoroAssistanceService.class));
			}else {
				// This branch runs only when the service was seen in the running list; it re-arms
				// the wake-up alarm and does not start the service a second time.
				DoroAssistanceService.getInstance().createAlarmToWakeUpService();
			}
		}
	}
}
