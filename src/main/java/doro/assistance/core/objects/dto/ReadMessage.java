/*
 * Renders the remote settings held by the ReadWrite base as an <@R> command. Each setting becomes
 * an empty element, except pass, which carries its value, with null written as empty. For example,
 * pass 1234 and vol give <@R><pass>1234<\pass><vol><\vol><@\R>, and an empty settings list gives
 * "".
 */
package doro.assistance.core.objects.dto;

import org.json.JSONException;

public class ReadMessage extends ReadWrite {
    @Override
    public String toDoroXmlString() {
        if (getListRemoteSetting().size() == 0)
            return "";

        StringBuilder sb = new StringBuilder();
        for (RemoteCommand rc : getListRemoteSetting()) {
            if (rc.getSettingTag().equals("pass")) {
                sb.append(String.format("<%s>%s<\\%s>", rc.getSettingTag(), rc.getSettingValue() == null ? "" : rc.getSettingValue(), rc.getSettingTag()));
            } else {
                sb.append(String.format("<%s><\\%s>", rc.getSettingTag(), rc.getSettingTag()));
            }
        }

        return String.format("<@R>%s<@\\R>", sb.toString());

    }

    @Override
    public String toJsonString() throws JSONException {
        return "";
    }
}
