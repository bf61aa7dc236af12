/*
 * Turns an assistance-key broadcast into an alarm on the main screen. It first returns early
 * during a call, in call-fallback mode, or while an alarm is being shown or sent. It then closes
 * any open RUOK screens. With the ASSISTANCE_TRIGGERED action and STATUS set, it unlocks the phone
 * and marks Bluetooth device types. It then either starts DoroAssistanceAppActivity after a 2 s
 * delay or calls triggerAssistanceKey on the instance already in front. All decisions rest on
 * shared state: Constant static flags, PreferenceUtils keys and the Constant.LIST_ACTIVITIES
 * stack.
 */
package doro.assistance.app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import doro.assistance.app.R;
import doro.assistance.app.activities.ConfirmRuokActivity;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.activities.RuokActivity;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;

public class AssistanceKeyReceiver extends BroadcastReceiver {

    /**
     * Both are replaced on every broadcast that gets past the early checks; Handler() binds to the
     * looper of the thread that calls onReceive.
     */
    Runnable runnable;
    Handler handler;

    @Override
    public void onReceive(final Context context, Intent intent) {

        LogUtils.e(this.getClass().getSimpleName(), "onAssistantKeyReceiver");
        if (intent == null)
            return;

        // When a call is in progress, this broadcast should not be handled
        if(Constant.IS_CALLING){
            return;
        }
        // Only when the service and the main activity both exist and the service reports call
        // fallback does a notice screen appear instead of an alarm.
        if(DoroAssistanceService.getInstance() != null && DoroAssistanceAppActivity.getInstance() != null && DoroAssistanceService.getInstance().isCallFallback){
            CommonUtils.startNotifyNotSIMActivity(context ,context.getString(R.string.alarm_in_call_fallback_mode));
            return;
        }

        // Initialises PreferenceUtils with this context before any of the static reads below.
        PreferenceUtils.getInstance().init(context);

        LogUtils.e(this.getClass().getSimpleName(), "IS_DISPLAY_MESSAGE_OPEN "+ PreferenceUtils.getBoolean("IS_DISPLAY_MESSAGE_OPEN", false)
                 + " IS_ASSISTANCE_ALERT_RUNNING " + PreferenceUtils.getBoolean("IS_ASSISTANCE_ALERT_RUNNING", false)
                + " IS_SENDING_ALARM "+Constant.IS_SENDING_ALARM);

        // Disable Assistance key when the alarm is dispatching
        if(PreferenceUtils.getBoolean("IS_DISPLAY_MESSAGE_OPEN", false)
                || PreferenceUtils.getBoolean("IS_ASSISTANCE_ALERT_RUNNING", false)
                || Constant.IS_SENDING_ALARM){
            return;
        }

        // An open RUOK or confirm-RUOK screen is closed by the key press. Each matching activity
        // in LIST_ACTIVITIES is finished, the unlock is removed, and the service's
        // ruokNegativeTrigger and stopRuokCountdown are called. Both flags are cleared even when
        // no service instance exists.
        if(PreferenceUtils.getBoolean("IS_RUOK_OPEN", false)
                || PreferenceUtils.getBoolean("IS_CONFIRM_RUOK_OPEN", false)){
            if(DoroAssistanceService.getInstance() != null) {
                for (Activity activity : Constant.LIST_ACTIVITIES) {
                    if (activity instanceof RuokActivity || activity instanceof ConfirmRuokActivity) {
                        // finishAndRemoveTask exists from API 21 (Lollipop) onward; older releases
                        // fall back to finish.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.finishAndRemoveTask();
                        } else {
                            activity.finish();
                        }
                        CommonUtils.removeUnlockPhone(DoroAssistanceService.getInstance());
                        DoroAssistanceService.getInstance().ruokNegativeTrigger();
                        DoroAssistanceService.getInstance().stopRuokCountdown();
                    }
                }
            }
            PreferenceUtils.putBoolean("IS_RUOK_OPEN", false);
            PreferenceUtils.putBoolean("IS_CONFIRM_RUOK_OPEN", false);
        }

        // Set before the action and STATUS check, so it is recorded even for broadcasts that go on
        // to raise nothing.
        PreferenceUtils.putBoolean("IS_TRIGGER_FROM_BACK_KEY", true);
        // The alarm code defaults to 1100 when the sender supplies none.
        final int alarmCode = intent.getIntExtra("alarmCode", 1100);

        final String deviceType = intent.getStringExtra("deviceType");
        handler = new Handler();

        boolean status = PreferenceUtils.getBoolean("STATUS", false);

        // Only the ASSISTANCE_TRIGGERED action with STATUS true raises an alarm; any other
        // broadcast ends after the flag and RUOK handling above.
        if ("com.doro.ASSISTANCE_TRIGGERED".equals(intent.getAction()) && status) {
            // Unlock phone on assistance key trigger

            CommonUtils.unlockPhone(context);

            boolean isBtDevice = false;
            // Device types 10, 13, 16 and 20 set isBtDevice. For example, "13" gives true, while
            // "11" or a missing type gives false.
            if(deviceType != null
                    && (deviceType.equals("10") || deviceType.equals("13") || deviceType.equals("16") || deviceType.equals("20"))) {
                isBtDevice = true;
            }

            boolean btLowBattery = intent.getBooleanExtra("bt_low_battery", false);

            // The low-battery alarm is sent on its own and does not stop the assistance alarm that
            // follows.
            if(btLowBattery && DoroAssistanceService.getInstance()!=null){
                DoroAssistanceService.getInstance().sendBluetoothDeviceLowBatteryAlarm();
            }
            final boolean finalBtDevice = isBtDevice;
            // Starts the main activity with NEW_TASK, which a non-activity context requires, and
            // CLEAR_TOP. It passes the Bluetooth flag and the alarm code as a string, e.g. 1100
            // becomes "1100".
            runnable= new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(context, DoroAssistanceAppActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("doro.ASSISTANCE_KEY_ACTION");
                    intent.putExtra("IS_BT_DEVICE", finalBtDevice);
                    intent.putExtra("BT_DEVICE_ALARM", String.valueOf(alarmCode));
                    context.startActivity(intent);
                }
            };
            LogUtils.e("AssistanceKeyReceiver",  "Is BtDevice: "+ isBtDevice + ", Alarm code"+alarmCode);
            // If the first tracked activity is not a DoroAssistanceAppActivity, the launch runs
            // after 2000 ms. If it is one but the app is in the background, that instance is
            // finished first and relaunched after the same delay. Only an instance in the
            // foreground is triggered directly.
            if (!(Constant.LIST_ACTIVITIES != null && Constant.LIST_ACTIVITIES.size() > 0 && Constant.LIST_ACTIVITIES.get(0) != null && Constant.LIST_ACTIVITIES.get(0) instanceof DoroAssistanceAppActivity)) {
                handler.postDelayed(runnable, 2000);
            } else {
                if(CommonUtils.isApplicationBroughtToBackground(context)) {
                    Constant.LIST_ACTIVITIES.get(0).finish();
                    handler.postDelayed(runnable, 2000);
                }
                else {
                    ((DoroAssistanceAppActivity)Constant.LIST_ACTIVITIES.get(0)).triggerAssistanceKey(finalBtDevice, String.valueOf(alarmCode));
                }
            }
        }
    }
}
