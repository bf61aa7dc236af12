/*
 * Extends AlarmMessage but replaces its serialization. toXmlString writes only the five public
 * fields ref, aty, tty, tid and inf, each as a standard element with a slash closing tag and
 * skipped when empty, inside <alarmreq>. The Doro XML and JSON forms return null, so this class
 * does not serialize any inherited alarm data.
 */
package doro.assistance.core.objects.dto;

import android.text.TextUtils;

import org.json.JSONException;

public class HeartbeatMessageRequest extends AlarmMessage implements DoroObject {
    public String ref;
    public String aty;
    public String tty;
    public String tid;
    public String inf;


    public HeartbeatMessageRequest()
    {

    }
    @Override
    public String toXmlString() {
        // For example, ref 7 and inf ok give <alarmreq><ref>7</ref><inf>ok</inf></alarmreq>; with
        // all five fields empty the result is "".
        String xml = (TextUtils.isEmpty(ref) ? "" : String.format("<ref>%s</ref>", ref)) +
                (TextUtils.isEmpty(aty) ? "" : String.format("<aty>%s</aty>", aty)) +
                (TextUtils.isEmpty(tty) ? "" : String.format("<tty>%s</tty>", tty)) +
                (TextUtils.isEmpty(tid) ? "" : String.format("<tid>%s</tid>", tid)) +
                (TextUtils.isEmpty(inf) ? "" : String.format("<inf>%s</inf>", inf));
        xml = xml.trim();
        if (TextUtils.isEmpty(xml))
            return "";

        return String.format("<alarmreq>%s</alarmreq>", xml);
    }

    @Override
    public String toDoroXmlString() {
        return null;
    }

    @Override
    public String toJsonString() throws JSONException {
        return null;
    }
}
