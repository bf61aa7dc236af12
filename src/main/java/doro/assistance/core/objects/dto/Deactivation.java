/*
 * Serializes a deactivation command that carries a password into the Doro XML form, or into ""
 * when the password is empty; the JSON form is always empty.
 */
package doro.assistance.core.objects.dto;

import doro.assistance.core.util.Strings;

import org.json.JSONException;

public class Deactivation implements DoroObject {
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
        String tag = String.format("<PASS>%s<\\PASS>", pass);
        // The PASS element is nested inside <@DEACT>…<@\DEACT>.
        return String.format("<@DEACT>%s<@\\DEACT>", tag);
    }

    @Override
    public String toJsonString() throws JSONException {
        return "";
    }
}
