/*
 * Mutable record of one queued task: message texts, attempt count, action type, callback
 * listeners, the AlarmMessage it concerns, and connection and forwarding details. Every field is
 * public and is read and written directly.
 */
package doro.assistance.app.model;

import doro.assistance.app.listeners.IDoroRestListener;
import doro.assistance.core.events.AckCommandListener;
import doro.assistance.core.events.MessageCommandListener;
import doro.assistance.core.objects.dto.AlarmMessage;

public class DoroTaskItem {

    public String type;
    public String smsMessage;
    public String pushMessage;
    /**
     * Starts at 0 in the default constructor and is carried over unchanged by the copy
     * constructor.
     */
    public int numberAttempt;
    public String actionType;

    public AckCommandListener ackCommandListener;
    public MessageCommandListener messageCommandListener;
    public IDoroRestListener doroRestListener;
    public AlarmMessage alarmMessage;


    public String connectedUrl;
    public int connectedPort;
    public String ipForward1;
    public String ipForward2;
    public String sendingNumber;

    /**
     * Sets type and actionType to empty strings and both messages to null. Listeners, alarm and
     * connection fields keep their defaults of null or 0.
     */
    public DoroTaskItem(){
        type = "";
        smsMessage = null;
        pushMessage = null;
        numberAttempt = 0;
        actionType = "";
    }

    /**
     * Copies every field by reference, so the listeners and the AlarmMessage are shared with the
     * source, not duplicated. A null argument throws NullPointerException.
     */
    public DoroTaskItem(DoroTaskItem taskItem){
         type = taskItem.type;
         smsMessage = taskItem.smsMessage;
         pushMessage = taskItem.pushMessage;
         numberAttempt = taskItem.numberAttempt;
         ackCommandListener = taskItem.ackCommandListener;
         messageCommandListener = taskItem.messageCommandListener;
         doroRestListener = taskItem.doroRestListener;
         actionType = taskItem.actionType;
         alarmMessage = taskItem.alarmMessage;

         connectedUrl = taskItem.connectedUrl;
         connectedPort = taskItem.connectedPort;
         ipForward1 = taskItem.ipForward1;
         ipForward2 = taskItem.ipForward2;
         sendingNumber = taskItem.sendingNumber;
    }
}
