/*
 * Rebuilds an incoming SMS from the broadcast's PDUs and hands the combined body and the sender to
 * DoroAssistanceService. Parts are joined in PDU order, and the sender comes from the last part.
 * Parsing errors are only printed, and the service is still called, possibly with an empty body
 * and sender.
 */
package doro.assistance.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import doro.assistance.app.services.DoroAssistanceService;

public class SmsReceiver extends BroadcastReceiver {

    private Context mContext;

    /**
     * Copies each PDU byte array and builds one SmsMessage per PDU with createFromPdu. A missing
     * "pdus" extra throws NullPointerException at pdus.length, which onReceive catches.
     */
    private static SmsMessage[] getMessagesFromIntent(Intent intent) {
        SmsMessage retMsgs[] = null;
        Object pdus[] = (Object[]) intent.getSerializableExtra("pdus");
        byte data[][] = new byte[pdus.length][];
        int n = 0;

        for (Object object : pdus)
        {
            data[n++] = (byte[]) object;
        }

        retMsgs = new SmsMessage[data.length];

        for (int x=0; x<retMsgs.length; x++)
        {
            byte pdu[] = new byte[data[x].length];

            System.arraycopy(data[x], 0, pdu, 0, pdu.length);
            retMsgs[x] = SmsMessage.createFromPdu(pdu);
        }

        return retMsgs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Start empty so that a failed parse still passes non-null strings to the service.
        String msgBody = "";
        String sender = "";

        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            try {
                //---retrieve the SMS message received---

                SmsMessage[] msgs = getMessagesFromIntent(intent);

                if (msgs != null) {
                    for (SmsMessage msg : msgs) {

                        sender = msg.getDisplayOriginatingAddress();
                        // Bodies accumulate across parts, e.g. parts "Hel" and "lo" give "Hello",
                        // while the sender is overwritten on each pass.
                        msgBody += msg.getMessageBody();
                    }
                }

            }catch(VerifyError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the try block, so the service is called even when parsing failed.
            if(DoroAssistanceService.getInstance() != null){
                DoroAssistanceService.getInstance().handleSmsMessage(msgBody, sender);
            }
        }
    }
}
