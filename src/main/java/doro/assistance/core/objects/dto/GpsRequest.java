/*
 * Builds a GPS request command in Doro XML, with the password inside a PASS element: pass 1234
 * gives <@GPSREQ><PASS>1234<\PASS><\@GPSREQ>. An empty password gives "", and the JSON form is
 * always empty.
 */
package doro.assistance.core.objects.dto;

import doro.assistance.core.util.Strings;

import org.json.JSONException;

public class GpsRequest implements DoroObject {

    private String pass;

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    @Override
    public String toXmlString() {
        return null;
    }

    @Override
    public String toDoroXmlString() {
        if (Strings.isEmpty(pass))
            return "";
        return String.format("<@GPSREQ><PASS>%s<\\PASS><\\@GPSREQ>", pass);
    }

    @Override
    public String toJsonString() throws JSONException {
        return "";
    }
}
