/*
 * Static helpers for a phone app that raises assistance alarms. They build AlarmMessage objects
 * from a SettingObject, locations and cell data, and hand them to DoroTaskQueue as DoroTaskItem
 * entries. Each entry targets either a host:port pair or a REST URL, chosen from the settings.
 * Around that path they place calls, send fallback SMS, open the message screens, schedule
 * AlarmManager timers, and hold or release two wake locks kept in static fields. Several helpers
 * read Constant.SETTING_OBJECT, which setDefaultDB loads or creates, and failures go either to the
 * AckCommandListener or into log.txt as generateLogText lines. The rest answer remote read and
 * write queries on named settings and check phone numbers, e-mail, time windows and device state.
 */
package doro.assistance.app.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoWcdma;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.google.android.gms.common.GoogleApiAvailability;

import doro.assistance.app.R;
import doro.assistance.app.activities.DisplayMessageActivity;
import doro.assistance.app.activities.RuokActivity;
import doro.assistance.app.listeners.IDoroRestListener;
import doro.assistance.app.model.DoroTaskItem;
import doro.assistance.app.services.DatabaseServices;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.services.DoroTaskQueue;
import doro.assistance.core.connections.DoroHub;
import doro.assistance.core.events.AckCommandListener;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.Alarm;
import doro.assistance.core.objects.dto.AlarmCell;
import doro.assistance.core.objects.dto.AlarmGeolocation;
import doro.assistance.core.objects.dto.AlarmMessage;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.FactoryJsonObject;
import doro.assistance.core.objects.dto.ListFactoryJsonObject;
import doro.assistance.core.objects.dto.RemoteCommand;
import doro.assistance.core.objects.dto.ScaipAlarmMessage;
import doro.assistance.core.objects.dto.WriteMessage;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no instance state. Once created, the two wake-lock
 * fields are shared by all callers in the process, so the acquire and release helpers always act
 * on the same two lock objects.
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * Screen wake lock, created lazily by unlockPhone or removeUnlockPhone and reused after that.
     * It stays null until one of them runs.
     */
    public static PowerManager.WakeLock wakeLock;

    /**
     * Partial CPU wake lock, created lazily by keepCPUOn or removeKeepCPUOn. When keepCPUOn
     * creates it, reference counting is switched off, so a single release frees it however many
     * times it was acquired.
     */
    public static PowerManager.WakeLock wakeLockKeepCPUOn;

    /**
     * Initialises PreferenceUtils with the given context, then returns the stored on_resume flag.
     * The answer is false when the flag was never written.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        PreferenceUtils.getInstance().init(context);
        return PreferenceUtils.getBoolean("on_resume", false);
    }

    /**
     * Sends a text to receiverPhoneNumber with sent and delivered broadcasts attached, after
     * logging the body and the recipient to log.txt. When message is null, the text is built from
     * alarmMessage after choosing which number goes into its IP forwarding field. The
     * DoroTaskQueue running flag is cleared on the empty-recipient path and on every caught
     * failure. A successful hand-off to SmsManager leaves the flag untouched here.
     */
    public static void sendSMS(Context context, AlarmMessage alarmMessage, String message, String managerTelephone, String fallbackTelephone, String receiverPhoneNumber) {
        // An empty or null recipient ends the task at once, so the queue's running flag is cleared
        // without anything being sent or logged.
        if (TextUtils.isEmpty(receiverPhoneNumber)) {
            DoroTaskQueue.getInstance().setIsRunning(false);
            return;
        }
        // Both PendingIntents use request code 0 but different actions, so they are two distinct
        // broadcasts, one for each outcome.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT_ACTION"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED_ACTION"), 0);
        SmsManager sm = SmsManager.getDefault();
        // The manager number wins over the fallback number. When both are empty, the forwarding
        // field of alarmMessage keeps whatever it held. If message and alarmMessage are both null,
        // message stays null, the log line reads Content: null, and the length check below throws
        // a NullPointerException that the generic catch logs.
        if (message == null && alarmMessage != null) {
            if (!TextUtils.isEmpty(managerTelephone)) {
                alarmMessage.setIpForwarding(managerTelephone);
            } else if (!TextUtils.isEmpty(fallbackTelephone)) {
                alarmMessage.setIpForwarding(fallbackTelephone);
            }

            message = alarmMessage.toSmsMessage();
        }
        try {
            // The body and the recipient are both logged before the send call, so they are in
            // log.txt even when sending fails.
            String content = generateLogText("FALLBACK_SMS", "Content: " + message);
            FileUtils.writeAppend(getLogFilePath(context), content);

            String phoneNumber = generateLogText("FALLBACK_SMS", "Send to: " + receiverPhoneNumber);
            FileUtils.writeAppend(getLogFilePath(context), phoneNumber);

            // Texts longer than 160 characters are split by divideMessage and sent as one
            // multipart message. The sent and delivered lists each hold the single intent built
            // above. A text of exactly 160 characters still takes the single-message path.
            if (message.length() > 160) {
                ArrayList<String> parts = sm.divideMessage(message);
                ArrayList<PendingIntent> sentPIList = new ArrayList<>();
                sentPIList.add(sentPI);
                ArrayList<PendingIntent> deliveredPIList = new ArrayList<>();
                deliveredPIList.add(deliveredPI);
                sm.sendMultipartTextMessage(receiverPhoneNumber, null, parts, sentPIList, deliveredPIList);
            } else {
                sm.sendTextMessage(receiverPhoneNumber, null, message, sentPI, deliveredPI);
            }
        } catch (IllegalArgumentException e) {
            // SmsManager throws IllegalArgumentException for an empty destination or body. It is
            // logged and handled the same way as any other failure.
            String illegalArgumentContent = generateLogText("FALLBACK_SMS", "Failed to Send SMS: " + e.getMessage());
            FileUtils.writeAppend(getLogFilePath(context), illegalArgumentContent);
            DoroTaskQueue.getInstance().setIsRunning(false);

        } catch (Exception e) {
            String errorContent = generateLogText("FALLBACK_SMS", "Failed to Send SMS: " + e.getMessage());
            FileUtils.writeAppend(getLogFilePath(context), errorContent);
            DoroTaskQueue.getInstance().setIsRunning(false);

        }
    }

    /**
     * Delete the SMS messages exchanged with the given number.
     *
     * @param context
     * @param folder  1 = inbox, 2 = sent; any other value is not handled
     * @param number  the number whose messages are deleted
     */
    public static void deleteSMS(Context context, int folder, String number) {
        Uri messageUri = null;
        String[] projection = null;
        String inNumberStr = "";
        try {
            // Only folders 1 and 2 set a URI and a projection. For the other cases projection stays
            // null and the next line throws, which the outer catch logs.
            switch (folder) {
                case 0:
                    break;
                case 1: {
                    messageUri = Telephony.Sms.Inbox.CONTENT_URI;
                    projection = new String[]
                            {
                                    "_id",
                                    "thread_id",
                                    "person",
                                    "date",
                                    "body",
                                    Telephony.TextBasedSmsColumns.ADDRESS
                            };
                    inNumberStr = Telephony.TextBasedSmsColumns.ADDRESS;
                    break;
                }
                case 2: {
                    messageUri = Telephony.Sms.Sent.CONTENT_URI;
                    projection = new String[]
                            {
                                    "_id",
                                    "thread_id",
                                    "person",
                                    "date",
                                    "body",
                                    Telephony.TextBasedSmsColumns.ADDRESS
                            };
                    inNumberStr = Telephony.TextBasedSmsColumns.ADDRESS;
                    break;
                }
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
            }

            LogUtils.e("message", "message uri: " + projection.toString());
            try {
                // The two-second pause blocks the calling thread before the broadcast and the
                // query. An interrupt only cuts the pause short.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtils.e(TAG, "SMS number: " + number);

            // The broadcast goes out before the local deletion, so its receivers get the number
            // even when the query below matches no row.
            broadcastRemoveSms(context, number);

            // The query selects rows whose address column equals number exactly, so the same
            // number written with another prefix or spacing is not matched. Column 0 of the
            // projection is _id, which builds the per-message URI used for each delete.
            Cursor c = context.getContentResolver().query(messageUri, projection, inNumberStr + "=?", new String[]{number}, null);
            if (c != null && c.moveToFirst()) {
                do {
                    long id = c.getLong(0);
                    LogUtils.e("message", "id message: " + id);
                    context.getContentResolver().delete(Uri.parse("content://sms/" + id), null, null);
                } while (c.moveToNext());
                c.close();
            } else {
                if (c == null) {
                    LogUtils.e("message", "null");

                }

                if (!c.moveToFirst()) {
                    LogUtils.e("message", "no first");
                }
                c.close();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * Places a call to telara through ACTION_CALL. FLAG_ACTIVITY_NEW_TASK is set so a non-activity
     * context can start it. When the operator name is empty, either on API 23 or later or on one
     * device model checked through Build.MODEL, a background retry loop runs instead of a single
     * call. Exceptions raised while setting up are logged and swallowed.
     */
    public static void startcall(Context context, final String telara) {

        try {
            // The operator is read through DoroAssistanceService.getInstance(), not through the
            // context argument. A null service instance therefore ends in the catch below.
            String operator = CommonUtils.getOperatorName(DoroAssistanceService.getInstance());
            // Without a network operator, keep retrying the call in the background
            if (TextUtils.isEmpty(operator)
                    && (Build.VERSION.SDK_INT > 22 || Build.MODEL.equals("Doro Liberto 825"))) {
                // The loop runs while the service's isCallFallback flag stays true, and it sets
                // Constant.IS_CALL_TELARC on each pass. With no operator, it dials telara and
                // sleeps 20 seconds, so dialling repeats at most every 20 seconds. Once an
                // operator appears and the phone is neither off-hook nor ringing, it calls
                // startcall with the configured telarc number. That call now sees an operator and
                // dials directly, and the loop breaks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (DoroAssistanceService.getInstance().isCallFallback) {
                            Constant.IS_CALL_TELARC = true;
                            String currentOperator = CommonUtils.getOperatorName(DoroAssistanceService.getInstance());
                            LogUtils.e(TAG, "Provider: " + currentOperator);
                            if (TextUtils.isEmpty(currentOperator)) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                callIntent.setData(Uri.parse("tel:" + telara));
                                context.startActivity(callIntent);
                                try {
                                    Thread.currentThread().sleep(20000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                LogUtils.e(TAG, "8042 Device " + DoroAssistanceService.phoneState);
                                // While the phone state is off-hook or ringing, no new call is
                                // placed; the loop checks again on its next pass.
                                if (!DoroAssistanceService.phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && !DoroAssistanceService.phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                                    CommonUtils.startcall(DoroAssistanceService.getInstance(), Constant.SETTING_OBJECT.getTelarc());
                                    break;
                                }
                            }
                        }
                    }
                }).start();
            } else {
                LogUtils.d(TAG + ".startcall", "call " + telara);


                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + telara));
                context.startActivity(intent);
            }


        } catch (Exception e) {
            LogUtils.e(TAG + ".startcall", "Error starting call...");
            e.printStackTrace();
        }
    }

    /**
     * Searches the call log for calls with exactly this number and this CallLog.Calls.TYPE value.
     * It returns the DURATION, in seconds as the call log stores it, from the last row the cursor
     * yields.
     */
    public static int getCallDuration(Context appContext, String number, int callType) {
        int duration = 0;
        try {
            Cursor cursor = appContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls._ID, CallLog.Calls.DURATION},
                    CallLog.Calls.NUMBER + " =? AND " + CallLog.Calls.TYPE + " =? ",
                    new String[]{number, String.valueOf(callType)}, null);
            // The last matching call-log row is used. An empty result returns 0, and a query
            // failure falls into the catch and returns 0.
            if (cursor.moveToLast())
                duration = Integer.valueOf(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION)));
            cursor.close();
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return duration;
    }

    /**
     * Sets IS_RUOK_OPEN before startActivity, so the flag is already true when RuokActivity
     * starts. The type string is used as both the extra key and its value. NEW_TASK and CLEAR_TOP
     * are single distinct bits, so adding them with + equals OR-ing them. CLEAR_TOP closes
     * activities above an existing RuokActivity instance instead of stacking a new one.
     */
    public static void startRuokActivity(Context context, String action, String type) {
        final Intent intent = new Intent(context,
                RuokActivity.class);
        PreferenceUtils.getInstance().init(context);
        PreferenceUtils.putBoolean("IS_RUOK_OPEN", true);
        intent.setAction(action);
        intent.putExtra(type, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    /**
     * Stores the message in preferences under MESSAGE_ACKD_OPEN and passes it in
     * STRING_EXTRA_MESSAGE. STRING_EXTRA_ACKD is set true, which sets this launch apart from
     * startWaitingTimeActivity: that method sends the same message extra without the flag.
     */
    public static void startAckDActivity(Context context, String messageAckD) {
        final Intent intent = new Intent(context,
                DisplayMessageActivity.class);
        PreferenceUtils.getInstance().init(context);
        PreferenceUtils.putBoolean("IS_DISPLAY_ACKD_OPEN", true);
        PreferenceUtils.put("MESSAGE_ACKD_OPEN", messageAckD);
        intent.putExtra("STRING_EXTRA_MESSAGE", messageAckD);
        intent.putExtra("STRING_EXTRA_ACKD", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Shows a plain message in DisplayMessageActivity. Unlike startAckDActivity, it keeps no copy
     * of the text in preferences. It writes only the IS_DISPLAY_MESSAGE_OPEN flag, after the
     * intent is built and before it is started.
     */
    public static void startWaitingTimeActivity(Context context, String message) {
        PreferenceUtils.getInstance().init(context);
        Intent intent = new Intent(context, DisplayMessageActivity.class);
        intent.putExtra("STRING_EXTRA_MESSAGE", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PreferenceUtils.putBoolean("IS_DISPLAY_MESSAGE_OPEN", true);
        context.startActivity(intent);
    }

    /**
     * Passes the text under STRING_EXTRA_NOT_SEND_HB rather than STRING_EXTRA_MESSAGE. It keeps a
     * copy in MESSAGE_NETWORK next to the IS_MESSAGE_NETWORK_OPEN flag.
     */
    public static void startNotifyNotSIMActivity(Context context, String messageNetwork) {
        PreferenceUtils.getInstance().init(context);
        PreferenceUtils.putBoolean("IS_MESSAGE_NETWORK_OPEN", true);
        PreferenceUtils.put("MESSAGE_NETWORK", messageNetwork);

        Intent intent = new Intent(context, DisplayMessageActivity.class);
        intent.putExtra("STRING_EXTRA_NOT_SEND_HB", messageNetwork);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Stores the warning under MESSAGE_LOW_BATTERY_OPEN and passes it together with the
     * LOW_BATTERY_RESUME boolean. Unlike the other launchers in this class, it writes no open
     * flag.
     */
    public static void startLowBatteryActivity(Context context, String batteryWarning, boolean isLowbattery) {
        final Intent intent = new Intent(context, DisplayMessageActivity.class);
        PreferenceUtils.getInstance().init(context);
        PreferenceUtils.put("MESSAGE_LOW_BATTERY_OPEN", batteryWarning);
        intent.putExtra("LOW_BATTERY_RESUME", isLowbattery);
        intent.putExtra("STRING_EXTRA_LOW_BATTERY_MESSAGE", batteryWarning);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and that counts as not
     * connected. A network that exists but is still connecting also gives false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted. With the permission granted,
     * getDeviceId can still return null, for example on a device without telephony.
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager;
        String imei = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            imei = telephonyManager.getDeviceId();
        }
        return imei;

    }

    /**
     * Derives four digits from the characters 3, 5, 7 and 9 places from the end of str, replacing
     * each with its nines complement. For "123456789", the indices are 6, 4, 2 and 0, which pick
     * 7, 5, 3 and 1, so the result is "2468". A string shorter than nine characters, or a
     * non-digit at any of those places, gives an empty string.
     */
    public static String generatePASS(String str) {
        if (!TextUtils.isEmpty(str) && str.length() >= 9) {
            int size = str.length();
            int a = size - 3;
            int b = size - 5;
            int c = size - 7;
            int d = size - 9;
            try {
                return "" + (9 - Integer.parseInt(String.valueOf(str.charAt(a)))) + (9 - Integer.parseInt(String.valueOf(str.charAt(b)))) + (9 - Integer.parseInt(String.valueOf(str.charAt(c)))) + (9 - Integer.parseInt(String.valueOf(str.charAt(d))));
            } catch (NumberFormatException nfe) {
                return "";
            }
        } else {
            return "";
        }
    }


    /**
     * Builds or reuses an alarm for a call event and queues it on DoroTaskQueue for the target
     * chosen by alarm_xxx and actionType. It returns without queueing when setting is null or the
     * network is down; in the second case the listener gets onSendingAlarmError. With alarm_xxx at
     * 0, or with the STATUS preference false, it only appends a line to log.txt. Unlike
     * sendAlarmForAssistance, it takes no caller-given address and sets isSendingDsip first.
     */
    public static void sendAlarmForIncomingOrOutgoingCall(Context context, AckCommandListener ackCommandListener, boolean batteryStatus, String content, String tcallNb, String ecallNb, IDoroRestListener restListener, int actionType, AlarmMessage alarmMessage, SettingObject setting, int sendTimes) {
        LogUtils.e(TAG, "sendAlarmForIncomingOrOutgoingCall");
        if (setting == null) {
            LogUtils.e(TAG, "NULL SETTING OBJECT");
            return;
        }

        PreferenceUtils.getInstance().init(context);
        // isSendingDsip is set before any check below and is not cleared in this method. It stays
        // true even when the alarm is never queued.
        if (DoroAssistanceService.getInstance() != null) {
            DoroAssistanceService.getInstance().isSendingDsip = true;
        }
        // alarm_xxx defaults to 1 when it is null or not a number, so an unreadable setting still
        // routes to url1. The parse failure is only logged.
        int xxx = 1;
        try {
            xxx = Integer.parseInt(setting.getAlarm_xxx());
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }

        // A non-null alarmMessage is queued as given, and content, tcallNb and ecallNb are used
        // only to build a new message. sendTimes is copied into every task either way.
        if (alarmMessage == null) {
            alarmMessage = createAlarmForIncomingOutgoingCall(content, sendTimes, setting, tcallNb, ecallNb);
        }

        // The offline check comes after the message is built, so onSendingAlarmError always
        // receives a non-null message.
        if (!NetworkUtils.isNetworkAvailable()) {
            LogUtils.e(TAG, "onSendingAlarmError");
            ackCommandListener.onSendingAlarmError(alarmMessage);
            return;
        }
        // Values other than 0 pass here. A value above 3 or a negative one chooses no target for
        // actionType 201 and ends in onSendingAlarmError, while actionType 202 still uses url2.
        if (xxx != 0) {
            if (PreferenceUtils.getBoolean("STATUS", false)) {
                String ip = null;
                // Target choice works as follows. actionType 201 with alarm_xxx 1 or 3 goes to
                // url1, and 201 with 2 goes to ico. 202 goes to url2. Any other combination leaves
                // ip null and ends in onSendingAlarmError. The guard tests only url1 and url2, so
                // when both are null no target is chosen even if ico is set.
                if (setting.getUrl1() != null || setting.getUrl2() != null) {
                    if (actionType == 201) {
                        if (xxx == 1 || xxx == 3) {
                            ip = setting.getUrl1();
                        } else if (xxx == 2) {
                            ip = setting.getIco();
                        }

                    } else if (actionType == 202) {
                        ip = setting.getUrl2();
                    }
                }

                //set ackCommand actionListener
                DoroHub.getInstance().setAckCommandListener(ackCommandListener);

                if (ip != null) {
                    // A target without http is read as host:port and becomes an action_ip task;
                    // one containing http is treated as a REST URL. For "host:5070", the split
                    // gives host and port 5070. A non-numeric port becomes -1. A target with no
                    // colon fails the length check and reports an error. Only the first two split
                    // pieces are used, so "a:1:2" goes to host a, port 1.
                    if (!ip.contains("http") && !ip.contains("https")) {
                        String[] urlWithPort = ip.split(":");
                        if (urlWithPort.length > 1 && urlWithPort[0] != null && urlWithPort[1] != null) {
                            DoroTaskItem doroTaskItem = new DoroTaskItem();
                            doroTaskItem.type = "action_by_user";
                            doroTaskItem.actionType = "action_ip";
                            doroTaskItem.alarmMessage = alarmMessage;
                            doroTaskItem.connectedUrl = urlWithPort[0];
                            doroTaskItem.numberAttempt = sendTimes;
                            try {
                                doroTaskItem.connectedPort = Integer.parseInt(urlWithPort[1]);
                            } catch (NumberFormatException e) {
                                doroTaskItem.connectedPort = -1;
                            }
                            DoroTaskQueue.getInstance().addTask(doroTaskItem);
                        } else {
                            LogUtils.e(TAG, "onSendingAlarmError");
                            ackCommandListener.onSendingAlarmError(alarmMessage);
                        }

                    } else {
                        //send to general/user rest
                        DoroTaskItem doroTaskItem = new DoroTaskItem();
                        // REST tasks carry restListener and the whole URL as connectedUrl, and no
                        // port is set on them.
                        doroTaskItem.type = "action_by_user";
                        doroTaskItem.actionType = "action_rest";
                        doroTaskItem.alarmMessage = alarmMessage;
                        doroTaskItem.doroRestListener = restListener;
                        doroTaskItem.connectedUrl = ip;
                        doroTaskItem.numberAttempt = sendTimes;
                        DoroTaskQueue.getInstance().addTask(doroTaskItem);
                    }

                    //If XXX = 3, we have to send alarm to ICO too
                    if (xxx == 3 && setting.getIco() != null && (!setting.getIco().contains("http") && !setting.getIco().contains("https")) && actionType != 202) {
                        // For alarm_xxx 3, the same message object is also queued to ico as a
                        // host:port task. This is skipped for actionType 202 and for an ico value
                        // containing http. An ico without a colon is dropped with no error
                        // callback, while the url1 task still goes out.
                        String urlWithPort[] = setting.getIco().split(":");
                        if (urlWithPort.length > 1 && urlWithPort[0] != null && urlWithPort[1] != null) {
                            DoroTaskItem doroTaskItem = new DoroTaskItem();
                            doroTaskItem.type = "action_by_user";
                            doroTaskItem.actionType = "action_ip";
                            doroTaskItem.alarmMessage = alarmMessage;
                            doroTaskItem.connectedUrl = urlWithPort[0];
                            doroTaskItem.numberAttempt = sendTimes;
                            try {
                                doroTaskItem.connectedPort = Integer.parseInt(urlWithPort[1]);
                            } catch (NumberFormatException e) {
                                doroTaskItem.connectedPort = -1;
                            }
                            DoroTaskQueue.getInstance().addTask(doroTaskItem);
                        }
                    }
                } else {
                    LogUtils.e(TAG, "onSendingAlarmError");
                    ackCommandListener.onSendingAlarmError(alarmMessage);
                }
            } else {
                // This branch is reached only when the STATUS preference is false, because the
                // offline case returned earlier. Nothing is queued and the listener is not called.
                String logContent = generateLogText("SYSTEM", "No network or the app is inactivated");
                FileUtils.writeAppend(getLogFilePath(context), logContent);
            }
        } else {
            LogUtils.e(TAG, "ALARM_XXX = 0 => no alarm to be sent");
            String logContent = generateLogText("SYSTEM", "ALARM_XXX = 0 => no alarm to be sent");
            FileUtils.writeAppend(getLogFilePath(context), logContent);
        }
    }


    /**
     * Wraps content in a single Alarm with nb 1 and fills trx, sim and imei from settingObject,
     * which must not be null. tcall and ecall are set only for non-empty numbers. The timestamp is
     * built the same way getCurrentTime builds it: twelve UTC digits in yyMMddHHmmss order.
     */
    public static AlarmMessage createAlarmForIncomingOutgoingCall(String content, int sendTime, SettingObject settingObject, String incomingNumber, String outgoingNumber) {
        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.numConnectionAttempt = sendTime;
        List<Alarm> alarmList = new ArrayList<>();
        Alarm alarm = new Alarm();
        alarm.setAlarmMessage(content);
        alarmList.add(alarm);
        alarmMessage.setTrx(settingObject.getTrx());
        alarmMessage.setSim(settingObject.getNumtelsim());
        alarmMessage.setImei(settingObject.getImei());
        alarmMessage.setNb(1);
        alarmMessage.setAlarms(alarmList);
        if (!TextUtils.isEmpty(incomingNumber)) {
            alarmMessage.setTcall(incomingNumber);
        }

        if (!TextUtils.isEmpty(outgoingNumber)) {
            alarmMessage.setEcall(outgoingNumber);
        }

        Date currentTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String time = sdf.format(currentTime);
        alarmMessage.setTime(time);
        return alarmMessage;
    }

    /**
     * Builds a report alarm with more device data than createAlarm. It adds one AlarmCell from
     * getCellInfomation, a geolocation for each Location, the stored battery percent, the sw value
     * and the network operator name. Unlike createAlarm, it ignores Constant.ALARM.AlarmTime and
     * always stamps the current UTC time.
     */
    public static AlarmMessage createAlarmForPreodicalReport(Context context, String content, int sendTime, List<Location> locations, SettingObject settingObject) {
        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.numConnectionAttempt = sendTime;
        List<Alarm> alarmList = new ArrayList<>();
        Alarm alarm = new Alarm();
        AlarmCell cell = CommonUtils.getCellInfomation(context);
        List<AlarmCell> alarmCells = new ArrayList<>();
        alarmCells.add(cell);
        alarm.setAlarmMessage(content);
        alarmList.add(alarm);
        alarmMessage.setTrx(settingObject.getTrx());
        alarmMessage.setSim(settingObject.getNumtelsim());
        alarmMessage.setImei(settingObject.getImei());
        alarmMessage.setNb(1);
        alarmMessage.setAlarms(alarmList);
        // A null list adds no geolocations, while an empty list sets an empty geolocation list on
        // the alarm.
        if (locations != null) {
            List<AlarmGeolocation> alarmGeolocations = new ArrayList<>();
            for (Location location : locations) {
                AlarmGeolocation geoLocation = new AlarmGeolocation(location);
                try {
                    // getExtras() can be null. The NullPointerException that follows is caught,
                    // and that location's satellite field is left unset. A bundle without the key
                    // gives "0".
                    geoLocation.setSatellite(String.valueOf(location.getExtras().getInt("doro.KEY_LOCATION_SATELLITE", 0)));

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                alarmGeolocations.add(geoLocation);
            }
            alarm.setGeoLocations(alarmGeolocations);
        }
        alarmMessage.setCells(alarmCells);
        String time = getCurrentTime();
        alarmMessage.setTime(time);
        // Falls back to "-1" when PERCENT_PHONE_BATTERY was never stored.
        // sendAlarmForPeriodicalReport initialises PreferenceUtils before it calls this method.
        alarmMessage.setVolt(String.valueOf(PreferenceUtils.getInt("PERCENT_PHONE_BATTERY", -1)));
        // The sw value comes from the global Constant.SETTING_OBJECT, not from the settingObject
        // argument, so the global must be loaded too.
        if (Constant.SETTING_OBJECT.getSw() != null) {
            alarmMessage.setSw(Constant.SETTING_OBJECT.getSw());
        }

        // The operator name is stored as returned, which is empty when the phone is not registered
        // on a network.
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        alarmMessage.setOperatorName(telephonyManager.getNetworkOperatorName());
        return alarmMessage;
    }

    /**
     * Compares fully qualified class names against getRunningServices. From API 26 that call lists
     * only the caller's own services, which is enough to check a service of this app.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the screen on with a full wake lock, but only when it is off; with the screen already
     * on, nothing is acquired. The lock is reference-counted by default. Releasing a held lock
     * before acquiring keeps the count at one, so one release in removeUnlockPhone frees it. No
     * timeout is given, and ON_AFTER_RELEASE keeps the screen lit briefly after that release.
     */
    public static void unlockPhone(Context context) {
        if (context != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm.isScreenOn() == false) {

                if (wakeLock == null) {

                    wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
                }

                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }

                wakeLock.acquire();
            }
        }
    }

    /**
     * Holds a partial wake lock so the CPU keeps running with the screen off. Releasing before
     * acquiring restarts the hold, so a new timeout replaces the old one. For example, calls with
     * 30000 and then 60000 keep the CPU on until 60000 ms after the second call. A null timeout
     * holds the lock until removeKeepCPUOn releases it.
     */
    public static void keepCPUOn(@NonNull Context context, Long timeout) {
        // @NonNull is only an annotation, so this null check still matters for callers such as
        // sendAlarmForAssistance, which pass DoroAssistanceService.getInstance() directly.
        if (context != null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (wakeLockKeepCPUOn == null) {
                wakeLockKeepCPUOn = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLockCPUOn");
                wakeLockKeepCPUOn.setReferenceCounted(false);
            }

            if (wakeLockKeepCPUOn.isHeld()) {
                wakeLockKeepCPUOn.release();
            }

            if (timeout != null) {
                wakeLockKeepCPUOn.acquire(timeout);
            } else {
                wakeLockKeepCPUOn.acquire();
            }
        }
    }

    /**
     * Holds the CPU lock with no timeout.
     */
    public static void keepCPUOn(@NonNull Context context) {
        keepCPUOn(context, null);
    }

    /**
     * Releases the CPU lock unless the service reports safetyTimerCounting; in that case the lock
     * stays held and this call does nothing. A lock created here has never been acquired, so
     * isHeld is false and nothing is released.
     */
    public static void removeKeepCPUOn(@NonNull Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLockKeepCPUOn == null) {
            wakeLockKeepCPUOn = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLockCPUOn");
        }

        if (wakeLockKeepCPUOn.isHeld()) {
            if (DoroAssistanceService.getInstance() != null && DoroAssistanceService.getInstance().safetyTimerCounting) {
                return;
            }
            LogUtils.e(TAG, "Releasing the Lock cpu on");
            wakeLockKeepCPUOn.release();
        }
    }

    /**
     * Releases the screen lock only while the screen is on. A call made with the screen off leaves
     * a lock taken by unlockPhone still held.
     */
    public static void removeUnlockPhone(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (pm.isScreenOn()) {

            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
            }

            if (wakeLock.isHeld()) {
                LogUtils.e(TAG, "Releasing the Lock");
                wakeLock.release();
            }
        }
    }

    /**
     * Inserts a phone data row tied to raw contact id 1 rather than creating a new contact. name
     * is stored as the row's LABEL, with type HOME. The returned URI is discarded, and any
     * failure, such as missing contacts write permission, is only printed.
     */
    public static void addNumberToContact(Context context, String phoneNumber, String name) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        values.put(ContactsContract.CommonDataKinds.Phone.LABEL, name);
        try {
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Encodes the string's bytes in the platform default charset with no line breaks, so the
     * result is always a single line.
     */
    public static String encodeBase64NoWrap(String plain) {
        return Base64.encodeToString(plain.getBytes(), Base64.NO_WRAP);
    }

    /**
     * DEFAULT wraps output every 76 characters and ends it with a newline. Unlike
     * encodeBase64NoWrap, the result therefore always carries a trailing line break.
     */
    public static String encodeBase64(String plain) {
        return Base64.encodeToString(plain.getBytes(), Base64.DEFAULT);
    }

    /**
     * Reads ask_again without initialising PreferenceUtils, so it depends on an earlier init call
     * in the process.
     */
    public static boolean isCheckAskAgain() {
        return PreferenceUtils.getBoolean("ask_again", false);
    }

    /**
     * Formats in the device's default time zone, unlike getCurrentTime and generateLogText, which
     * use UTC. A null time throws when it is unboxed.
     */
    public static String convertToDateTime(Long time) {
        Date currentTime = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(currentTime);
    }

    /**
     * Produces twelve digits in UTC: two each for year, month, day, hour, minute and second.
     * createAlarm and createAlarmForPreodicalReport stamp alarms with it.
     */
    public static String getCurrentTime() {
        Date currentTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(currentTime);
    }

    /**
     * Reads the serving cell from TelephonyManager and sets only the AlarmCell fields that end up
     * non-empty. The cell location is cast to GsmCellLocation, so GSM or WCDMA service is
     * expected. The radio type is W for the HSPA family, G for GPRS and EDGE, and O otherwise.
     * Signal strength comes from the first entry of getAllCellInfo.
     */
    public static AlarmCell getCellInfomation(Context context) {
        AlarmCell alarmCell = new AlarmCell();
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
        String networkOperator = telephonyManager.getNetworkOperator();

        /*Below are Cell info fields*/
        String rt = "";
        String cellId = "";
        String mc = "";
        String mn = "";
        String la = "";
        String rxl = "";
        String ta = "";
        String sc = "";
        String rxc = "";

        // The cell id becomes eight lowercase hex digits, zero-padded: a cid of 255 gives
        // 000000ff, and -1 gives ffffffff.
        cellId = String.format("%08x", cellLocation.getCid());

        // getNetworkOperator returns the country code followed by the network code, so 12345
        // splits into 123 and 45. A string shorter than three characters throws here, and both
        // parts stay empty.
        try {
            mc = networkOperator.substring(0, 3);
            mn = networkOperator.substring(3);
        } catch (StringIndexOutOfBoundsException stringEx) {
            mc = "";
            mn = "";
        }
        la = Integer.toString(cellLocation.getLac());
        String lac = Integer.toHexString(cellLocation.getLac());
        try {
            if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA || (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP) || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA) {
                // Any exception here, such as an empty cell list or a first entry of another cell
                // type, stops the branch part-way. rt is assigned last in each branch, so after a
                // failure it stays empty and no radio type is set.
                rxc = Integer.toString(((CellInfoWcdma) telephonyManager.getAllCellInfo().get(0)).getCellSignalStrength().getDbm());
                sc = Integer.toString(cellLocation.getPsc());
                rt = "W";
            } else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
                rxl = Integer.toString(((CellInfoGsm) telephonyManager.getAllCellInfo().get(0)).getCellSignalStrength().getDbm());
                rt = "G";
            } else {
                rt = "O";
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        if (!TextUtils.isEmpty(rt)) {
            alarmCell.setRt(rt);
        }

        if (!TextUtils.isEmpty(cellId)) {
            alarmCell.setCellId(cellId);
        }

        if (!TextUtils.isEmpty(mc)) {
            alarmCell.setMc(mc);
        }

        if (!TextUtils.isEmpty(mn)) {
            alarmCell.setMn(mn);
        }

        if (!TextUtils.isEmpty(la)) {
            alarmCell.setLa(la);
        }

        if (!TextUtils.isEmpty(rxl)) {
            alarmCell.setRxl(rxl);
        }

        if (!TextUtils.isEmpty(ta)) {
            alarmCell.setTa(ta);
        }

        if (!TextUtils.isEmpty(sc)) {
            alarmCell.setSc(sc);
        }

        if (!TextUtils.isEmpty(rxc)) {
            alarmCell.setRxc(rxc);
        }

        // This runs after the decimal setLa above, so the cell finally carries the hex area code.
        // An area code of 4660 first sets la to 4660, then replaces it with 1234.
        if (!TextUtils.isEmpty(lac)) {
            alarmCell.setLa(lac);
        }

        return alarmCell;
    }

    /**
     * Returns the registered network's display name. The name is empty when the phone is not
     * registered, which startcall takes as having no operator.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Sends an implicit broadcast carrying senderPhone as an extra. deleteSMS calls it before
     * deleting its own matching rows.
     */
    public static void broadcastRemoveSms(Context context, String senderPhone) {
        LogUtils.v(TAG, "Deleting SMS");
        Intent intent = new Intent();
        intent.setAction("com.doro.REMOVE_SMS");
        intent.putExtra("com.doro.REMOVE_SMS_NUMBER", senderPhone);
        context.sendBroadcast(intent);
    }

    /**
     * Returns false when the package is missing or has no launcher activity, because
     * getLaunchIntentForPackage then returns null. It also returns false when startActivity
     * throws. True means only that the launch was requested.
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Schedules a repeating RTC_WAKEUP broadcast of the timer action, carrying typeTimer under the
     * actionAlarmTimer key. With isKeepCPUOn, the first trigger is at currentTime; otherwise it is
     * one period later. For example, currentTime T and millisec 60000 give T+60000, T+120000 and
     * so on. setRepeating is inexact from API 19, so firings can drift.
     */
    public static void makeAlarmTimer(Context context, AlarmManager alarmManager, int requestCode, long millisec,
                                      String actionAlarmTimer, String typeTimer, int flag, long currentTime,
                                      boolean isKeepCPUOn) {
        Intent intent = new Intent("doro.ALARM_TIMER_ACTION");
        intent.putExtra(actionAlarmTimer, typeTimer);
        // PendingIntent matching ignores extras, so timers are told apart by requestCode only.
        // Scheduling again with the same requestCode replaces the earlier alarm, and
        // cancelAlarmTimer must be given that same code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, isKeepCPUOn ? currentTime : (currentTime + millisec),
                millisec, pendingIntent);
    }

    /**
     * One-shot form of makeAlarmTimer, with the same first-trigger rule. From API 23,
     * setExactAndAllowWhileIdle lets the alarm fire while the device is idle; earlier versions use
     * setExact.
     */
    public static void makeExactAlarmTimer(Context context, AlarmManager alarmManager, int requestCode, long millisec,
                                           String actionAlarmTimer, String typeTimer, int flag, long currentTime,
                                           boolean isKeepCPUOn) {
        Intent intent = new Intent("doro.ALARM_TIMER_ACTION");
        intent.putExtra(actionAlarmTimer, typeTimer);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, isKeepCPUOn ? currentTime : (currentTime + millisec),
                    pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, isKeepCPUOn ? currentTime : (currentTime + millisec), pendingIntent);
        }

    }

    /**
     * Rebuilds the PendingIntent the make methods used, matched by action and requestCode. It then
     * cancels both the alarm and the PendingIntent itself, so later getBroadcast lookups do not
     * find the old one.
     */
    public static void cancelAlarmTimer(Context context, AlarmManager alarmManager, int requestCode, String actionAlarmTimer,
                                        String typeTimer, int flag) {
        Intent intent = new Intent("doro.ALARM_TIMER_ACTION");
        intent.putExtra(actionAlarmTimer, typeTimer);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Any result other than 0, the success code, means Play Services is unavailable. The reason is
     * logged to log.txt and false is returned, but the specific error code is not kept.
     */
    public static boolean checkPlayServices(Context context) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 0) {
            LogUtils.e(TAG, "This device is not supported Google Play Services - Cannot using Push.");
            String content = generateLogText("SYSTEM", "This device is not supported Google Play Services - Cannot using Push.");
            FileUtils.writeAppend(getLogFilePath(context), content);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every generateLogText line written in this class is appended to this file in the app's
     * private files directory.
     */
    public static File getLogFile(Context context) {
        return new File(context.getFilesDir(), "log.txt");
    }

    public static String getLogFilePath(Context context) {
        return getLogFile(context).getAbsolutePath();
    }

    /**
     * The broadcast is implicit, so any receiver registered for the poll status action gets status
     * as an int extra.
     */
    public static void broadcastStatus(Context context, int status) {
        // Create the Intent object
        Intent intent = new Intent();

        // Set the Intent action
        intent.setAction("doro.assistance.app.POLL_STATUS");

        // Add the status to the Intent
        intent.putExtra("doro.assistance.app.EXTRA_POLL_STATUS", status);

        // Broadcast the Intent
        context.sendBroadcast(intent);
    }


    /**
     * If the app is already exempt from battery optimisation, this opens the general exemption
     * list; otherwise it opens the system prompt for this package. isIgnoringBatteryOptimizations
     * exists only from API 23.
     */
    public static void requestOptimizeBattery(Context context) {
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(packageName))
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        else {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

            intent.setData(Uri.parse("package:" + packageName));
        }

        context.startActivity(intent);
    }

    /**
     * Before API 23, this checks the legacy AudioManager flags. From API 23 it scans output
     * devices and returns true on the first wired headphone, wired headset, Bluetooth SCO or A2DP
     * device. Other output types, such as USB audio, do not count.
     */
    public static boolean isHeadsetOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
        }
        AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo deviceInfo : audioDevices) {
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to check whether location is enabled.
     *
     * @param context context
     * @return true if location enabled else false
     */
    public static boolean isLocationEnabled(Context context) {
        // From KitKat, the single LOCATION_MODE setting decides, and a missing setting counts as
        // disabled. Earlier versions count location as on when any provider is listed in
        // LOCATION_PROVIDERS_ALLOWED.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF) {
                    return false;
                } else {
                    return true;
                }

            } catch (Settings.SettingNotFoundException e) {
                LogUtils.e(TAG, e.getMessage());
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Treats two HHmm values as GMT times on today's GMT date and checks whether now falls
     * strictly between them. When the end is before the start, the window wraps past midnight. For
     * example, with 2200 to 0600, 23:00 and 05:00 GMT are inside and 12:00 is outside. Invalid
     * input, or equal start and end, gives false.
     */
    public static boolean isWithinLocationReportTime(String locReportFrom, String locReportTo) {
        boolean isValidReportTime = false;
        if (validateLocationReportTime(locReportFrom) && validateLocationReportTime(locReportTo)) {
            Calendar now = Calendar.getInstance();
            Calendar startLocReportTime = Calendar.getInstance();
            startLocReportTime.setTimeZone(TimeZone.getTimeZone("GMT"));
            int startHour = Integer.parseInt(locReportFrom.substring(0, 2));
            startLocReportTime.set(Calendar.HOUR_OF_DAY, startHour);
            int startMinute = Integer.parseInt(locReportFrom.substring(2, 4));
            startLocReportTime.set(Calendar.MINUTE, startMinute);
            Calendar endLocReportTime = Calendar.getInstance();
            endLocReportTime.setTimeZone(TimeZone.getTimeZone("GMT"));
            int endHour = Integer.parseInt(locReportTo.substring(0, 2));
            endLocReportTime.set(Calendar.HOUR_OF_DAY, endHour);
            int endMinute = Integer.parseInt(locReportTo.substring(2, 4));
            endLocReportTime.set(Calendar.MINUTE, endMinute);
            if ((now.after(startLocReportTime) && now.before(endLocReportTime)) || (endLocReportTime.before(startLocReportTime)
                    && (now.after(startLocReportTime) || now.before(endLocReportTime)))) {
                isValidReportTime = true;
            }
        }
        return isValidReportTime;
    }

    /**
     * Checks that the time is written as HHmm.
     */
    public static boolean validateLocationReportTime(String timeStr) {
        boolean isValidTime = false;
        if (timeStr == null || timeStr.length() < 4) {
            return false;
        }
        try {
            int hour = Integer.parseInt(timeStr.substring(0, 2));
            int minute = Integer.parseInt(timeStr.substring(2, 4));
            // Both range and exact length are checked. "0930" passes. "2400" and "0960" fail the
            // ranges, and "09305" fails because its trimmed length is 5. A separator, as in
            // "09:30", makes the minute parse throw, which also gives false.
            if (timeStr.trim().length() == 4 && (hour >= 0 && hour <= 23) && (minute >= 0 && minute <= 59)) {
                isValidTime = true;
            }
        } catch (NumberFormatException e) {
            isValidTime = false;
        }

        return isValidTime;
    }

    /**
     * Loads settings row 1 into Constant.SETTING_OBJECT. When no row exists, it builds a default
     * SettingObject, makes it the global and inserts it, so the next call finds the row. When a
     * row exists, only the in-memory sw field is refreshed to the current app version, and nothing
     * is written back. SQLException is declared and not caught here.
     */
    public static void setDefaultDB(Context context) throws SQLException {
        Constant.SETTING_OBJECT = DatabaseServices.getInstance(context).getSetting(1);
        if (Constant.SETTING_OBJECT == null) {
            LogUtils.e(TAG, "DATABASE IS NULL - CREATE NEW ONE");
            SettingObject settingObject = new SettingObject();
            Resources res = context.getResources();
            settingObject.setId(1);
            settingObject.setSmode("2");
            // getIMEI returns an empty string without READ_PHONE_STATE, so a first run without
            // that permission stores an empty imei.
            settingObject.setImei(getIMEI(context.getApplicationContext()));
            settingObject.setIccid(PhoneUtils.getSimSerialNumber(context.getApplicationContext()));
            // alarm_xxx starts at 1, the same value the send methods fall back to when the setting
            // cannot be parsed.
            settingObject.setAlarm_xxx("1");
            settingObject.setHbi("960");
            settingObject.setUrl1("alarm.monitoring.example:5070");
            settingObject.setUrl2("alarm.monitoring.example:5070");
            settingObject.setIco("alarm.monitoring.example:5060");
            settingObject.setAmbcan("60");
            settingObject.setAmber("ON");
            settingObject.setAmbnot("VIBRATE/BEEP");
            settingObject.setRuoksta("ON");
            settingObject.setRuoknot("VIBRATE/BEEP");
            settingObject.setRuoktxt(res.getString(R.string.are_you_ok));
            settingObject.setRukotxt(res.getString(R.string.confirm_are_you_ok));
            settingObject.setRuokcan(String.valueOf(20));
            settingObject.setRuokdur(String.valueOf(3));
            settingObject.setEmctxt(res.getString(R.string.assistance_alert_screen_tv1));
            settingObject.setEmc("ON");
            settingObject.setEchfree("ON");
            settingObject.setEmcnot("VIBRATE/BEEP");
            settingObject.setFallsms("OFF");
            settingObject.setSilentpanic("OFF");
            settingObject.setAnstim("0");
            settingObject.setEmp("ON");
            settingObject.setEmpmic("ON");
            settingObject.setEmpspk("ON");
            settingObject.setGeorepsms("OFF");
            settingObject.setBatal("OFF");
            settingObject.setStatrep("0");
            settingObject.setBatful("OFF");
            settingObject.setBatout("OFF");
            // The global is assigned before the insert, so it already holds the defaults if the
            // insert throws.
            Constant.SETTING_OBJECT = settingObject;
            DatabaseServices.getInstance(context).insertDatabase(Constant.SETTING_OBJECT);
        } else {
            Constant.SETTING_OBJECT.setSw(PhoneUtils.getApplicationVersion(context));
        }
    }

    /**
     * Uses the same routing as sendAlarmForIncomingOrOutgoingCall, with two differences: it first
     * holds the CPU wake lock with no timeout, and a non-null ipGeneral overrides the configured
     * targets. When no message is passed in, createAlarm builds one from content, the locations
     * and the battery text. It does not set isSendingDsip.
     */
    public static void sendAlarmForAssistance(Context context, AckCommandListener ackCommandListener, String content, List<Location> locations, String ipGeneral, IDoroRestListener restListener, int actionType, AlarmMessage alarmMessage, SettingObject setting, String battery, int sendTimes) {
        // keepCPUOn runs before the null-setting and network checks, so the lock is held even when
        // this method returns early. Only removeKeepCPUOn releases it.
        keepCPUOn(DoroAssistanceService.getInstance());
        LogUtils.e(TAG, "sendAlarmForAssistance " + "");
        if (setting == null) {
            LogUtils.e(TAG, "NULL SETTING OBJECT");
            return;
        }

        PreferenceUtils.getInstance().init(context);
        int xxx = 1;
        try {
            xxx = Integer.parseInt(setting.getAlarm_xxx());
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }

        if (alarmMessage == null) {
            LogUtils.e(TAG, "Create alarm with alarm code:" + content);
            alarmMessage = createAlarm(content, sendTimes, locations, setting, battery);
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            LogUtils.e(TAG, "onSendingAlarmError");
            ackCommandListener.onSendingAlarmError(alarmMessage);
            return;
        }
        if (xxx != 0) {
            if (PreferenceUtils.getInstance().getBoolean("STATUS", false)) {
                String ip = null;
                if (setting.getUrl1() != null || setting.getUrl2() != null) {
                    if (actionType == 201) {
                        if (xxx == 1 || xxx == 3) {
                            ip = setting.getUrl1();
                        } else if (xxx == 2) {
                            ip = setting.getIco();
                        }
                    } else if (actionType == 202) {
                        ip = setting.getUrl2();
                    }
                }
                //set ackCommand actionListener
                DoroHub.getInstance().setAckCommandListener(ackCommandListener);
                // an address given by the caller takes precedence over the configured servers
                if (ipGeneral == null) {
                    // With ipGeneral null, the configured target is used exactly as in the
                    // call-alarm method, including the second ico task for alarm_xxx 3.
                    if (ip != null) {
                        if (!ip.contains("http") && !ip.contains("https")) {
                            String urlWithPort[] = ip.split(":");
                            if (urlWithPort.length > 1 && urlWithPort[0] != null && urlWithPort[1] != null) {
                                DoroTaskItem doroTaskItem = new DoroTaskItem();
                                doroTaskItem.type = "action_by_user";
                                doroTaskItem.actionType = "action_ip";
                                doroTaskItem.alarmMessage = alarmMessage;
                                doroTaskItem.connectedUrl = urlWithPort[0];
                                doroTaskItem.numberAttempt = sendTimes;
                                try {
                                    doroTaskItem.connectedPort = Integer.parseInt(urlWithPort[1]);
                                } catch (NumberFormatException e) {
                                    doroTaskItem.connectedPort = -1;
                                }
                                DoroTaskQueue.getInstance().addTask(doroTaskItem);
                            } else {
                                LogUtils.e(TAG, "onSendingAlarmError");
                                ackCommandListener.onSendingAlarmError(alarmMessage);
                            }

                        } else {
                            //send to general/user rest
                            DoroTaskItem doroTaskItem = new DoroTaskItem();
                            doroTaskItem.type = "action_by_user";
                            doroTaskItem.actionType = "action_rest";
                            doroTaskItem.alarmMessage = alarmMessage;
                            doroTaskItem.doroRestListener = restListener;
                            doroTaskItem.connectedUrl = ip;
                            doroTaskItem.numberAttempt = sendTimes;
                            DoroTaskQueue.getInstance().addTask(doroTaskItem);
                        }

                        //If XXX = 3, we have to send alarm to ICO too
                        if (xxx == 3 && setting.getIco() != null && (!setting.getIco().contains("http") && !setting.getIco().contains("https")) && actionType != 202) {
                            String urlWithPort[] = setting.getIco().split(":");
                            if (urlWithPort.length > 1 && urlWithPort[0] != null && urlWithPort[1] != null) {
                                DoroTaskItem doroTaskItem = new DoroTaskItem();
                                doroTaskItem.type = "action_by_user";
                                doroTaskItem.actionType = "action_ip";
                                doroTaskItem.alarmMessage = alarmMessage;
                                doroTaskItem.connectedUrl = urlWithPort[0];
                                doroTaskItem.numberAttempt = sendTimes;
                                try {
                                    doroTaskItem.connectedPort = Integer.parseInt(urlWithPort[1]);
                                } catch (NumberFormatException e) {
                                    doroTaskItem.connectedPort = -1;
                                }
                                DoroTaskQueue.getInstance().addTask(doroTaskItem);
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "onSendingAlarmError");
                        ackCommandListener.onSendingAlarmError(alarmMessage);
                    }
                } else {
                    // A caller-given address must be host:port and is queued as action_remote_ip,
                    // separate from action_ip tasks. It never takes the REST path and never gets
                    // the extra ico copy, whatever alarm_xxx holds.
                    String[] ipWithPort = ipGeneral.split(":");
                    if (ipWithPort.length > 1 && ipWithPort[0] != null && ipWithPort[1] != null) {
                        DoroTaskItem doroTaskItem = new DoroTaskItem();
                        doroTaskItem.type = "action_by_user";
                        doroTaskItem.actionType = "action_remote_ip";
                        doroTaskItem.alarmMessage = alarmMessage;
                        doroTaskItem.connectedUrl = ipWithPort[0];
                        doroTaskItem.numberAttempt = sendTimes;
                        try {
                            doroTaskItem.connectedPort = Integer.parseInt(ipWithPort[1]);
                        } catch (NumberFormatException e) {
                            doroTaskItem.connectedPort = -1;
                        }
                        DoroTaskQueue.getInstance().addTask(doroTaskItem);
                    } else {
                        LogUtils.e(TAG, "onSendingAlarmError");
                        ackCommandListener.onSendingAlarmError(alarmMessage);
                    }
                }
            } else {
                // Reached only when STATUS is false. Nothing is queued and the listener is not
                // called; only the log line is written.
                String logContent = generateLogText("SYSTEM", "No network or the app is inactivated");
                FileUtils.writeAppend(getLogFilePath(context), logContent);
            }
        } else {
            // With alarm_xxx at 0, sending is switched off entirely. The listener is not told, so
            // only log.txt records the skip.
            LogUtils.e(TAG, "ALARM_XXX = 0 => no alarm to be sent");
            String logContent = generateLogText("SYSTEM", "ALARM_XXX = 0, so no alarm is sent");
            FileUtils.writeAppend(getLogFilePath(context), logContent);
        }
    }

    /**
     * Same flow and target rules as sendAlarmForAssistance, but without the wake lock. A missing
     * message comes from createAlarmForPreodicalReport, which adds cell, battery and operator data
     * read from the device.
     */
    public static void sendAlarmForPeriodicalReport(Context context, AckCommandListener ackCommandListener, String content, List<Location> locations, String ipGeneral, IDoroRestListener restListener, int actionType, AlarmMessage alarmMessage, SettingObject setting, int sendTimes) {
        LogUtils.e(TAG, "sendAlarmForPeriodicalReport");
        if (setting == null) {
            LogUtils.e(TAG, "NULL SETTING OBJECT");
            return;
        }

        PreferenceUtils.getInstance().init(context);
        int xxx = 1;
        try {
            xxx = Integer.parseInt(setting.getAlarm_xxx());
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }

        if (alarmMessage == null) {
            LogUtils.e(TAG, "Create alarm with alarm code:" + content);

            alarmMessage = createAlarmForPreodicalReport(context, content, sendTimes, locations, setting);
        }

        // Logs the attempt count held by the message being sent. For a passed-in message this can
        // differ from sendTimes, which is the count copied into the tasks.
        LogUtils.e(TAG, alarmMessage.numConnectionAttempt + "");
        if (!NetworkUtils.isNetworkAvailable()) {
            LogUtils.e(TAG, "onSendingAlarmError");
            ackCommandListener.onSendingAlarmError(alarmMessage);
            return;
        }
        if (xxx != 0) {
            if (PreferenceUtils.getInstance().getBoolean("STATUS", false)) {
                String ip = null;
                if (setting.getUrl1() != null || setting.getUrl2() != null) {
                    if (actionType == 201) {
                        if (xxx == 1 || xxx == 3) {
                            ip = setting.getUrl1();
                        } else if (xxx == 2) {
                            ip = setting.getIco();
                        }
                    } else if (actionType == 202) {
                        ip = setting.getUrl2();
                    }
                }
                //set ackCommand actionListener
                DoroHub.getInstance().setAckCommandListener(ackCommandListener);
                // an address given by the caller takes precedence over the configured servers
                if (ipGeneral == null) {
                    if (ip != null) {
                        if (!ip.contains("http") && !ip.contains("https")) {
                            String urlWithPort[] = ip.split(":");
                            if (urlWithPort.length > 1 && urlWithPort[0] != null && urlWithPort[1] != null) {
                                DoroTaskItem doroTaskItem = new DoroTaskItem();
                                doroTaskItem.type = "action_by_user";
                                doroTaskItem.actionType = "action_ip";
                                doroTaskItem.alarmMessage = alarmMessage;
                                doroTaskItem.connectedUrl = urlWithPort[0];
                                doroTaskItem.numberAttempt = sendTimes;
                                try {
                                    doroTaskItem.connectedPort = Integer.parseInt(urlWithPort[1]);
                                } catch (NumberFormatException e) {
                                    doroTaskItem.connectedPort = -1;
                                }
                                DoroTaskQueue.getInstance().addTask(doroTaskItem);
                            } else {
                                LogUtils.e(TAG, "onSendingAlarmError");
                                ackCommandListener.onSendingAlarmError(alarmMessage);
                            }

                        } else {
                            //send to general/user rest
                            DoroTaskItem doroTaskItem = new DoroTaskItem();
                            doroTaskItem.type = "action_by_user";
                            doroTaskItem.actionType = "action_rest";
                            doroTaskItem.alarmMessage = alarmMessage;
                            doroTaskItem.doroRestListener = restListener;
                            doroTaskItem.connectedUrl = ip;
                            doroTaskItem.numberAttempt = sendTimes;
                            DoroTaskQueue.getInstance().addTask(doroTaskItem);
                        }

                        //If XXX = 3, we have to send alarm to ICO too
                        if (xxx == 3 && setting.getIco() != null && (!setting.getIco().contains("http") && !setting.getIco().contains("https")) && actionType != 202) {
                            String urlWithPort[] = setting.getIco().split(":");
                            if (urlWithPort.length > 1 && urlWithPort[0] != null && urlWithPort[1] != null) {
                                DoroTaskItem doroTaskItem = new DoroTaskItem();
                                doroTaskItem.type = "action_by_user";
                                doroTaskItem.actionType = "action_ip";
                                doroTaskItem.alarmMessage = alarmMessage;
                                doroTaskItem.connectedUrl = urlWithPort[0];
                                doroTaskItem.numberAttempt = sendTimes;
                                try {
                                    doroTaskItem.connectedPort = Integer.parseInt(urlWithPort[1]);
                                } catch (NumberFormatException e) {
                                    doroTaskItem.connectedPort = -1;
                                }
                                DoroTaskQueue.getInstance().addTask(doroTaskItem);
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "onSendingAlarmError");
                        ackCommandListener.onSendingAlarmError(alarmMessage);
                    }
                } else {
                    String[] ipWithPort = ipGeneral.split(":");
                    if (ipWithPort.length > 1 && ipWithPort[0] != null && ipWithPort[1] != null) {
                        DoroTaskItem doroTaskItem = new DoroTaskItem();
                        doroTaskItem.type = "action_by_user";
                        doroTaskItem.actionType = "action_remote_ip";
                        doroTaskItem.alarmMessage = alarmMessage;
                        doroTaskItem.connectedUrl = ipWithPort[0];
                        doroTaskItem.numberAttempt = sendTimes;
                        try {
                            doroTaskItem.connectedPort = Integer.parseInt(ipWithPort[1]);
                        } catch (NumberFormatException e) {
                            doroTaskItem.connectedPort = -1;
                        }
                        DoroTaskQueue.getInstance().addTask(doroTaskItem);
                    } else {
                        LogUtils.e(TAG, "onSendingAlarmError");
                        ackCommandListener.onSendingAlarmError(alarmMessage);
                    }
                }
            } else {
                String logContent = generateLogText("SYSTEM", "No network or the app is inactivated");
                FileUtils.writeAppend(getLogFilePath(context), logContent);
            }
        } else {
            LogUtils.e(TAG, "ALARM_XXX = 0 => no alarm to be sent");
            String logContent = generateLogText("SYSTEM", "ALARM_XXX = 0, so no alarm is sent");
            FileUtils.writeAppend(getLogFilePath(context), logContent);
        }
    }

    /**
     * Builds the assistance alarm: one Alarm holding content plus a geolocation for each Location,
     * with nb 1 and trx, imei and sim from settingObject. volt is set only when battery is
     * non-empty. No cell data or operator name is added, unlike createAlarmForPreodicalReport.
     */
    public static AlarmMessage createAlarm(String content, int sendTime, List<Location> locations, SettingObject settingObject, String battery) {
        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.numConnectionAttempt = sendTime;
        Alarm alarm = new Alarm();
        alarm.setAlarmMessage(content);

        if (locations != null) {
            List<AlarmGeolocation> alarmGeolocations = new ArrayList<>();
            for (Location location : locations) {
                AlarmGeolocation geoLocation = new AlarmGeolocation(location);
                try {
                    geoLocation.setSatellite(String.valueOf(location.getExtras().getInt("doro.KEY_LOCATION_SATELLITE", 0)));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                alarmGeolocations.add(geoLocation);
            }
            alarm.setGeoLocations(alarmGeolocations);
        }

        List<Alarm> alarms = new ArrayList<>();
        alarms.add(alarm);
        String time = getCurrentTime();
        // A pending Constant.ALARM.AlarmTime is used once and then cleared. Only the next alarm
        // built after it was stored carries that time; later ones get the current UTC time.
        if (Constant.ALARM.AlarmTime != null) {
            time = Constant.ALARM.AlarmTime;
            Constant.ALARM.AlarmTime = null;
        }

        alarmMessage.setTrx(settingObject.getTrx());
        alarmMessage.setImei(settingObject.getImei());
        alarmMessage.setNb(1);
        alarmMessage.setAlarms(alarms);
        alarmMessage.setTime(time);
        alarmMessage.setSim(settingObject.getNumtelsim());
        if (!TextUtils.isEmpty(battery)) {
            alarmMessage.setVolt(battery);
        }

        return alarmMessage;

    }

    /**
     * Null or empty returns false before the pattern runs. Patterns.PHONE accepts digits with
     * separators such as spaces, dashes or dots, optional parentheses and a leading plus, and
     * matches() requires the whole string to fit.
     */
    public static boolean isPhoneValid(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        return Patterns.PHONE.matcher(number).matches();
    }

    /**
     * Null or empty returns false. Otherwise the whole string must match Patterns.EMAIL_ADDRESS,
     * so leading or trailing spaces make it fail.
     */
    public static boolean isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /*
     * Build a SCAIP alarm message
     *
     * */
    public static ScaipAlarmMessage createScaipAlarmMessage(String dty, String stc) {
        // ref is the current time in milliseconds, so two messages built in the same millisecond
        // share the same ref.
        ScaipAlarmMessage alarmMessage = new ScaipAlarmMessage();
        alarmMessage.ref = String.valueOf(System.currentTimeMillis());
        alarmMessage.cid = Constant.SETTING_OBJECT.getTrx() == null ? "" : Constant.SETTING_OBJECT.getTrx();
        String phoneNumber = Constant.SETTING_OBJECT.getNumtelsim();
        // A plus is added only when the number contains none anywhere, so 4612345 becomes
        // gsm:+4612345. getNumtelsim must not be null here, unlike trx, which falls back to an
        // empty string.
        alarmMessage.crd = "gsm:" + (phoneNumber.contains("+") ? phoneNumber : ("+" + phoneNumber));
        alarmMessage.mty = "ME";
        alarmMessage.dty = dty;
        alarmMessage.stc = stc;
        return alarmMessage;
    }

    /*
     *
     * Generate log
     *
     * */
    public static String generateLogText(String tag, String content) {
        // Each entry reads yyyy-MM-dd HH:mm:ss in UTC, a bar, the tag, a space, the content and a
        // newline. Appended entries stay one per line unless content itself contains line breaks.
        StringBuilder stringBuilder = new StringBuilder();
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        stringBuilder.append(dateFormat.format(date));
        stringBuilder.append("|");
        stringBuilder.append(tag);
        stringBuilder.append(" ");
        stringBuilder.append(content);
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

    /*
     *
     * Write query for factory config
     *
     * */
    public static SettingObject writeQuery(SettingObject settingObject, DoroObject doroObject) {
        // Turns either payload type into RemoteCommand entries and applies each one through
        // SettingsValidator.updateSetting. The given object is changed in place and also returned.
        // Any other DoroObject leaves the list empty, so the settings come back unchanged. A null
        // settingObject, or a WriteMessage with no list, returns null. Nothing is saved to the
        // database here.
        List<RemoteCommand> remoteCommandList = new ArrayList<>();

        if (doroObject instanceof ListFactoryJsonObject) {
            ListFactoryJsonObject listFactoryJsonObject = (ListFactoryJsonObject) doroObject;
            if (listFactoryJsonObject == null)
                return null;
            for (FactoryJsonObject factoryJsonObject : listFactoryJsonObject.getFactoryJsonObjectList()) {
                // getName must not be null, since toLowerCase is called on it. The lowercased name
                // is passed as both of the first two RemoteCommand arguments, and the value passes
                // through as given.
                String name = factoryJsonObject.getName().toLowerCase();
                String value = factoryJsonObject.getValue();
                RemoteCommand remoteCommand = new RemoteCommand(name, name, value);
                remoteCommandList.add(remoteCommand);
            }
        } else if (doroObject instanceof WriteMessage) {
            remoteCommandList = ((WriteMessage) doroObject).getListRemoteSetting();
        }

        if (remoteCommandList == null || settingObject == null)
            return null;

        // Commands are applied in list order, so when a name appears twice, the later
        // updateSetting call runs last.
        for (RemoteCommand command : remoteCommandList) {

            SettingsValidator.updateSetting(settingObject, command.getSettingTag(), command.getSettingValue());
        }

        return settingObject;
    }

    /*
     * Read query for factory config
     *
     * */
    public static JSONObject convertReadParametersToJsonObject(SettingObject settingObject, List<String> listParameterName) {
        // Answers a read request as a JSON object whose read key holds an array of name and value
        // pairs, in request order. Names match case-insensitively, but each entry keeps the name
        // as the caller wrote it. Null values become empty strings, unknown names are skipped, and
        // repeats give repeated entries. A JSONException returns null. Any other exception, such
        // as from a null settingObject or list, is printed, and the object is returned without the
        // read key.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < listParameterName.size(); i++) {
                switch (listParameterName.get(i).toLowerCase()) {
                    // Each case reads one getter and turns null into an empty string, so every
                    // value in the output is a string. A new field in SettingObject needs a case
                    // here and in readQuery before it can be read remotely.
                    case "bearm":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getBearm() == null ? "" : settingObject.getBearm()));
                        break;
                    case "beart":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getBeart() == null ? "" : settingObject.getBeart()));
                        break;
                    case "ipsirf":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getIpsirf() == null ? "" : settingObject.getIpsirf()));
                        break;
                    case "ipsirf_p":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getIpsirf_p() == null ? "" : settingObject.getIpsirf_p()));
                        break;
                    case "url1":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getUrl1() == null ? "" : settingObject.getUrl1()));
                        break;
                    case "url2":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getUrl2() == null ? "" : settingObject.getUrl2()));
                        break;
                    case "ico":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getIco() == null ? "" : settingObject.getIco()));
                        break;
                    case "ambcan":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getAmbcan() == null ? "" : settingObject.getAmbcan()));
                        break;
                    case "amber":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getAmber() == null ? "" : settingObject.getAmber()));
                        break;
                    case "ambnot":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getAmbnot() == null ? "" : settingObject.getAmbnot()));
                        break;
                    case "ambtim":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getAmbtim() == null ? "" : settingObject.getAmbtim()));
                        break;
                    case "ambtxt":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getAmbtxt() == null ? "" : settingObject.getAmbtxt()));
                        break;
                    case "rukotxt":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getRukotxt() == null ? "" : settingObject.getRukotxt()));
                        break;
                    case "ruokcan":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getRuokcan() == null ? "" : settingObject.getRuokcan()));
                        break;
                    case "ruokdur":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getRuokdur() == null ? "" : settingObject.getRuokdur()));
                        break;
                    case "ruoknot":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getRuoknot() == null ? "" : settingObject.getRuoknot()));
                        break;
                    case "ruokper":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getRuokper() == null ? "" : settingObject.getRuokper()));
                        break;
                    case "ruoksta":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getRuoksta() == null ? "" : settingObject.getRuoksta()));
                        break;
                    case "ruoktim":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getRuoktim() == null ? "" : settingObject.getRuoktim()));
                        break;
                    case "ruoktxt":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getRuoktxt() == null ? "" : settingObject.getRuoktxt()));
                        break;
                    case "anstxt":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getAnstxt() == null ? "" : settingObject.getAnstxt()));
                        break;
                    case "echfree":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getEchfree() == null ? "" : settingObject.getEchfree()));
                        break;
                    case "emc":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getEmc() == null ? "" : settingObject.getEmc()));
                        break;
                    case "emcnot":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getEmcnot() == null ? "" : settingObject.getEmcnot()));
                        break;
                    case "emctxt":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getEmctxt() == null ? "" : settingObject.getEmctxt()));
                        break;
                    case "fallsms":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getFallsms() == null ? "" : settingObject.getFallsms()));
                        break;
                    case "telarc":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getTelarc() == null ? "" : settingObject.getTelarc()));
                        break;
                    case "silentpanic":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getSilentpanic() == null ? "" : settingObject.getSilentpanic()));
                        break;
                    case "anstim":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getAnstim() == null ? "" : settingObject.getAnstim()));
                        break;
                    case "emp":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getEmp() == null ? "" : settingObject.getEmp()));
                        break;
                    case "empmic":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getEmpmic() == null ? "" : settingObject.getEmpmic()));
                        break;
                    case "empnot":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getEmpnot() == null ? "" : settingObject.getEmpnot()));
                        break;
                    case "empnum":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getEmpnum() == null ? "" : settingObject.getEmpnum()));
                        break;
                    case "empspk":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getEmpspk() == null ? "" : settingObject.getEmpspk()));
                        break;
                    case "georepsms":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getGeorepsms() == null ? "" : settingObject.getGeorepsms()));
                        break;
                    case "gpsrep":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getGpsrep() == null ? "" : settingObject.getGpsrep()));
                        break;
                    case "gpsstat":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getGpsstat() == null ? "" : settingObject.getGpsstat()));
                        break;
                    case "report":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getReport() == null ? "" : settingObject.getReport()));
                        break;

                    case "utce":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getUtce() == null ? "" : settingObject.getUtce()));
                        break;
                    case "utcs":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getUtcs() == null ? "" : settingObject.getUtcs()));
                        break;
                    case "datemenu":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getDatemenu() == null ? "" : settingObject.getDatemenu()));
                        break;
                    case "gprsout":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getGprsout() == null ? "" : settingObject.getGprsout()));
                        break;
                    case "gpsmenu":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getGpsmenu() == null ? "" : settingObject.getGpsmenu()));
                        break;
                    case "spklev":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getSpklev() == null ? "" : settingObject.getSpklev()));
                        break;
                    case "handsfree":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getHandsfree() == null ? "" : settingObject.getHandsfree()));
                        break;
                    case "simlist":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getSimlist() == null ? "" : settingObject.getSimlist()));
                        break;


                    case "smsbkp":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getSmsbkp() == null ? "" : settingObject.getSmsbkp()));
                        break;
                    case "gpsint":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getGpsint() == null ? "" : settingObject.getGpsint()));
                        break;
                    case "grace":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getGrace() == null ? "" : settingObject.getGrace()));
                        break;
                    case "gracetxt":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getGracetxt() == null ? "" : settingObject.getGracetxt()));
                        break;
                    case "zone_1":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_1() == null ? "" : settingObject.getZone_1()));
                        break;
                    case "zone_2":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_2() == null ? "" : settingObject.getZone_2()));
                        break;

                    case "zone_3":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_3() == null ? "" : settingObject.getZone_3()));
                        break;
                    case "zone_4":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_4() == null ? "" : settingObject.getZone_4()));
                        break;
                    case "zone_5":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_5() == null ? "" : settingObject.getZone_5()));
                        break;
                    case "zone_6":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_6() == null ? "" : settingObject.getZone_6()));
                        break;
                    case "zone_7":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_7() == null ? "" : settingObject.getZone_7()));
                        break;
                    case "zone_8":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_8() == null ? "" : settingObject.getZone_8()));
                        break;
                    case "zone_9":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_9() == null ? "" : settingObject.getZone_9()));
                        break;
                    case "zone_10":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_10() == null ? "" : settingObject.getZone_10()));
                        break;
                    case "zone_11":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_11() == null ? "" : settingObject.getZone_11()));
                        break;
                    case "zone_12":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_12() == null ? "" : settingObject.getZone_12()));
                        break;
                    case "zone_13":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_13() == null ? "" : settingObject.getZone_13()));
                        break;
                    case "zone_14":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_14() == null ? "" : settingObject.getZone_14()));
                        break;
                    case "zone_15":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_15() == null ? "" : settingObject.getZone_15()));
                        break;
                    case "zone_16":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_16() == null ? "" : settingObject.getZone_16()));
                        break;
                    case "zone_17":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_17() == null ? "" : settingObject.getZone_17()));
                        break;
                    case "zone_18":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_18() == null ? "" : settingObject.getZone_18()));
                        break;
                    case "zone_19":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_19() == null ? "" : settingObject.getZone_19()));
                        break;
                    case "zone_20":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZone_20() == null ? "" : settingObject.getZone_20()));
                        break;

                    case "zonebr":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZonebr() == null ? "" : settingObject.getZonebr()));
                        break;
                    case "zonenot":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZonenot() == null ? "" : settingObject.getZonenot()));
                        break;
                    case "zonetxt":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getZonetxt() == null ? "" : settingObject.getZonetxt()));
                        break;
                    case "apn_n":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getApn_n() == null ? "" : settingObject.getApn_n()));
                        break;
                    case "apn_p":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getApn_p() == null ? "" : settingObject.getApn_p()));
                        break;
                    case "apn_u":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getApn_u() == null ? "" : settingObject.getApn_u()));
                        break;

                    case "iccid":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getIccid() == null ? "" : settingObject.getIccid()));
                        break;

                    case "mapn_n":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getMapn_n() == null ? "" : settingObject.getMapn_n()));
                        break;
                    case "mapn_p":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getMapn_p() == null ? "" : settingObject.getMapn_p()));
                        break;
                    case "mapn_u":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getMapn_u() == null ? "" : settingObject.getMapn_u()));
                        break;
                    case "mms_c":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getMms_c() == null ? "" : settingObject.getMms_c()));
                        break;
                    case "mms_pa":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getMms_pa() == null ? "" : settingObject.getMms_pa()));
                        break;
                    case "mms_pp":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getMms_pp() == null ? "" : settingObject.getMms_pp()));
                        break;
                    case "mms_pwd":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getMms_pwd() == null ? "" : settingObject.getMms_pwd()));
                        break;
                    case "mms_u":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getMms_u() == null ? "" : settingObject.getMms_u()));
                        break;
                    case "numtelsim":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getNumtelsim() == null ? "" : settingObject.getNumtelsim()));
                        break;
                    case "pass":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getPass() == null ? "" : settingObject.getPass()));
                        break;
                    case "pineqpass":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getPineqpass() == null ? "" : settingObject.getPineqpass()));
                        break;
                    case "batal":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getBatal() == null ? "" : settingObject.getBatal()));
                        break;
                    case "batbas":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getBatbas() == null ? "" : settingObject.getBatbas()));
                        break;
                    case "batnot":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getBatnot() == null ? "" : settingObject.getBatnot()));
                        break;
                    case "battxt":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getBattxt() == null ? "" : settingObject.getBattxt()));
                        break;
                    case "batful":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getBatful() == null ? "" : settingObject.getBatful()));
                        break;
                    case "batout":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getBatout() == null ? "" : settingObject.getBatout()));
                        break;
                    case "firmver":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getFirmver() == null ? "" : settingObject.getFirmver()));
                        break;
                    case "imei":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getImei() == null ? "" : settingObject.getImei()));
                        break;
                    case "name":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getName() == null ? "" : settingObject.getName()));
                        break;
                    case "sw":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getSw() == null ? "" : settingObject.getSw()));
                        break;

                    case "trx":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getTrx() == null ? "" : settingObject.getTrx()));
                        break;
                    case "hbi":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getHbi() == null ? "" : settingObject.getHbi()));
                        break;
                    case "uismsnot":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getUismsnot() == null ? "" : settingObject.getUismsnot()));
                        break;
                    case "smode":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getSmode() == null ? "" : settingObject.getSmode()));
                        break;
                    case "alarm_xxx":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getAlarm_xxx() == null ? "" : settingObject.getAlarm_xxx()));
                        break;
                    case "statrep":
                        jsonArray.put(new JSONObject().put("name", listParameterName.get(i)).put("value", settingObject.getStatrep() == null ? "" : settingObject.getStatrep()));
                        break;
                    default:
                        break;
                }
            }

            jsonObject.put("read", jsonArray);
        } catch (JSONException e) {
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;

    }

    /*
     * Read query for factory config
     *
     * */
    public static HashMap<String, String> readQuery(Context context, List<String> listParameterName) {

        // Reads settings row 1 fresh from the database rather than Constant.SETTING_OBJECT. It
        // maps each requested name, as written, to its value, which may be null. Unknown names get
        // no entry. Names that differ only in case get separate keys, while an exact repeat
        // overwrites the same key. A database failure or missing row is logged, and the map built
        // so far is returned. The list must not be null, since its size is read before the try.
        HashMap<String, String> listResponse = new HashMap<>(listParameterName.size());
        try {
            SettingObject settingObject = DatabaseServices.getInstance(context).getSetting(1);
            for (int i = 0; i < listParameterName.size(); i++) {
                switch (listParameterName.get(i).toLowerCase()) {
                    // Unlike convertReadParametersToJsonObject, values go in exactly as returned,
                    // so an unset field appears as a null map value instead of an empty string.
                    case "bearm":
                        listResponse.put(listParameterName.get(i), settingObject.getBearm());
                        break;
                    case "beart":
                        listResponse.put(listParameterName.get(i), settingObject.getBeart());
                        break;
                    case "ipsirf":
                        listResponse.put(listParameterName.get(i), settingObject.getIpsirf());
                        break;
                    case "ipsirf_p":
                        listResponse.put(listParameterName.get(i), settingObject.getIpsirf_p());
                        break;
                    case "url1":
                        listResponse.put(listParameterName.get(i), settingObject.getUrl1());
                        break;
                    case "url2":
                        listResponse.put(listParameterName.get(i), settingObject.getUrl2());
                        break;
                    case "ico":
                        listResponse.put(listParameterName.get(i), settingObject.getIco());
                        break;
                    case "ambcan":
                        listResponse.put(listParameterName.get(i), settingObject.getAmbcan());
                        break;
                    case "amber":
                        listResponse.put(listParameterName.get(i), settingObject.getAmber());
                        break;
                    case "ambnot":
                        listResponse.put(listParameterName.get(i), settingObject.getAmbnot());
                        break;
                    case "ambtim":
                        listResponse.put(listParameterName.get(i), settingObject.getAmbtim());
                        break;
                    case "ambtxt":
                        listResponse.put(listParameterName.get(i), settingObject.getAmbtxt());
                        break;
                    case "rukotxt":
                        listResponse.put(listParameterName.get(i), settingObject.getRukotxt());
                        break;
                    case "ruokcan":
                        listResponse.put(listParameterName.get(i), settingObject.getRuokcan());
                        break;
                    case "ruokdur":
                        listResponse.put(listParameterName.get(i), settingObject.getRuokdur());
                        break;
                    case "ruoknot":
                        listResponse.put(listParameterName.get(i), settingObject.getRuoknot());
                        break;
                    case "ruokper":
                        listResponse.put(listParameterName.get(i), settingObject.getRuokper());
                        break;
                    case "ruoksta":
                        listResponse.put(listParameterName.get(i), settingObject.getRuoksta());
                        break;
                    case "ruoktim":
                        listResponse.put(listParameterName.get(i), settingObject.getRuoktim());
                        break;
                    case "ruoktxt":
                        listResponse.put(listParameterName.get(i), settingObject.getRuoktxt());
                        break;
                    case "anstxt":
                        listResponse.put(listParameterName.get(i), settingObject.getAnstxt());
                        break;
                    case "echfree":
                        listResponse.put(listParameterName.get(i), settingObject.getEchfree());
                        break;
                    case "emc":
                        listResponse.put(listParameterName.get(i), settingObject.getEmc());
                        break;
                    case "emcnot":
                        listResponse.put(listParameterName.get(i), settingObject.getEmcnot());
                        break;
                    case "emctxt":
                        listResponse.put(listParameterName.get(i), settingObject.getEmctxt());
                        break;
                    case "fallsms":
                        listResponse.put(listParameterName.get(i), settingObject.getFallsms());
                        break;
                    case "telarc":
                        listResponse.put(listParameterName.get(i), settingObject.getTelarc());
                        break;
                    case "silentpanic":
                        listResponse.put(listParameterName.get(i), settingObject.getSilentpanic());
                        break;
                    case "anstim":
                        listResponse.put(listParameterName.get(i), settingObject.getAnstim());
                        break;
                    case "emp":
                        listResponse.put(listParameterName.get(i), settingObject.getEmp());
                        break;
                    case "empmic":
                        listResponse.put(listParameterName.get(i), settingObject.getEmpmic());
                        break;
                    case "empnot":
                        listResponse.put(listParameterName.get(i), settingObject.getEmpnot());
                        break;
                    case "empnum":
                        listResponse.put(listParameterName.get(i), settingObject.getEmpnum());
                        break;
                    case "empspk":
                        listResponse.put(listParameterName.get(i), settingObject.getEmpspk());
                        break;
                    case "georepsms":
                        listResponse.put(listParameterName.get(i), settingObject.getGeorepsms());
                        break;
                    case "gpsrep":
                        listResponse.put(listParameterName.get(i), settingObject.getGpsrep());
                        break;
                    case "gpsstat":
                        listResponse.put(listParameterName.get(i), settingObject.getGpsstat());
                        break;
                    case "report":
                        listResponse.put(listParameterName.get(i), settingObject.getReport());
                        break;

                    case "utce":
                        listResponse.put(listParameterName.get(i), settingObject.getUtce());
                        break;

                    case "utcs":
                        listResponse.put(listParameterName.get(i), settingObject.getUtcs());
                        break;
                    case "datemenu":
                        listResponse.put(listParameterName.get(i), settingObject.getDatemenu());
                        break;

                    case "gprsout":
                        listResponse.put(listParameterName.get(i), settingObject.getGprsout());
                        break;

                    case "gpsmenu":
                        listResponse.put(listParameterName.get(i), settingObject.getGpsmenu());
                        break;

                    case "spklev":
                        listResponse.put(listParameterName.get(i), settingObject.getSpklev());
                        break;
                    case "handsfree":
                        listResponse.put(listParameterName.get(i), settingObject.getHandsfree());
                        break;
                    case "simlist":
                        listResponse.put(listParameterName.get(i), settingObject.getSimlist());
                        break;


                    case "smsbkp":
                        listResponse.put(listParameterName.get(i), settingObject.getSmsbkp());
                        break;

                    case "gpsint":
                        listResponse.put(listParameterName.get(i), settingObject.getGpsint());
                        break;

                    case "grace":
                        listResponse.put(listParameterName.get(i), settingObject.getGrace());
                        break;

                    case "gracetxt":
                        listResponse.put(listParameterName.get(i), settingObject.getGracetxt());
                        break;

                    case "zone_1":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_1());
                        break;

                    case "zone_2":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_2());
                        break;

                    case "zone_3":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_3());
                        break;
                    case "zone_4":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_4());
                        break;
                    case "zone_5":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_5());
                        break;
                    case "zone_6":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_6());
                        break;
                    case "zone_7":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_7());
                        break;
                    case "zone_8":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_8());
                        break;
                    case "zone_9":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_9());
                        break;
                    case "zone_10":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_10());
                        break;
                    case "zone_11":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_11());
                        break;
                    case "zone_12":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_12());
                        break;
                    case "zone_13":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_13());
                        break;
                    case "zone_14":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_14());
                        break;
                    case "zone_15":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_15());
                        break;
                    case "zone_16":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_16());
                        break;
                    case "zone_17":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_17());
                        break;
                    case "zone_18":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_18());
                        break;
                    case "zone_19":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_19());
                        break;
                    case "zone_20":
                        listResponse.put(listParameterName.get(i), settingObject.getZone_20());
                        break;

                    case "zonebr":
                        listResponse.put(listParameterName.get(i), settingObject.getZonebr());
                        break;
                    case "zonenot":
                        listResponse.put(listParameterName.get(i), settingObject.getZonenot());
                        break;
                    case "zonetxt":
                        listResponse.put(listParameterName.get(i), settingObject.getZonetxt());
                        break;
                    case "apn_n":
                        listResponse.put(listParameterName.get(i), settingObject.getApn_n());
                        break;
                    case "apn_p":
                        listResponse.put(listParameterName.get(i), settingObject.getApn_p());
                        break;
                    case "apn_u":
                        listResponse.put(listParameterName.get(i), settingObject.getApn_u());
                        break;

                    case "iccid":
                        listResponse.put(listParameterName.get(i), settingObject.getIccid());
                        break;

                    case "mapn_n":
                        listResponse.put(listParameterName.get(i), settingObject.getMapn_n());
                        break;
                    case "mapn_p":
                        listResponse.put(listParameterName.get(i), settingObject.getMapn_p());
                        break;
                    case "mapn_u":
                        listResponse.put(listParameterName.get(i), settingObject.getMapn_u());
                        break;
                    case "mms_c":
                        listResponse.put(listParameterName.get(i), settingObject.getMms_c());
                        break;
                    case "mms_pa":
                        listResponse.put(listParameterName.get(i), settingObject.getMms_pa());
                        break;
                    case "mms_pp":
                        listResponse.put(listParameterName.get(i), settingObject.getMms_pp());
                        break;
                    case "mms_pwd":
                        listResponse.put(listParameterName.get(i), settingObject.getMms_pwd());
                        break;
                    case "mms_u":
                        listResponse.put(listParameterName.get(i), settingObject.getMms_u());
                        break;
                    case "numtelsim":
                        listResponse.put(listParameterName.get(i), settingObject.getNumtelsim());
                        break;
                    case "pass":
                        listResponse.put(listParameterName.get(i), settingObject.getPass());
                        break;
                    case "pineqpass":
                        listResponse.put(listParameterName.get(i), settingObject.getPineqpass());
                        break;
                    case "batal":
                        listResponse.put(listParameterName.get(i), settingObject.getBatal());
                        break;
                    case "batbas":
                        listResponse.put(listParameterName.get(i), settingObject.getBatbas());
                        break;
                    case "batnot":
                        listResponse.put(listParameterName.get(i), settingObject.getBatnot());
                        break;
                    case "battxt":
                        listResponse.put(listParameterName.get(i), settingObject.getBattxt());
                        break;
                    case "batful":
                        listResponse.put(listParameterName.get(i), settingObject.getBatful());
                        break;
                    case "batout":
                        listResponse.put(listParameterName.get(i), settingObject.getBatout());
                        break;
                    case "firmver":
                        listResponse.put(listParameterName.get(i), settingObject.getFirmver());
                        break;
                    case "imei":
                        listResponse.put(listParameterName.get(i), settingObject.getImei());
                        break;
                    case "name":
                        listResponse.put(listParameterName.get(i), settingObject.getName());
                        break;
                    case "sw":
                        listResponse.put(listParameterName.get(i), settingObject.getSw());
                        break;

                    case "trx":
                        listResponse.put(listParameterName.get(i), settingObject.getTrx());
                        break;
                    case "hbi":
                        listResponse.put(listParameterName.get(i), settingObject.getHbi());
                        break;
                    case "uismsnot":
                        listResponse.put(listParameterName.get(i), settingObject.getUismsnot());
                        break;
                    case "smode":
                        listResponse.put(listParameterName.get(i), settingObject.getSmode());
                        break;

                    case "alarm_xxx":
                        listResponse.put(listParameterName.get(i), settingObject.getAlarm_xxx());
                        break;

                    case "statrep":
                        listResponse.put(listParameterName.get(i), settingObject.getStatrep());
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return listResponse;
    }
}
