package doro.assistance.app.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.error.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import doro.assistance.app.R;
import doro.assistance.app.activities.ConfirmRuokActivity;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.activities.RuokActivity;
import doro.assistance.app.dtmf_recognizer.recognizer.DmtfControllerRecognizer;
import doro.assistance.app.dtmf_recognizer.recognizer.IDmtfRecognizer;
import doro.assistance.app.fragments.SafetyCountDownFragment;
import doro.assistance.app.listeners.IDoroBinderListener;
import doro.assistance.app.listeners.IDoroRestListener;
import doro.assistance.app.listeners.IManageNetworkListener;
import doro.assistance.app.model.DoroTaskItem;
import doro.assistance.app.receivers.OutgoingCallReceiver;
import doro.assistance.app.services.location.GpsService;
import doro.assistance.app.services.location.LocationDatabase;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.FileUtils;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;
import doro.assistance.core.connections.DoroHub;
import doro.assistance.core.events.AckCommandListener;
import doro.assistance.core.events.MessageCommandListener;
import doro.assistance.core.messages.JsonMessageHandler;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.AckMessage;
import doro.assistance.core.objects.dto.AckType;
import doro.assistance.core.objects.dto.Alarm;
import doro.assistance.core.objects.dto.AlarmMessage;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.HeartbeatMessageRequest;
import doro.assistance.core.objects.dto.RemoteJsonObject;
import doro.assistance.core.objects.dto.ScaipMessageResponse;
import doro.assistance.core.parsers.JsonDeviceConfigurationParser;
import doro.assistance.core.parsers.JsonRemoteConfigurationParser;
import doro.assistance.core.util.CoreConstant;
import doro.assistance.core.util.DateUtil;
import doro.assistance.core.util.ParserHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Central background service: sends alarms and reports, answers the alarm centre's commands and
 * call-backs, and runs the safety timer, the RUOK check and the periodic timers.
 */
public class DoroAssistanceService extends Service implements IDoroBinderListener, AckCommandListener,
        MessageCommandListener, IDoroRestListener, IManageNetworkListener, IDmtfRecognizer {

    private static final String TAG = "DoroAssistanceService";

    /**
     * On Android O and later the notification needs this channel; NOTIFICATION_ID is used both by
     * startForeground and by the safety-timer updates, so each update replaces the foreground
     * notification in place.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "doro_assistance_service";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Alarm codes sent for the alert screen's exit codes (301..310).
     */
    private static final Map<Integer, String> ALARM_CODES = new HashMap<>();

    static {
        // Exit codes with no entry here, such as 306 or any value outside 301..310, make
        // onAssistanceKeyTrigger return without sending anything.
        ALARM_CODES.put(301, "11000400000000");
        ALARM_CODES.put(302, "11010400000000");
        ALARM_CODES.put(303, "11050400000000");
        ALARM_CODES.put(304, "11050400000000");
        ALARM_CODES.put(305, "11060400000000");
        ALARM_CODES.put(307, "11070400000000");
        ALARM_CODES.put(308, "11260400000000");
        ALARM_CODES.put(309, "11200400000000");
        ALARM_CODES.put(310, "11000400000000");
    }

    /**
     * Fixed codes used directly by the report and device-event paths below; none of them are
     * looked up through ALARM_CODES.
     */
    private static final String GPS_REPORT_CODE = "11080400000000";
    private static final String POWER_ON_CODE = "11100400000000";
    private static final String SWITCH_OFF_CODE = "11110400000000";
    private static final String BATTERY_EOL_CODE = "11120400000000";
    private static final String LOW_BATTERY_CODE = "11130400000000";
    private static final String STATUS_REPORT_CODE = "11140400000000";
    private static final String BT_LOW_BATTERY_CODE = "11210400000000";
    private static final String REMOTE_SETTING_CODE = "11300400000000";

    // Extra keys of doro.ALARM_TIMER_ACTION owned by this service (key == value)
    private static final String WAKE_UP_APP_EXTRA = "WAKE_UP_APP_EXTRA";
    /**
     * handleAlarmTimerListener and reschedule tell the timers apart only by which of these extras
     * the fired intent carries.
     */
    private static final String HEARTBEAT_EXTRA = "HEARTBEAT_EXTRA";
    private static final String STATUS_REPORT_EXTRA = "STATUS_REPORT_EXTRA";
    private static final String GPS_SAMPLING_EXTRA = "GPS_SAMPLING_EXTRA";
    private static final String RUOK_EXTRA = "RUOK_EXTRA";
    // Armed elsewhere: DoroTaskQueue (task timeout) and LocationDatabase (GPS report)
    private static final String DORO_TASK_EXTRA = "DORO_TASK_EXTRA_VALUE";
    /**
     * The task-timeout and GPS-report extras are handled in handleAlarmTimerListener but are not
     * in PERIODIC_TIMERS, so startTimer never arms them and reschedule never re-arms them.
     */
    private static final String GPS_REPORT_EXTRA = "GPS_REPORT_EXTRA";

    /**
     * Order matters: getRequestCode derives each timer's PendingIntent request code from its index
     * here, so reordering or inserting entries changes which request code an already armed alarm
     * of that timer has and cancelTimer would then miss it.
     */
    private static final String[] PERIODIC_TIMERS = {HEARTBEAT_EXTRA, STATUS_REPORT_EXTRA, GPS_SAMPLING_EXTRA, RUOK_EXTRA};
    private static final int WAKE_UP_REQUEST_CODE = 100001;
    // 100002..100005 in PERIODIC_TIMERS order
    private static final int TIMER_REQUEST_CODE = 100002;

    /**
     * 15 minutes is 900 000 ms and 2 minutes is 120 000 ms; DEFAULT_RUOK_ANSWER_TIME is in seconds
     * and is multiplied by 1000 where it is used.
     */
    private static final long WAKE_UP_INTERVAL = 15 * 60 * 1000L;
    private static final long WAITING_CALL_TIMEOUT = 2 * 60 * 1000L;
    private static final int DEFAULT_RUOK_ANSWER_TIME = 20;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running and callers have to check for that.
     */
    private static DoroAssistanceService instance;

    /**
     * Last call state seen (TelephonyManager.EXTRA_STATE_*); never null.
     */
    public static String phoneState = TelephonyManager.EXTRA_STATE_IDLE;

    /**
     * isNetworkOn is set in onCreate and then follows networkOn and networkOff; isCallFallback and
     * isSendingDsip are cleared by onCallEnded.
     */
    public boolean isCallFallback;
    public boolean isNetworkOn;
    public boolean isSendingDsip;
    public boolean safetyTimerCounting;
    /**
     * Remaining safety timer time in milliseconds.
     */
    public long durationTime;

    private DoroTaskQueue taskQueue;
    private TelephonyController telephonyController;
    private DmtfControllerRecognizer dmtfRecognizer;
    /**
     * The safety-timer tick, the RUOK timeout, the delayed answer and the call-back wait are all
     * posted on this main-looper handler, and onDestroy removes every pending one at once with
     * removeCallbacksAndMessages(null).
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OutgoingCallReceiver outgoingCallReceiver;

    private Notification.Builder notificationBuilder;
    private boolean isInitNotificationView;

    /**
     * Absolute end time on the elapsedRealtime clock, which keeps counting in deep sleep and
     * ignores wall-clock changes; each tick recomputes durationTime from it rather than
     * subtracting a second, so late ticks do not drift.
     */
    private long safetyTimerEnd;
    /**
     * Latch for checkLowBattery: set when the warning is shown, cleared only when the level rises
     * above the threshold, so one discharge gives one warning.
     */
    private boolean lowBatteryNotified;
    /**
     * The last SCAIP alarm built by sendAlarm, kept so that a later "snu" reply in onScaipAlarm
     * can retry or fall back with the same message.
     */
    private AlarmMessage lastScaipAlarm;

    // Call-back from the alarm centre (ACK a/b) and alarm calls
    private List<String> expectedNumbers;
    /**
     * Seconds to wait before answering, taken from the ACK; 0 makes the RINGING branch use the
     * anstim setting instead.
     */
    private int incomingCallWait;
    private boolean privateMode;
    private String alarmCallCode;
    private String incomingNumber;
    private String actualOutgoingNumber;
    private boolean answeredAlarmCall;
    private boolean outgoingAlarmCall;
    /**
     * Null while the ring volume is untouched; holds the level saved before lowering it, and
     * onCallEnded restores it and sets this back to null.
     */
    private Integer savedVolume;

    public static DoroAssistanceService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so code reached from the later steps of onCreate can already find the
        // service through getInstance.
        instance = this;
        phoneState = TelephonyManager.EXTRA_STATE_IDLE;
        PreferenceUtils.getInstance().init(this);
        // A failure loading the settings database is only logged and onCreate carries on;
        // onStartUpService and startTimers test Constant.SETTING_OBJECT for null before using it.
        try {
            CommonUtils.setDefaultDB(this);
        } catch (SQLException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        // Goes to the foreground before the heavier setup below.
        showServiceNotification();

        registerReceivers();

        // These static flags survive a previous service instance in the same process, so they are
        // reset before the queue starts, otherwise a task left marked running could hold the new
        // queue.
        Constant.IS_DORO_TASK_RUNNING = false;
        Constant.IS_DORO_TASK_LOOP = true;
        taskQueue = DoroTaskQueue.getInstance();
        // executeOnExecutor with THREAD_POOL_EXECUTOR keeps the queue's blocking loop off the
        // serial executor that plain AsyncTask.execute uses, so the DTMF RecognizerTask, also
        // started on the pool, can still run.
        taskQueue.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        DoroHub.getInstance().setAckCommandListener(this);
        DoroHub.getInstance().setMessageCommandListener(this);
        telephonyController = new TelephonyController();
        isNetworkOn = CommonUtils.isConnected(this);

        // Without a stored token, its arrival (DoroFirebaseInstanceIDService) registers it
        String token = PreferenceUtils.getString("REGISTRATION_FIREBASE_KEY", null);
        // Registers only when a token is stored, Play services are available and registration is
        // not yet marked complete, so a service restart does not register the same token again.
        if (token != null && CommonUtils.checkPlayServices(this) && !PreferenceUtils.getBoolean("registrationComplete", false)) {
            Intent registration = new Intent(this, RegistrationFCMIntentService.class);
            registration.putExtra("RegistrationToken", token);
            startService(registration);
        }

        // The keep-alive alarm is armed on every create; onStartUpService then starts the periodic
        // timers and may send the power-on alarm.
        createAlarmToWakeUpService();
        onStartUpService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is ignored because all setup happens in onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterIfSet(deviceReceiver);
        // Ends any call-back wait, which also unregisters the outgoing-call receiver if one was
        // registered.
        stopWaitingIncomingCall();
        stopDtmfListener();
        safetyTimerCounting = false;
        // Drops every pending Runnable at once, including the safety tick, the RUOK timeout, the
        // delayed answer and the wait timeout.
        mainHandler.removeCallbacksAndMessages(null);
        CommonUtils.removeKeepCPUOn(this);

        // The queue blocks in take(); interrupting it lets it see the stop flag (an empty item
        // would reach its switch with a null type)
        taskQueue.stopTasks();
        taskQueue.cancel(true);
        // Only the periodic timers are cancelled; the keep-alive alarm stays armed.
        cancelTimers();
        stopForeground(true);
        instance = null;
    }

    /**
     * Registers the runtime receivers: battery and connectivity.
     */
    private void registerReceivers() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state straight away; connectivity changes share the same receiver, which
        // dispatches by action.
        IntentFilter deviceFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        deviceFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(deviceReceiver, deviceFilter);
    }

    private void unregisterIfSet(BroadcastReceiver receiver) {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Battery level and plug state, low-battery warning, and network state.
     */
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (CommonUtils.isConnected(context)) {
                    networkOn();
                } else {
                    networkOff();
                }
                return;
            }
            if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                return;
            }
            // A missing level (-1) or a zero scale returns before the division below.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level < 0 || scale <= 0) {
                return;
            }
            // Example: level 45 on scale 50 gives 45 * 100 / 50 = 90 percent; integer division
            // rounds down, so 1 of 3 gives 33.
            int percent = level * 100 / scale;
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // Stored for getBatteryLevel, which reports -1 until this has run once.
            PreferenceUtils.putInt("PERCENT_PHONE_BATTERY", percent);
            // Constant.PLUGGED_USB latches, so the folder and file are prepared once while the
            // flag stays set, not on every battery broadcast while plugged in.
            if (plugged == BatteryManager.BATTERY_PLUGGED_USB && !Constant.PLUGGED_USB) {
                Constant.PLUGGED_USB = true;
                // Exported for the installer to edit while connected; read back when unplugged.
                Constant.PRECONFIG_MODE = 2;
                FileUtils.createPreconfigFolder(DoroAssistanceService.this);
                FileUtils.retrivePreConfigFile(DoroAssistanceService.this);
            }
            // Any non-zero plug type (AC, USB or wireless) counts as charging.
            checkLowBattery(percent, plugged != 0);
        }
    };

    /**
     * Warns once per discharge when the level reaches batbas (batal ON).
     */
    private void checkLowBattery(int percent, boolean charging) {
        SettingObject setting = Constant.SETTING_OBJECT;
        if (setting == null || !isOn(setting.getBatal())) {
            return;
        }
        // parseNumber gives 0 for a missing or non-numeric batbas, in which case the warning fires
        // only at 0 percent. Example with "20": 21% clears the latch, 20% unplugged shows the
        // screen and sends LOW_BATTERY_CODE once, and 19% later does nothing.
        long threshold = parseNumber(setting.getBatbas());
        if (percent > threshold) {
            lowBatteryNotified = false;
            return;
        }
        // Charging at or below the threshold neither warns nor clears the latch; unplugging while
        // still low then warns if it has not already.
        if (!charging && !lowBatteryNotified) {
            lowBatteryNotified = true;
            CommonUtils.startLowBatteryActivity(this, setting.getBattxt(), true);
            sendAlarm(LOW_BATTERY_CODE);
        }
    }

    /**
     * Shows the ongoing notification and keeps the service in the foreground.
     */
    public void showServiceNotification() {
        notificationBuilder = createNotificationBuilder();
        isInitNotificationView = true;
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * With false, the next notification update builds its view again.
     */
    public void setIsInitNotificationView(boolean init) {
        isInitNotificationView = init;
    }

    private Notification.Builder createNotificationBuilder() {
        Notification.Builder builder;
        // The channel is created with IMPORTANCE_LOW each time a builder is made; creating a
        // channel that already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Tapping the notification opens the main activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, DoroAssistanceAppActivity.class), 0);
        return builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setOngoing(true);
    }

    private void updateSafetyTimerNotification() {
        // A new builder is made when none exists yet or after setIsInitNotificationView(false), so
        // the next update starts from a fresh view.
        if (!isInitNotificationView || notificationBuilder == null) {
            notificationBuilder = createNotificationBuilder();
            isInitNotificationView = true;
        }
        // Example: 245 000 ms remaining shows the safety_timer string followed by "04:05".
        notificationBuilder.setContentText(getString(R.string.safety_timer) + " " + formatTime(durationTime));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private static String formatTime(long millis) {
        // Example: 245 000 ms gives 4 minutes and 245 % 60 = 5 seconds, "04:05"; minutes are not
        // capped at 59, so 3 600 000 ms shows "60:00".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * Arms the keep-alive alarm; SystemActionsReceiver restarts the service or calls this again.
     */
    public void createAlarmToWakeUpService() {
        // Every call passes the same request code, extras and FLAG_UPDATE_CURRENT, so repeated
        // calls address one PendingIntent rather than adding further alarms.
        CommonUtils.makeExactAlarmTimer(this, getAlarmManager(), WAKE_UP_REQUEST_CODE, WAKE_UP_INTERVAL,
                WAKE_UP_APP_EXTRA, WAKE_UP_APP_EXTRA, PendingIntent.FLAG_UPDATE_CURRENT,
                System.currentTimeMillis(), false);
    }

    /**
     * Re-arms the one-shot timer that just fired.
     */
    public void reschedule(Intent intent) {
        // Only the four periodic keys are re-armed, and only while the device is activated
        // (STATUS) and settings are loaded.
        for (String key : PERIODIC_TIMERS) {
            if (intent.hasExtra(key) && PreferenceUtils.getBoolean("STATUS", false) && Constant.SETTING_OBJECT != null) {
                startTimer(key);
            }
        }
    }

    public void handleAlarmTimerListener(Intent intent) {
        // One fired intent runs one branch; if an intent carried several of these extras, the
        // first matching branch wins.
        if (intent.hasExtra(DORO_TASK_EXTRA)) {
            LogUtils.e(TAG, "Task timed out");
            endRunningTask();
        } else if (intent.hasExtra(GPS_REPORT_EXTRA)) {
            sendGpsReport();
        } else if (intent.hasExtra(HEARTBEAT_EXTRA)) {
            sendHeartbeat();
        } else if (intent.hasExtra(STATUS_REPORT_EXTRA)) {
            CommonUtils.sendAlarmForPeriodicalReport(this, this, STATUS_REPORT_CODE, null, null, this, 201,
                    null, Constant.SETTING_OBJECT, 0);
        } else if (intent.hasExtra(RUOK_EXTRA)) {
            startRuok();
        } else if (intent.hasExtra(GPS_SAMPLING_EXTRA)) {
            // Samples only inside the utcs..utce window as judged by isWithinLocationReportTime.
            if (CommonUtils.isWithinLocationReportTime(Constant.SETTING_OBJECT.getUtcs(), Constant.SETTING_OBJECT.getUtce())) {
                // LocationDatabase reports only fixes added after the last report time, so the
                // first report period starts with the first sample.
                if (PreferenceUtils.getLong(LocationDatabase.PREF_KEY_LAST_GPS_REPORT_TIME, 0) == 0) {
                    PreferenceUtils.putLong(LocationDatabase.PREF_KEY_LAST_GPS_REPORT_TIME, System.currentTimeMillis());
                }
                // The location fix itself is collected by GpsService.
                startService(new Intent(this, GpsService.class));
            }
        }
    }

    private void startTimers() {
        // When not activated or without settings, all four timers are cancelled instead, so
        // deactivation saved through saveSettings stops them.
        boolean active = PreferenceUtils.getBoolean("STATUS", false) && Constant.SETTING_OBJECT != null;
        for (String key : PERIODIC_TIMERS) {
            if (active) {
                startTimer(key);
            } else {
                cancelTimer(key);
            }
        }
    }

    private void cancelTimers() {
        for (String key : PERIODIC_TIMERS) {
            cancelTimer(key);
        }
    }

    /**
     * Heartbeat every hbi seconds, status report every statrep minutes, location sample every
     * gpsrep minutes, RUOK check at ruoktim then every ruokper days (ruoksta ON).
     */
    private void startTimer(String key) {
        // Each branch turns a settings string into milliseconds, for example hbi "300" gives 300
        // 000 ms and statrep "60" gives 3 600 000 ms.
        SettingObject setting = Constant.SETTING_OBJECT;
        long delay = 0;
        switch (key) {
            case HEARTBEAT_EXTRA:
                delay = parseNumber(setting.getHbi()) * 1000;
                break;
            case STATUS_REPORT_EXTRA:
                delay = parseNumber(setting.getStatrep()) * 60 * 1000;
                break;
            case GPS_SAMPLING_EXTRA:
                delay = parseNumber(setting.getGpsrep()) * 60 * 1000;
                break;
            case RUOK_EXTRA:
                delay = isOn(setting.getRuoksta()) ? getNextRuokDelay(setting) : 0;
                break;
        }
        // A zero or negative delay, from a missing, zero or non-numeric setting, RUOK off, or an
        // unparsable RUOK time, cancels the timer instead of arming it.
        if (delay > 0) {
            CommonUtils.makeExactAlarmTimer(this, getAlarmManager(), getRequestCode(key), delay, key, key,
                    PendingIntent.FLAG_UPDATE_CURRENT, System.currentTimeMillis(), false);
        } else {
            cancelTimer(key);
        }
    }

    /**
     * Time until the next RUOK check; ruoktim is yyMMddHHmmss in UTC. 0 when none is due.
     */
    private static long getNextRuokDelay(SettingObject setting) {
        // A new SimpleDateFormat is built per call because the class is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(DateUtil.DSIP_TIME_PATTERN);
        format.setTimeZone(DateUtil.UTC);
        try {
            // A null or malformed ruoktim throws here and the catch returns 0, which cancels the
            // RUOK timer.
            long next = format.parse(setting.getRuoktim()).getTime();
            long period = parseNumber(setting.getRuokper()) * TimeUnit.DAYS.toMillis(1);
            long now = System.currentTimeMillis();
            // Rolls a past start forward by whole periods to the first time after now. Example:
            // start 10 days ago, period 3 days: 10 / 3 = 3, plus 1 gives 4 periods, 12 days after
            // start, so the delay is 2 days. With period 0 a past time stays negative and
            // startTimer treats it as nothing due.
            if (next <= now && period > 0) {
                next += ((now - next) / period + 1) * period;
            }
            return next - now;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uses the same request code, extras and flags as startTimer so the armed PendingIntent is
     * matched and cancelled.
     */
    private void cancelTimer(String key) {
        CommonUtils.cancelAlarmTimer(this, getAlarmManager(), getRequestCode(key), key, key, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static int getRequestCode(String key) {
        // Example: HEARTBEAT_EXTRA gives 100002 and RUOK_EXTRA gives 100005.
        return TIMER_REQUEST_CODE + Arrays.asList(PERIODIC_TIMERS).indexOf(key);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    private void sendGpsReport() {
        // Fixes recorded since the last report time.
        List<Location> locations = new LocationDatabase(this).getLocationsSinceLastReport();
        CommonUtils.sendAlarmForPeriodicalReport(this, this, GPS_REPORT_CODE, locations, null, this, 201, null,
                Constant.SETTING_OBJECT, 0);
        // After handing the report off, the last report time moves to now, so the next report
        // covers only later fixes, and the sending flag is cleared.
        PreferenceUtils.putLong(LocationDatabase.PREF_KEY_LAST_GPS_REPORT_TIME, System.currentTimeMillis());
        PreferenceUtils.putBoolean(LocationDatabase.PREF_KEY_SENDING_REPORT, false);
    }

    /**
     * Heartbeat to the ico receiver (host:port) over SIP.
     */
    private void sendHeartbeat() {
        SettingObject setting = Constant.SETTING_OBJECT;
        // Example: "host:1234" splits into the host and "1234"; a value without ":" returns
        // without sending, and a non-numeric port is logged instead of sent.
        String[] ico = TextUtils.isEmpty(setting.getIco()) ? new String[0] : setting.getIco().split(":");
        if (ico.length < 2) {
            return;
        }
        HeartbeatMessageRequest heartbeat = new HeartbeatMessageRequest();
        heartbeat.ref = String.valueOf(System.currentTimeMillis());
        heartbeat.aty = "PI";
        heartbeat.tid = setting.getImei();
        try {
            DoroHub.getInstance().sendHeartbeat(heartbeat, setting.getImei(), setting.getTelarc(), ico[0], Integer.parseInt(ico[1]));
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "Invalid ico port: " + setting.getIco());
        }
    }

    /**
     * Alert screen exit code (301..310) or safety-timer start (305) → located alarm.
     */
    @Override
    public void onAssistanceKeyTrigger(int alarmCode) {
        // The exit code is mapped through ALARM_CODES; an unknown code or missing settings stops
        // here.
        String code = ALARM_CODES.get(alarmCode);
        LogUtils.e(TAG, "onAssistanceKeyTrigger " + alarmCode + " -> " + code);
        if (code == null || Constant.SETTING_OBJECT == null) {
            return;
        }
        // With the smode value that sendAlarm treats as SCAIP, the alarm goes out at once without
        // location; other modes wait for a fix from GpsService.
        if ("5".equals(Constant.SETTING_OBJECT.getSmode())) {
            // Marked as sending; onSendingAlarmError and onScaipAlarm clear it.
            Constant.IS_SENDING_ALARM = true;
            sendAlarm(code);
        } else {
            startLocatedAlarm(code);
        }
    }

    /**
     * Location for the alarm arrives as doro.LOCATION_UPDATE_ACTION → handleLocationUpdated.
     */
    private void startLocatedAlarm(String code) {
        Intent gps = new Intent(this, GpsService.class);
        gps.putExtra("doro.KEY_LOCATION_ALARM_CODE", code);
        gps.putExtra("doro.KEY_ALERT_BATTERY_LEVEL", getBatteryLevel());
        startService(gps);
    }

    public void handleLocationUpdated(Location location, String alarmCode) {
        Constant.IS_SENDING_ALARM = true;
        CommonUtils.sendAlarmForAssistance(this, this, alarmCode, Collections.singletonList(location), null, this, 201,
                null, Constant.SETTING_OBJECT, getBatteryLevel(), 0);
    }

    /**
     * Alarm without location; SCAIP mode sends a SCAIP message.
     */
    private void sendAlarm(String code) {
        // Stays null outside SCAIP mode, so CommonUtils receives only the code.
        AlarmMessage alarmMessage = null;
        if ("5".equals(Constant.SETTING_OBJECT.getSmode())) {
            alarmMessage = CommonUtils.createScaipAlarmMessage(code, "0");
            // The code also goes with the SMS fallback when neither address takes the alarm
            Alarm alarm = new Alarm();
            alarm.setAlarmMessage(code);
            alarmMessage.setAlarms(new ArrayList<>(Collections.singletonList(alarm)));
            alarmMessage.setImei(Constant.SETTING_OBJECT.getImei());
            // Kept for a later "snu" reply, which resends it.
            lastScaipAlarm = alarmMessage;
        }
        CommonUtils.sendAlarmForAssistance(this, this, code, null, null, this, 201, alarmMessage,
                Constant.SETTING_OBJECT, getBatteryLevel(), 0);
    }

    private String getBatteryLevel() {
        // -1 until the battery receiver has stored a level.
        return String.valueOf(PreferenceUtils.getInt("PERCENT_PHONE_BATTERY", -1));
    }

    public void handleBatteryEvent(Intent intent, String event) {
        // Sent at most once while the static flag stays set.
        if ("BATTERY_EOL".equals(event) && !Constant.BATTERY.SENT_BATTERY_EOL) {
            Constant.BATTERY.SENT_BATTERY_EOL = true;
            sendAlarm(BATTERY_EOL_CODE);
        }
    }

    public void sendSwitchOffAlarm() {
        sendAlarm(SWITCH_OFF_CODE);
    }

    public void sendBluetoothDeviceLowBatteryAlarm() {
        sendAlarm(BT_LOW_BATTERY_CODE);
    }

    /**
     * Applies SettingFile.ini from the external storage (after the USB cable is pulled).
     */
    public void readPreConfig() {
        // readPreConfigFile starts from the current settings; a null result leaves them as they
        // are and nothing is saved.
        Constant.PRECONFIG_MODE = 1;
        SettingObject setting = FileUtils.readPreConfigFile(this, Constant.SETTING_OBJECT);
        if (setting != null) {
            Constant.SETTING_OBJECT = setting;
            saveSettings();
        }
    }

    public void handleGpsChanged() {
        if (!CommonUtils.isLocationEnabled(this)) {
            // The broadcast is limited to this app's own package.
            sendBroadcast(new Intent("doro.KEY_LOCATION_ALERT").setPackage(getPackageName()));
        }
    }

    public void handleAirPlandeModeChanged() {
        checkSettingsOnScreen();
    }

    public void handleBluetoothChanged() {
        checkSettingsOnScreen();
    }

    /**
     * Lets the main screen re-check GPS, data, Bluetooth and airplane mode while it is shown.
     */
    private void checkSettingsOnScreen() {
        // Only when the app is in front and the first tracked activity is the main screen, so
        // nothing is opened over other screens.
        if (!CommonUtils.isApplicationBroughtToBackground(this) && !Constant.LIST_ACTIVITIES.isEmpty()
                && Constant.LIST_ACTIVITIES.get(0) instanceof DoroAssistanceAppActivity) {
            Intent intent = new Intent(this, DoroAssistanceAppActivity.class);
            intent.setAction("ACTION_CHECK_LOCATION_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void setActualOutgoingNumber(String phoneNumber) {
        actualOutgoingNumber = phoneNumber;
    }

    public void handleSmsMessage(String msgBody, String sender) {
        DoroTaskItem item = newTaskItem("sms");
        item.smsMessage = msgBody;
        item.sendingNumber = sender;
        taskQueue.addTask(item);
    }

    public void handleGcmMessage(String msg) {
        DoroTaskItem item = newTaskItem("push");
        item.pushMessage = msg;
        taskQueue.addTask(item);
    }

    /**
     * Every task carries this service as its ACK, message and REST listener, so results come back
     * to the callbacks below.
     */
    private DoroTaskItem newTaskItem(String type) {
        DoroTaskItem item = new DoroTaskItem();
        item.type = type;
        item.ackCommandListener = this;
        item.messageCommandListener = this;
        item.doroRestListener = this;
        return item;
    }

    private DoroTaskItem newActionItem(String actionType, String url) {
        DoroTaskItem item = newTaskItem("action_by_user");
        item.actionType = actionType;
        item.connectedUrl = url;
        return item;
    }

    private void saveSettings() {
        // Saves first and then re-evaluates the timers, so changed intervals and activation take
        // effect at once.
        DatabaseServices.getInstance(this).updateDatabase(Constant.SETTING_OBJECT);
        startTimers();
    }

    public void startCountdownSafetyTimer(long durationMs) {
        durationTime = durationMs;
        safetyTimerEnd = SystemClock.elapsedRealtime() + durationMs;
        safetyTimerCounting = true;
        // Keeps the CPU running for the countdown so ticks continue with the screen off;
        // stopCountdownSafetyTimer releases it.
        CommonUtils.keepCPUOn(this);
        // Removing the pending tick first means a restart replaces a running countdown instead of
        // doubling the ticks.
        mainHandler.removeCallbacks(safetyTimerTick);
        mainHandler.postDelayed(safetyTimerTick, 1000);
    }

    public void stopCountdownSafetyTimer() {
        mainHandler.removeCallbacks(safetyTimerTick);
        safetyTimerCounting = false;
        CommonUtils.removeKeepCPUOn(this);
        // Rebuilds the plain notification, dropping the timer text.
        showServiceNotification();
    }

    private final Runnable safetyTimerTick = new Runnable() {
        @Override
        public void run() {
            // Clamped at 0 so a late final tick never shows a negative time.
            durationTime = Math.max(0, safetyTimerEnd - SystemClock.elapsedRealtime());
            if (SafetyCountDownFragment.getInstance() != null) {
                SafetyCountDownFragment.getInstance().updateTimer(durationTime);
            }
            if (durationTime > 0) {
                updateSafetyTimerNotification();
                mainHandler.postDelayed(this, 1000);
            } else {
                // At zero the countdown stops itself and raises the alert with source 4.
                stopCountdownSafetyTimer();
                raiseAlert(4);
            }
        }
    };

    private void raiseAlert(int source) {
        // The trigger source goes through a static field rather than the intent.
        Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE = source;
        startActivity(new Intent(this, DoroAssistanceAppActivity.class)
                .setAction(DoroAssistanceAppActivity.ACTION_ASSISTANCE_ALERT)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void startRuok() {
        CommonUtils.startRuokActivity(this, "doro.RUOK_ACTION", "RUOK");
    }

    /**
     * Starts the answer countdown (ruokcan seconds) of the open RUOK screen.
     */
    @Override
    public void onRuokStartTimer() {
        // Example: ruokcan "30" gives 30 s; empty, non-numeric or "0" falls back to 20 s.
        long seconds = Constant.SETTING_OBJECT == null ? 0 : parseNumber(Constant.SETTING_OBJECT.getRuokcan());
        mainHandler.removeCallbacks(ruokTimeout);
        mainHandler.postDelayed(ruokTimeout, (seconds > 0 ? seconds : DEFAULT_RUOK_ANSWER_TIME) * 1000);
    }

    public void stopRuokCountdown() {
        mainHandler.removeCallbacks(ruokTimeout);
    }

    /**
     * Assistance key during the check: the negative answer is sent at once (308). An alert screen
     * would lose its trigger source to the key's own alert, which AssistanceKeyReceiver opens next.
     */
    public void ruokNegativeTrigger() {
        onAssistanceKeyTrigger(308);
    }

    private final Runnable ruokTimeout = new Runnable() {
        @Override
        public void run() {
            // Read before the flags are cleared because it chooses the alert source: 6 when the
            // confirmation screen was open, otherwise 5.
            boolean confirmOpen = PreferenceUtils.getBoolean("IS_CONFIRM_RUOK_OPEN", false);
            // Iterates a copy so changes to the list made while finishing activities do not
            // disturb the loop.
            for (Activity activity : new ArrayList<>(Constant.LIST_ACTIVITIES)) {
                if (activity instanceof RuokActivity || activity instanceof ConfirmRuokActivity) {
                    activity.finish();
                }
            }
            PreferenceUtils.putBoolean("IS_RUOK_OPEN", false);
            PreferenceUtils.putBoolean("IS_CONFIRM_RUOK_OPEN", false);
            raiseAlert(confirmOpen ? 6 : 5);
        }
    };

    public void handlePhoneStateListener(Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null) {
            return;
        }
        String previousState = phoneState;
        // The previous state is kept because only OFFHOOK to IDLE ends a call; RINGING to IDLE, a
        // missed call, skips onCallEnded.
        phoneState = state;
        Constant.IS_CALLING = !TelephonyManager.EXTRA_STATE_IDLE.equals(state);
        LogUtils.e(TAG, "Phone state " + previousState + " -> " + state);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Acts only while waiting for a call-back; with no expected numbers any caller
            // matches.
            if (Constant.IS_WAITTING_INCOMMING_CALL && isExpectedNumber(number)) {
                incomingNumber = number;
                telephonyController.init(this);
                // The volume is saved before lowering so onCallEnded can restore it.
                savedVolume = telephonyController.getSoundLevel();
                telephonyController.setStreamVolumeToLowest(this);
                // Example: ACK wait 0 and anstim "5" answer after 5 s; a non-numeric anstim gives
                // 0 and an answer at once.
                long wait = incomingCallWait > 0 ? incomingCallWait : parseNumber(Constant.SETTING_OBJECT.getAnstim());
                mainHandler.removeCallbacks(answerCall);
                mainHandler.postDelayed(answerCall, wait * 1000);
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // DTMF listening runs only for alarm calls; any previous recognizer is stopped first
            // so only one records.
            if (answeredAlarmCall || outgoingAlarmCall || Constant.IS_CALL_TELARC) {
                stopDtmfListener();
                telephonyController.init(this);
                telephonyController.initForDmtf();
                dmtfRecognizer = new DmtfControllerRecognizer(this);
                dmtfRecognizer.start();
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // Cancels a pending answer when the caller hangs up first.
            mainHandler.removeCallbacks(answerCall);
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(previousState)) {
                onCallEnded();
            }
        }
    }

    private final Runnable answerCall = new Runnable() {
        @Override
        public void run() {
            // Checked again because the call may have ended or been picked up during the delay.
            if (!TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
                return;
            }
            SettingObject setting = Constant.SETTING_OBJECT;
            answeredAlarmCall = true;
            // Speaker only when not in private mode and both echfree and empspk are ON.
            telephonyController.setSpeakers(!privateMode && isOn(setting.getEchfree()) && isOn(setting.getEmpspk()));
            telephonyController.setMicrophones(isOn(setting.getEmpmic()));
            telephonyController.autoPickCall(DoroAssistanceService.this);
        }
    };

    private boolean isExpectedNumber(String number) {
        // A null or empty list accepts any caller.
        if (expectedNumbers == null || expectedNumbers.isEmpty()) {
            return true;
        }
        for (String expected : expectedNumbers) {
            // PhoneNumberUtils.compare matches numbers that differ only in formatting.
            if (expected != null && PhoneNumberUtils.compare(expected, number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * End of a call: clears the call flags and reports an alarm call to the receiver.
     */
    private void onCallEnded() {
        isCallFallback = false;
        Constant.IS_CALL_TELARC = false;
        isSendingDsip = false;
        stopDtmfListener();
        stopWaitingIncomingCall();
        if (savedVolume != null) {
            telephonyController.setStreamVolumeToNormal(savedVolume, this);
            savedVolume = null;
        }
        // Reports only alarm calls that have a code, with the incoming number for an answered call
        // and the dialled number for an outgoing one.
        if (alarmCallCode != null && (answeredAlarmCall || outgoingAlarmCall)) {
            CommonUtils.sendAlarmForIncomingOrOutgoingCall(this, this, false, alarmCallCode,
                    answeredAlarmCall ? incomingNumber : null, outgoingAlarmCall ? actualOutgoingNumber : null,
                    this, 201, null, Constant.SETTING_OBJECT, 0);
        }
        // Cleared after the report so the next call starts from a clean state.
        answeredAlarmCall = false;
        outgoingAlarmCall = false;
        alarmCallCode = null;
        incomingNumber = null;
    }

    private void stopWaitingIncomingCall() {
        Constant.IS_WAITTING_INCOMMING_CALL = false;
        expectedNumbers = null;
        mainHandler.removeCallbacks(waitingCallTimeout);
        // Unregistered and nulled together, so onIncomingCall registers a fresh receiver next
        // time.
        unregisterIfSet(outgoingCallReceiver);
        outgoingCallReceiver = null;
    }

    private final Runnable waitingCallTimeout = new Runnable() {
        @Override
        public void run() {
            // If a call is in progress at timeout the wait stays on until onCallEnded clears it.
            if (!TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
                stopWaitingIncomingCall();
            }
        }
    };

    @Override
    public void stopDtmfListener() {
        if (dmtfRecognizer != null) {
            dmtfRecognizer.stop();
            dmtfRecognizer = null;
        }
    }

    @Override
    public void recognizedKey(char key) {
        LogUtils.e(TAG, "DTMF key: " + key);
        // Each key is also appended to the app's log file under "CALL".
        FileUtils.writeAppend(CommonUtils.getLogFilePath(this), CommonUtils.generateLogText("CALL", "DTMF key: " + key));
    }

    @Override
    public int getAudioSource() {
        // The recognizer records from the microphone source.
        return MediaRecorder.AudioSource.MIC;
    }

    /**
     * Periodic timers and the power-on alarm after a boot.
     */
    @Override
    public void onStartUpService() {
        startTimers();
        // The power-on alarm goes out once while the static flag stays set, even if the service is
        // recreated.
        if (!Constant.IS_SENT_INITIALIZATION_SYSTEM && Constant.SETTING_OBJECT != null) {
            Constant.IS_SENT_INITIALIZATION_SYSTEM = true;
            sendAlarm(POWER_ON_CODE);
        }
    }

    @Override
    public void startKillTimer() {
        LogUtils.e(TAG, "startKillTimer");
    }

    @Override
    public void stopKillTimer() {
        LogUtils.e(TAG, "stopKillTimer");
    }

    @Override
    public void onAckZero() {
        LogUtils.e(TAG, "onAckZero");
        // Releases the CPU wake hold and frees the queue for its next task.
        CommonUtils.removeKeepCPUOn(this);
        taskQueue.setIsRunning(false);
    }

    /**
     * ACK a/b: the alarm centre calls back from one of the numbers; answered after the wait.
     */
    @Override
    public void onIncomingCall(List<String> listPhoneCall, int timeAcceptIncomingCall, AckType ackType, String alarmCode, boolean privateMode) {
        LogUtils.e(TAG, "onIncomingCall " + listPhoneCall + ", wait " + timeAcceptIncomingCall);
        // Copied, so later changes to the given list do not affect matching.
        expectedNumbers = new ArrayList<>(listPhoneCall);
        incomingCallWait = timeAcceptIncomingCall;
        this.privateMode = privateMode;
        alarmCallCode = alarmCode;
        Constant.IS_WAITTING_INCOMMING_CALL = true;
        // Registered once per wait; a second ACK reuses the existing receiver.
        if (outgoingCallReceiver == null) {
            outgoingCallReceiver = new OutgoingCallReceiver();
            registerReceiver(outgoingCallReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        }
        mainHandler.removeCallbacks(waitingCallTimeout);
        // The wait lasts two minutes, and a new ACK restarts it.
        mainHandler.postDelayed(waitingCallTimeout, WAITING_CALL_TIMEOUT);
        if (Constant.SETTING_OBJECT != null && !TextUtils.isEmpty(Constant.SETTING_OBJECT.getAnstxt())) {
            CommonUtils.startWaitingTimeActivity(this, Constant.SETTING_OBJECT.getAnstxt());
        }
        taskQueue.setIsRunning(false);
    }

    /**
     * ACK r/s: call the alarm centre.
     */
    @Override
    public void onOutgoingCall(String recipient, AckType ackType, String alarmCode) {
        LogUtils.e(TAG, "onOutgoingCall " + recipient);
        alarmCallCode = alarmCode;
        outgoingAlarmCall = true;
        actualOutgoingNumber = recipient;
        CommonUtils.startcall(this, recipient);
        taskQueue.setIsRunning(false);
    }

    @Override
    public void onDisplayMessage(String message) {
        CommonUtils.startAckDActivity(this, message);
    }

    @Override
    public void onRemoteSettings(String recipient, int port) {
        LogUtils.e(TAG, "onRemoteSettings " + recipient + ":" + port);
        taskQueue.setIsRunning(false);
        // An http recipient is fetched by a queued REST task; anything else opens an IP session by
        // sending REMOTE_SETTING_CODE.
        if (recipient.contains("http")) {
            taskQueue.addTask(newActionItem("action_remote_rest", recipient));
        } else {
            startRemoteIpSession(recipient, port);
        }
    }

    @Override
    public void onFactorySettings(String recipient, int port) {
        LogUtils.e(TAG, "onFactorySettings " + recipient + ":" + port);
        taskQueue.setIsRunning(false);
        if (recipient.contains("http")) {
            DoroRestHandler.getInstance(this).getDefaultRemoteConfiguration(recipient, this, null);
        } else {
            startRemoteIpSession(recipient, port);
        }
    }

    private void startRemoteIpSession(String ip, int port) {
        // The host and port are passed as one "host:port" string.
        CommonUtils.sendAlarmForAssistance(this, this, REMOTE_SETTING_CODE, null, ip + ":" + port, this, 201, null,
                Constant.SETTING_OBJECT, getBatteryLevel(), 0);
    }

    @Override
    public void onReceivedEventLogRequest(String recipient) {
        LogUtils.e(TAG, "onReceivedEventLogRequest " + recipient);
        taskQueue.setIsRunning(false);
        taskQueue.addTask(newActionItem("action_event_log", recipient));
    }

    @Override
    public void onReceivedRUOKRequest() {
        startRuok();
        taskQueue.setIsRunning(false);
    }

    @Override
    public void onIpConnectionSuccess(String ipPort) {
        LogUtils.e(TAG, "onIpConnectionSuccess " + ipPort);
    }

    /**
     * url1 failed → url2 (202) when it differs; otherwise the SMS/call fallback.
     */
    @Override
    public void onSendingAlarmError(AlarmMessage alarmMessage) {
        LogUtils.e(TAG, "onSendingAlarmError");
        taskQueue.setIsRunning(false);
        SettingObject setting = Constant.SETTING_OBJECT;
        if (alarmMessage == null || setting == null) {
            Constant.IS_SENDING_ALARM = false;
            return;
        }
        // Example: first failure (counter 0) with a different, non-empty url2 sets the counter to
        // 1 and resends with 202; a second failure, or a missing or equal url2, goes to the SMS
        // fallback.
        if (alarmMessage.numConnectionAttempt == 0 && !TextUtils.isEmpty(setting.getUrl2())
                && !setting.getUrl2().equals(setting.getUrl1())) {
            alarmMessage.numConnectionAttempt = 1;
            CommonUtils.sendAlarmForAssistance(this, this, null, null, null, this, 202, alarmMessage, setting,
                    getBatteryLevel(), 1);
            return;
        }
        Constant.IS_SENDING_ALARM = false;
        onFallbackSMS(alarmMessage);
    }

    @Override
    public void onFallbackSMS(AlarmMessage alarmMessage) {
        // The fallback task reads the alarm code, so only alarms with a code are queued
        if (alarmMessage.getAlarms() == null || alarmMessage.getAlarms().isEmpty()) {
            // Returns without queueing and without touching the queue's running state.
            return;
        }
        // The fallback task gets both addresses and the smsbkp number.
        DoroTaskItem item = newActionItem("action_fallback_sms", null);
        item.alarmMessage = alarmMessage;
        item.ipForward1 = Constant.SETTING_OBJECT.getUrl1();
        item.ipForward2 = Constant.SETTING_OBJECT.getUrl2();
        item.sendingNumber = Constant.SETTING_OBJECT.getSmsbkp();
        taskQueue.addTask(item);
    }

    @Override
    public void onUpdateSetting(SettingObject settingObject) {
        LogUtils.e(TAG, "onUpdateSetting");
        // A null object keeps the current settings but still frees the queue.
        if (settingObject != null) {
            Constant.SETTING_OBJECT = settingObject;
            saveSettings();
        }
        taskQueue.setIsRunning(false);
    }

    @Override
    public void onRemoteSuccess() {
        taskQueue.setIsRunning(false);
    }

    @Override
    public void onError(String message) {
        LogUtils.e(TAG, "onError " + message);
        endRunningTask();
    }

    /**
     * An alarm attempt still running (neither answered nor failed) fails as a refused one does;
     * any other task is released.
     */
    private void endRunningTask() {
        DoroTaskItem item = DoroTaskQueue.currentItem;
        // Only a running IP alarm task counts as an alarm attempt.
        if (Constant.IS_DORO_TASK_RUNNING && item != null && "action_ip".equals(item.actionType)) {
            onSendingAlarmError(item.alarmMessage);
        } else {
            taskQueue.setIsRunning(false);
        }
    }

    @Override
    public void onHeartBeat(String recipient) {
        LogUtils.e(TAG, "onHeartBeat " + recipient);
    }

    /**
     * SCAIP reply: "mre" 0 received, "cre" 62 call tnu, other "cre" handled, "snu" failure.
     */
    @Override
    public void onScaipAlarm(ScaipMessageResponse scaipResonse, String field, int code, String recipient) {
        LogUtils.e(TAG, "onScaipAlarm " + field + " " + code);
        // "snu" resends the stored SCAIP message, which may move on to url2 or the SMS fallback.
        if ("snu".equals(field)) {
            onSendingAlarmError(lastScaipAlarm);
            return;
        }
        Constant.IS_SENDING_ALARM = false;
        CommonUtils.removeKeepCPUOn(this);
        // Only "cre" with code 62 and a non-empty recipient dials.
        if ("cre".equals(field) && code == 62 && !TextUtils.isEmpty(recipient)) {
            outgoingAlarmCall = true;
            actualOutgoingNumber = recipient;
            CommonUtils.startcall(this, recipient);
        }
        taskQueue.setIsRunning(false);
    }

    @Override
    public void onReadCommand(String responsePacket, String recipient) {
        // The reply packet is queued as an SMS back to the requester.
        DoroTaskItem item = newActionItem("action_sms", null);
        item.smsMessage = responsePacket;
        item.sendingNumber = recipient;
        taskQueue.addTask(item);
        taskQueue.setIsRunning(false);
    }

    @Override
    public void onWriteCommand(DoroObject rp) {
        // A non-null result from writeQuery means something was applied, so it is saved and the
        // timers re-evaluated.
        if (CommonUtils.writeQuery(Constant.SETTING_OBJECT, rp) != null) {
            saveSettings();
        }
        taskQueue.setIsRunning(false);
    }

    @Override
    public void onRUOKCommand() {
        startRuok();
        taskQueue.setIsRunning(false);
    }

    @Override
    public void onGpsRequestCommand() {
        // A location request is answered as a located alarm with GPS_REPORT_CODE.
        startLocatedAlarm(GPS_REPORT_CODE);
        taskQueue.setIsRunning(false);
    }

    @Override
    public void onActivateSuccess(String recipient, int portDoroOrTls) {
        LogUtils.e(TAG, "onActivateSuccess " + recipient + ":" + portDoroOrTls);
        // STATUS true lets saveSettings arm the timers.
        PreferenceUtils.putBoolean("STATUS", true);
        if (!TextUtils.isEmpty(recipient)) {
            // Example: recipient "host" and port 443 store "host:443"; an http recipient or a port
            // of 0 or less is stored unchanged.
            Constant.SETTING_OBJECT.setUrl1(recipient.contains("http") || portDoroOrTls <= 0
                    ? recipient : recipient + ":" + portDoroOrTls);
        }
        saveSettings();
        sendBroadcast(new Intent("doro.ACT").setPackage(getPackageName()));
        taskQueue.setIsRunning(false);
    }

    @Override
    public void onDeactivateSuccess() {
        LogUtils.e(TAG, "onDeactivateSuccess");
        PreferenceUtils.putBoolean("STATUS", false);
        cancelTimers();
        sendBroadcast(new Intent("doro.DEACT").setPackage(getPackageName()));
        taskQueue.setIsRunning(false);
    }

    /**
     * REST replies: 106 alarm ACK (its callbacks end the task), 105 remote configuration, 109
     * factory template.
     */
    @Override
    public void onResponse(JSONObject response, int statusCode, String message, AlarmMessage alarmMessage) {
        LogUtils.e(TAG, "onResponse " + statusCode + " " + message);
        try {
            switch (statusCode) {
                case CoreConstant.HTTP_TYPE.SENDING_ALARM:
                    // Returns without the setIsRunning call at the end because handleAck ends the
                    // task on every path.
                    handleAck((AckMessage) new JsonMessageHandler().unpack(response.toString()), alarmMessage);
                    return;
                case CoreConstant.HTTP_TYPE.REMOTE_CONFIGURATION:
                    RemoteJsonObject remote = (RemoteJsonObject) new JsonRemoteConfigurationParser()
                            .parse(ParserHelper.ParseToJsonObject(response.toString()));
                    // Settings are saved only when the write list changed something.
                    if (remote.getWrite() != null && CommonUtils.writeQuery(Constant.SETTING_OBJECT, remote.getWrite()) != null) {
                        saveSettings();
                    }
                    // An empty object is posted when the request has no read list.
                    JSONObject read = remote.getRead() != null
                            ? CommonUtils.convertReadParametersToJsonObject(Constant.SETTING_OBJECT, remote.getRead())
                            : new JSONObject();
                    DoroRestHandler.getInstance(this).postRemoteConfiguration(message, this, remote.getAckID(), read);
                    break;
                case CoreConstant.HTTP_TYPE.DEFAULT_REMOTE_CONFIGURATION:
                    JsonObject template = ParserHelper.ParseToJsonObject(response.toString());
                    // Only the first array in the template is applied.
                    for (Entry<String, JsonElement> entry : template.entrySet()) {
                        if (entry.getValue().isJsonArray()) {
                            DoroObject factory = new JsonDeviceConfigurationParser().parseList(entry.getValue().getAsJsonArray());
                            if (CommonUtils.writeQuery(Constant.SETTING_OBJECT, factory) != null) {
                                saveSettings();
                            }
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any parse failure is logged and the task is still released below.
            LogUtils.e(TAG, "Cannot handle response " + statusCode + ": " + e.getMessage());
        }
        taskQueue.setIsRunning(false);
    }

    /**
     * Same dispatch as the DSIP handler for an ACK received over REST; every path ends the task.
     */
    private void handleAck(AckMessage ack, AlarmMessage alarmMessage) {
        List<String> numbers = new ArrayList<>();
        if (ack.getPhoneNumbers() != null) {
            numbers.addAll(ack.getPhoneNumbers());
        }
        // The "TELARC" placeholder becomes the configured telarc number; only its first occurrence
        // is replaced.
        int telArcIndex = numbers.indexOf("TELARC");
        if (telArcIndex >= 0) {
            numbers.set(telArcIndex, Constant.SETTING_OBJECT.getTelarc());
        }
        String alarmCode = "";
        // The code of the first alarm, or an empty string when there is none.
        if (alarmMessage != null && alarmMessage.getAlarms() != null && !alarmMessage.getAlarms().isEmpty()) {
            alarmCode = alarmMessage.getAlarms().get(0).getAlarmMessage();
        }
        switch (ack.getAckType()) {
            case a:
            case b:
                onIncomingCall(numbers, ack.getTimeAcceptIncomingCall(), ack.getAckType(), alarmCode, ack.isPrivateMode());
                return;
            case r:
            case s:
                // r or s with no number falls through to onAckZero.
                if (!numbers.isEmpty()) {
                    onOutgoingCall(numbers.get(0), ack.getAckType(), alarmCode);
                    return;
                }
                break;
            case d:
                onDisplayMessage(ack.getMessage());
                break;
            case t:
            case u:
                // t or u needs a non-empty ip and a positive port, otherwise onAckZero.
                if (!TextUtils.isEmpty(ack.getIp()) && ack.getPort() > 0) {
                    if (ack.getAckType() == AckType.t) {
                        onRemoteSettings(ack.getIp(), ack.getPort());
                    } else {
                        onFactorySettings(ack.getIp(), ack.getPort());
                    }
                    return;
                }
                break;
            case j:
                // j needs an http address, otherwise onAckZero.
                if (!TextUtils.isEmpty(ack.getIp()) && ack.getIp().contains("http")) {
                    onReceivedEventLogRequest(ack.getIp());
                    return;
                }
                break;
            case k:
                onReceivedRUOKRequest();
                return;
            default:
                break;
        }
        // Every ACK type that did not return above ends here, which frees the queue.
        onAckZero();
    }

    @Override
    public void onError(int errorType, AlarmMessage alarmMessage) {
        LogUtils.e(TAG, "onError " + errorType);
        // Only alarm sends go to the url2 or SMS fallback; other request errors just free the
        // queue.
        if (errorType == CoreConstant.HTTP_TYPE.SENDING_ALARM) {
            onSendingAlarmError(alarmMessage);
        } else {
            taskQueue.setIsRunning(false);
        }
    }

    @Override
    public void onVolleyError(VolleyError volleyError) {
        LogUtils.e(TAG, "onVolleyError " + volleyError);
    }

    @Override
    public void networkOn() {
        isNetworkOn = true;
    }

    @Override
    public void networkOff() {
        isNetworkOn = false;
    }

    private static boolean isOn(String value) {
        // Case-insensitive "ON"; null and any other value count as off.
        return "ON".equalsIgnoreCase(value);
    }

    private static long parseNumber(String value) {
        try {
            // Trims first; null or non-numeric gives 0, while negative numbers pass through as
            // parsed.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
