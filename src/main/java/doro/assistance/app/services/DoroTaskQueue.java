/*
 * Runs a background loop that takes task items from the shared queue Constant.QUEUE_TASK one at a
 * time. It dispatches each item by type: an incoming SMS, a push message, or a user action such as
 * sending an alarm over REST or IP, sending an SMS, fetching remote settings or uploading the
 * event log. Callers add items with addTask and start the loop by executing the AsyncTask; the
 * loop repeats while Constant.IS_DORO_TASK_LOOP is true, and stopTasks clears that flag.
 * Constant.IS_DORO_TASK_RUNNING marks one task in flight: the loop sets it before each dispatch
 * and waits while it is set, and setIsRunning(false) clears it and cancels the per-task alarm
 * timer. That call comes either from the failure branches here or from listeners once the work
 * ends.
 */
package doro.assistance.app.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.error.VolleyError;

import doro.assistance.app.R;
import doro.assistance.app.listeners.IDoroRestListener;
import doro.assistance.app.model.DoroTaskItem;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.FileUtils;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;
import doro.assistance.core.connections.DoroHub;
import doro.assistance.core.objects.dto.AlarmMessage;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DoroTaskQueue extends AsyncTask<Void, Void, Void> {

    private final static String TAG = "DORO_TASK";
    /**
     * Delay for the alarm timer started with each task, in milliseconds: 13000 ms is 13 s.
     */
    private final static int TIMER_TASK_TIME_OUT = 13000; // MILLI SECOND
    private static DoroTaskQueue instance;
    /**
     * Item being dispatched. It is replaced each time the loop takes a new item, and the branches
     * below read and change its fields through this public static field.
     */
    public static DoroTaskItem currentItem;

    /**
     * Returns the static instance when it is set, and otherwise a new DoroTaskQueue. The queue and
     * flags live in Constant, so every instance adds to, clears and loops over the same tasks.
     */
    public static DoroTaskQueue getInstance() {
        if (instance == null) {
            return new DoroTaskQueue();
        }
        return instance;
    }

    /**
     * Add new Doro item to queue and then execute in background thread
     *
     * @param item - the object contains all information need to execute task
     */
    public void addTask(DoroTaskItem item) {
        if (item != null) {
            LogUtils.e(TAG, "Is running Task queue: " + Constant.IS_DORO_TASK_LOOP);
            LogUtils.e(TAG, "Add Item - " + item.type);
            // offer returns false instead of blocking when the queue refuses the item, so the item
            // is dropped and only logged. A null item is ignored without a log line.
            if (!Constant.QUEUE_TASK.offer(item)) {
                LogUtils.e(TAG, "Error adding new task in queue. Queue size: " + Constant.QUEUE_TASK.size());
            }
        }
    }

    /**
     * Set task queue runs status is stopping
     */
    public void stopTasks() {
        LogUtils.e(TAG, "Stopping task queue");
        // Only clears the loop flag, which is read at the top of each pass. The current pass
        // finishes first, and a thread already blocked in take() keeps waiting until another item
        // arrives.
        Constant.IS_DORO_TASK_LOOP = false;
    }

    /**
     * Set task queue runs status
     *
     * @param isRunning - running status ( TRUE / FALSE)
     */
    public void setIsRunning(boolean isRunning) {
        // Setting false lets the loop in doInBackground take the next item. It also cancels the
        // per-task timer with the same id 100014, extra key and flag that makeAlarmTimer is given
        // in doInBackground. Cancelling is skipped when no service instance exists.
        Constant.IS_DORO_TASK_RUNNING = isRunning;
        if (!isRunning) {
            LogUtils.e(TAG, "FINISH TASK");
            if (DoroAssistanceService.getInstance() != null) {
                CommonUtils.cancelAlarmTimer(DoroAssistanceService.getInstance(), (AlarmManager) DoroAssistanceService
                                .getInstance().getSystemService(Context.ALARM_SERVICE),
                        100014, "DORO_TASK_EXTRA_VALUE",
                        "", PendingIntent.FLAG_ONE_SHOT);
            }
        }
    }

    /**
     * Clear all task in queue
     */
    public void clearTasks() {
        // Removes pending items only; a task already taken keeps running and currentItem is
        // unchanged.
        Constant.QUEUE_TASK.clear();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // The service supplies the Context for alarms, log paths, resources and SMS. Without it
        // the loop never starts and queued items stay where they are.
        DoroAssistanceService mAssistantService = DoroAssistanceService.getInstance();
        if (mAssistantService == null) {
            return null;
        }

        DoroTaskItem item = null;
        while (Constant.IS_DORO_TASK_LOOP) {
            // if there is currently a task is running, we have to wait it finish
            if (Constant.IS_DORO_TASK_RUNNING) {
                continue;
            }
            try {
                // take blocks until an item is available, so an empty queue parks the thread here.
                // On interrupt the item is nulled and the loop starts a new pass.
                item = Constant.QUEUE_TASK.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                item = null;
            }
            if (item == null) {
                continue;
            }

            // currentItem is replaced before the running flag is set, so the listeners installed
            // for this task find its fields.
            currentItem = new DoroTaskItem(item);
            LogUtils.e(TAG, "START TASK ---");
            // Set before dispatch. Branches that hand work to DoroHub or DoroRestHandler leave it
            // set, and clearing it is then left to the code that finishes that work; branches that
            // stop early clear it themselves.
            Constant.IS_DORO_TASK_RUNNING = true;

            try {
                // A fixed 2-second pause before each task is dispatched.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //START 13s TIMER
            CommonUtils.makeAlarmTimer(mAssistantService, (AlarmManager) mAssistantService.getSystemService(Context.ALARM_SERVICE),
                    100014, TIMER_TASK_TIME_OUT, "DORO_TASK_EXTRA_VALUE",
                    "", PendingIntent.FLAG_ONE_SHOT, System.currentTimeMillis(), false);

            // Empty default, so the log writes below have a value when building the log text
            // fails, as in the REST branch's JSONException catch.
            String logText = "";

            // Types handled are "sms", "push" and "action_by_user"; any other type is ignored.
            switch (currentItem.type) {
                case "sms":
                    LogUtils.e(TAG, "TASK - SMS");
                    try {
                        LogUtils.e(TAG, "SMS RAW Content: " + currentItem.smsMessage);
                        // The raw SMS text is URL-decoded before the marker check. For example,
                        // "%3C%40" becomes "<@" and "+" becomes a space. A malformed escape throws
                        // into the catch below, which ends the task.
                        currentItem.smsMessage = URLDecoder.decode(currentItem.smsMessage, "UTF-8").trim();
                        LogUtils.e(TAG, "SMS Content: " + currentItem.smsMessage);
                        // Only messages that contain "<@" are logged and handed to DoroHub; any
                        // other text ends the task without action.
                        if (currentItem.smsMessage.contains("<@")) {
                            String logEntry = CommonUtils.generateLogText("SYSTEM",
                                    "Receiving message: " + currentItem.smsMessage);
                            FileUtils.writeAppend(CommonUtils.getLogFilePath(mAssistantService), logEntry);
                            // DoroHub needs the saved settings object with a non-empty IMEI and
                            // smode; if any of them is missing, the SMS is dropped and the task
                            // ends.
                            if (Constant.SETTING_OBJECT != null &&
                                    !TextUtils.isEmpty(Constant.SETTING_OBJECT.getImei()) &&
                                    !TextUtils.isEmpty(Constant.SETTING_OBJECT.getSmode())) {
                                // TODO should we use the Connect URL as IP FOR FEEDBACK
                                DoroHub doroHub = DoroHub.getInstance();
                                // The item's listeners are installed on the DoroHub singleton just
                                // before the hand-off, so replies reach this task; the next task
                                // that uses DoroHub replaces them.
                                doroHub.setAckCommandListener(currentItem.ackCommandListener);
                                doroHub.setMessageCommandListener(currentItem.messageCommandListener);
                                doroHub.handleSMS(currentItem.smsMessage, Constant.SETTING_OBJECT.getImei(),
                                        "", -1, Constant.SETTING_OBJECT, currentItem.sendingNumber);
                            } else {
                                setIsRunning(false);
                            }
                        } else {
                            setIsRunning(false);
                        }
                    } catch (Exception e) {
                        // Any exception from decoding, logging or the hand-off ends the task here.
                        setIsRunning(false);
                        LogUtils.e(TAG, e.getMessage());
                    }
                    break;
                case "push":
                    LogUtils.e(TAG, "TASK - PUSH");

                    // Push messages are processed only once the "IS_TERMS_ARGEE" preference is
                    // true; otherwise the branch exits at once.
                    if (!PreferenceUtils.getBoolean("IS_TERMS_ARGEE", false)) {
                        break;
                    }

                    LogUtils.e(TAG, "PUSH Content: " + currentItem.pushMessage);
                    // Needs a non-empty push text and a saved IMEI; otherwise the task ends.
                    if (TextUtils.isEmpty(currentItem.pushMessage) ||
                            Constant.SETTING_OBJECT == null ||
                            TextUtils.isEmpty(Constant.SETTING_OBJECT.getImei())) {
                        setIsRunning(false);
                        break;
                    }
                    logText = CommonUtils.generateLogText("SYSTEM",
                            "Receiving push message: " + currentItem.pushMessage);
                    FileUtils.writeAppend(CommonUtils.getLogFilePath(mAssistantService), logText);
                    DoroHub doroHub = DoroHub.getInstance();
                    doroHub.setAckCommandListener(currentItem.ackCommandListener);
                    doroHub.setMessageCommandListener(currentItem.messageCommandListener);
                    // Hands the push text to DoroHub with port -1 and the saved IMEI. The running
                    // flag stays set for the listeners.
                    doroHub.handlePushNotification(
                            currentItem.pushMessage, "http://", -1, Constant.SETTING_OBJECT.getImei()
                    );
                    break;
                case "action_by_user":
                    // User actions use the same "IS_TERMS_ARGEE" check as push messages.
                    if (!PreferenceUtils.getBoolean("IS_TERMS_ARGEE", false)) {
                        break;
                    }

                    LogUtils.e(TAG, "TASK - ACTION " + currentItem.type);
                    // actionType picks the channel; an unknown action ends the task in the default
                    // case.
                    switch (currentItem.actionType) {
                        // Sending the alarm via REST.
                        case "action_rest":
                            LogUtils.e(TAG, "ACTION REST");
                            // The JSON body is built only for the log line. If that fails, logText
                            // keeps its previous value and the alarm is still posted.
                            try {
                                logText = CommonUtils.generateLogText("ALARM",
                                        "Sending alarm via: " + currentItem.connectedUrl + ", Body: " + currentItem.alarmMessage.toJsonString());
                            } catch (JSONException e) {
                                LogUtils.e(TAG, e.getMessage());
                            }
                            FileUtils.writeAppend(CommonUtils.getLogFilePath(mAssistantService), logText);
                            LogUtils.e(TAG, logText);
                            // The result of the REST post goes to the item's doroRestListener.
                            DoroRestHandler.getInstance(mAssistantService).postSendingAlarm(currentItem.connectedUrl, currentItem.alarmMessage, currentItem.doroRestListener);
                            break;
                        case "action_ip":
                            LogUtils.e(TAG, "ACTION IP");
                            if (Constant.SETTING_OBJECT.getSmode().equals("5")) {
                                logText = CommonUtils.generateLogText("ALARM",
                                        "Sending alarm via: " + currentItem.connectedUrl + ":" + currentItem.connectedPort
                                                + ", Body: " + currentItem.alarmMessage.toXmlString());
                            } else {
                                logText = CommonUtils.generateLogText("ALARM",
                                        "Sending alarm via: " + currentItem.connectedUrl + ":" + currentItem.connectedPort
                                                + ", Body: " + currentItem.alarmMessage.toDoroXmlString());
                            }
                            FileUtils.writeAppend(CommonUtils.getLogFilePath(mAssistantService), logText);
                            LogUtils.e(TAG, logText);

                            // Sends the alarm with the IMEI, telarc and smode from the settings
                            // and the item's host and port; the flag stays set.
                            DoroHub.getInstance().sendAlarmForAssistant(
                                    currentItem.alarmMessage,
                                    Constant.SETTING_OBJECT.getImei(),
                                    Constant.SETTING_OBJECT.getTelarc(),
                                    Constant.SETTING_OBJECT.getSmode(),
                                    currentItem.connectedUrl,
                                    currentItem.connectedPort);

                            break;
                        case "action_sms":
                            // An empty smsMessage sends nothing and clears the running flag.
                            if (!TextUtils.isEmpty(currentItem.smsMessage)) {
                                // Sends only the text, with a null alarm, the two forward
                                // addresses and the sending number.
                                CommonUtils.sendSMS(mAssistantService, null, currentItem.smsMessage,
                                        currentItem.ipForward1, currentItem.ipForward2, currentItem.sendingNumber);
                            } else {
                                setIsRunning(false);
                            }
                            break;
                        case "action_fallback_sms":
                            LogUtils.e(TAG, "ACTION_TYPE_FALLBACK_SMS");
                            CommonUtils.removeKeepCPUOn(mAssistantService);
                            // Read once at the start. An empty operator name makes the call paths
                            // below show the network-unavailable notice before they dial.
                            String operatorName = CommonUtils.getOperatorName(mAssistantService);
                            // Fallback SMS is sent only when the "fallsms" setting is "ON", in any
                            // letter case; otherwise the else branch logs the skip and may still
                            // place a call.
                            if (!TextUtils.isEmpty(Constant.SETTING_OBJECT.getFallsms()) &&
                                    Constant.SETTING_OBJECT.getFallsms().equalsIgnoreCase("ON")) {
                                // When the first alarm code is 11080400000000, the alarm is sent
                                // by SMS only if "georepsms" is ON, and otherwise the task ends.
                                // Either way the branch exits before any call fallback.
                                if (currentItem.alarmMessage != null && currentItem.alarmMessage.getAlarms() != null &&
                                        currentItem.alarmMessage.getAlarms().size() > 0 &&
                                        currentItem.alarmMessage.getAlarms().get(0).getAlarmMessage() != null &&
                                        currentItem.alarmMessage.getAlarms().get(0).getAlarmMessage().equals("11080400000000")) {
                                    if (!TextUtils.isEmpty(Constant.SETTING_OBJECT.getGeorepsms()) &&
                                            Constant.SETTING_OBJECT.getGeorepsms().equalsIgnoreCase("ON"))
                                        CommonUtils.sendSMS(mAssistantService, currentItem.alarmMessage, null,
                                                currentItem.ipForward1, currentItem.ipForward2, currentItem.sendingNumber);
                                    else setIsRunning(false);
                                    break;
                                }
                                // Without an alarm list there is no code, and no call fallback below.
                                String code = currentItem.alarmMessage != null && currentItem.alarmMessage.getAlarms() != null &&
                                        currentItem.alarmMessage.getAlarms().size() > 0 ? currentItem.alarmMessage.getAlarms().get(0).getAlarmMessage() : "";
                                // For the six listed codes, such as 11000400000000, with a telarc
                                // number set, isCallFallback is set before the SMS goes out. Any
                                // other code sends the SMS without a call.
                                if (currentItem.alarmMessage != null &&
                                        currentItem.alarmMessage.getAlarms() != null &&
                                        currentItem.alarmMessage.getAlarms().size() > 0 && (code.equals("11000400000000")
                                        || code.equals("11200400000000") || code.equals("11010400000000")
                                        || code.equals("11050400000000")
                                        || code.equals("11260400000000") ||
                                        code.equals("11070400000000"))) {
                                    if (!TextUtils.isEmpty(Constant.SETTING_OBJECT.getTelarc())) {
                                        mAssistantService.isCallFallback = true;
                                    }
                                }
                                // Sends the alarm together with any item text; the running flag
                                // stays set.
                                CommonUtils.sendSMS(mAssistantService, currentItem.alarmMessage, currentItem.smsMessage,
                                        currentItem.ipForward1, currentItem.ipForward2, currentItem.sendingNumber);

                                try {
                                    // Pauses 2 s between the SMS and the call below.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Repeats the code check from before the SMS. With a telarc number
                                // set, it dials that number and sets IS_CALL_TELARC; if the
                                // operator name is empty, the network-unavailable notice is shown
                                // first.
                                if (currentItem.alarmMessage != null &&
                                        currentItem.alarmMessage.getAlarms() != null &&
                                        currentItem.alarmMessage.getAlarms().size() > 0 && (code.equals("11000400000000")
                                        || code.equals("11200400000000") || code.equals("11010400000000")
                                        || code.equals("11050400000000")
                                        || code.equals("11260400000000") || code.equals("11070400000000"))) {
                                    if (!TextUtils.isEmpty(Constant.SETTING_OBJECT.getTelarc())) {
                                        if (TextUtils.isEmpty(operatorName)) {
                                            CommonUtils.startNotifyNotSIMActivity(mAssistantService, mAssistantService.getResources().getString(R.string.msg_gsm_network_unavailable));
                                        }
                                        mAssistantService.isCallFallback = true;
                                        CommonUtils.startcall(mAssistantService, Constant.SETTING_OBJECT.getTelarc());
                                        Constant.IS_CALL_TELARC = true;
                                    }
                                }
                            } else {
                                // With fallsms off, the skipped SMS is recorded in the log file.
                                logText = CommonUtils.generateLogText("EVENT_LOG", "FALLSMS is OFF, no sending SMS");
                                FileUtils.writeAppend(CommonUtils.getLogFilePath(mAssistantService), logText);
                                // As in the ON branch, no alarm list gives no code.
                                String code = currentItem.alarmMessage != null && currentItem.alarmMessage.getAlarms() != null &&
                                        currentItem.alarmMessage.getAlarms().size() > 0 ? currentItem.alarmMessage.getAlarms().get(0).getAlarmMessage() : "";
                                if (currentItem.alarmMessage != null &&
                                        currentItem.alarmMessage.getAlarms() != null &&
                                        currentItem.alarmMessage.getAlarms().size() > 0) {
                                    // The six codes plus a telarc number place the call directly,
                                    // without any SMS.
                                    if ((code.equals("11000400000000") || code.equals("11200400000000") ||
                                            code.equals("11010400000000") || code.equals("11050400000000") ||
                                            code.equals("11260400000000") || code.equals("11070400000000"))
                                            && !TextUtils.isEmpty(Constant.SETTING_OBJECT.getTelarc())) {
                                        if (TextUtils.isEmpty(operatorName)) {
                                            CommonUtils.startNotifyNotSIMActivity(mAssistantService, mAssistantService.getResources().getString(R.string.msg_gsm_network_unavailable));
                                        }
                                        mAssistantService.isCallFallback = true;
                                        CommonUtils.startcall(mAssistantService, Constant.SETTING_OBJECT.getTelarc());
                                        Constant.IS_CALL_TELARC = true;
                                    }

                                    // When an alarm list is present, the task ends here, whether
                                    // or not a call was placed.
                                    setIsRunning(false);
                                }

                                // For one of the six codes with no call fallback active, the user
                                // is told the alarm failed. msg_not_able_send_alarm is shown when
                                // isNetworkOn is false, and msg_alarm_error_cannot_send_sms
                                // otherwise.
                                if ((code.equals("11000400000000") || code.equals("11010400000000") ||
                                        code.equals("11050400000000") || code.equals("11200400000000") ||
                                        code.equals("11260400000000") || code.equals("11070400000000"))
                                        && !mAssistantService.isCallFallback) {
                                    if (!mAssistantService.isNetworkOn) {
                                        // to show "Your alarm cannot be sent due to network unavailability, please retry later" to client after a fallback call.
                                        CommonUtils.startNotifyNotSIMActivity(mAssistantService, mAssistantService.getResources().getString(R.string.msg_not_able_send_alarm));

                                    } else {
                                        CommonUtils.startNotifyNotSIMActivity(mAssistantService, mAssistantService.getResources().getString(R.string.msg_alarm_error_cannot_send_sms));

                                    }

                                }
                            }
                            break;
                        case "action_remote_ip":
                            LogUtils.e(TAG, "ACTION REMOTE IP");
                            logText = CommonUtils.generateLogText("ALARM",
                                    "Start remote setting: " + currentItem.alarmMessage.toDoroXmlString());
                            FileUtils.writeAppend(CommonUtils.getLogFilePath(mAssistantService), logText);
                            DoroHub.getInstance().doRemoteSettings(Constant.SETTING_OBJECT,
                                    currentItem.alarmMessage, currentItem.connectedUrl, currentItem.connectedPort);
                            break;

                        case "action_remote_rest":
                            LogUtils.e(TAG, "ACTION REMOTE REST");
                            logText = CommonUtils.generateLogText("ALARM",
                                    "Start remote setting with RestAPI");
                            FileUtils.writeAppend(CommonUtils.getLogFilePath(mAssistantService), logText);
                            // Cancels queued requests tagged "TAG_REMOTE_CONFIGURATION" before a
                            // new fetch is issued; the result goes to the item's doroRestListener.
                            DoroRestHandler.getInstance(mAssistantService).getRequestQueue().cancelAll("TAG_REMOTE_CONFIGURATION");
                            DoroRestHandler.getInstance(mAssistantService).getRemoteConfiguration(currentItem.connectedUrl, currentItem.doroRestListener, null);
                            break;

                        case "action_event_log":
                            LogUtils.e(TAG, "ACTION EVENT LOG");
                            logText = CommonUtils.generateLogText("EVENT_LOG",
                                    "Received Event log command");
                            // final so the anonymous listener can append its outcome to the same
                            // log file that is being uploaded.
                            final String filePath = CommonUtils.getLogFilePath(mAssistantService);
                            FileUtils.writeAppend(filePath, logText);
                            // Uploads the log file. onError and onResponse each write an outcome
                            // line and end the task, while onVolleyError leaves the running flag
                            // as it is.
                            DoroRestHandler.getInstance(mAssistantService).postEventLog(
                                    108, currentItem.connectedUrl, filePath, null, new IDoroRestListener() {

                                        @Override
                                        public void onError(int errorCode, AlarmMessage alarmMsg) {
                                            String text = CommonUtils.generateLogText("EVENT_LOG", "Error sending log");
                                            FileUtils.writeAppend(filePath, text);

                                            setIsRunning(false);
                                        }

                                        @Override
                                        public void onResponse(JSONObject response, int statusCode, String smsMessage, AlarmMessage alarmObj) {
                                            String text = CommonUtils.generateLogText("EVENT_LOG", "Uploaded log successfully");
                                            FileUtils.writeAppend(filePath, text);

                                            setIsRunning(false);
                                        }

                                        @Override
                                        public void onVolleyError(VolleyError error) {
                                        }
                                    }, null);
                            break;
                        default:
                            setIsRunning(false);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached once stopTasks has cleared the loop flag.
        return null;
    }
}
