/*
 * Models an IP connection command made of a password, an address of the form host:port, an APN and
 * an action. It is serialized into Doro XML as <@ipc>…<@\ipc>, and the address is split into host
 * and port on demand. All four fields start as empty strings, so serialization and address parsing
 * work before any setter runs.
 */
package doro.assistance.core.objects.dto;

import doro.assistance.core.util.Strings;

import org.json.JSONException;

public class IpConnectionRequest implements DoroObject {
    private String PASS;
    private String ADDR;
    private String APN;
    /**
     * Stored as the lowercase enum name; because the constants are already lowercase, valueOf in
     * getAction maps it back.
     */
    private String action;

    public IpConnectionRequest() {
        this.PASS = "";
        this.ADDR = "";
        this.APN = "";
        this.action = "";
    }


    public String getPASS() {
        return PASS;
    }

    public void setPASS(String PASS) {
        this.PASS = PASS;
    }

    /**
     * Before setAction is called the field is "", and valueOf throws IllegalArgumentException for
     * that value.
     */
    public ConnectionRequestType getAction() {
        return ConnectionRequestType.valueOf(action);
    }

    public void setAction(ConnectionRequestType action) {
        this.action = action.name().toLowerCase();
    }

    public String getADDR() {
        return ADDR;
    }

    public void setADDR(String ADDR) {
        this.ADDR = ADDR;
    }

    public String getAPN() {
        return APN;
    }

    public void setAPN(String APN) {
        this.APN = APN;
    }


    @Override
    public String toXmlString() {
        return null;
    }

    @Override
    public String toDoroXmlString() {
        String pass = Strings.isEmpty(PASS) ? "" : String.format("<pass>%s<\\pass>", PASS);
        String addr = Strings.isEmpty(ADDR) ? "" : String.format("<addr>%s<\\addr>", ADDR);
        String apn = Strings.isEmpty(APN) ? "" : String.format("<apn>%s<\\apn>", APN);
        // The action becomes an empty element named after itself, so act gives <act><\act>.
        String action = Strings.isEmpty(this.action) ? "" : String.format("<%s><\\%s>", this.action, this.action);
        String xmlData = pass + addr + apn + action;

        // The ipc wrapper is always written, even when all four parts are empty.
        return String.format("<@ipc>%s<@\\ipc>", xmlData);
    }

    public String getIp() {
        String[] addrParts = getADDR().split(":");
        if (addrParts != null && addrParts.length == 2 && addrParts[0] != null && !addrParts[0].isEmpty()) {
            return addrParts[0];
        }

        return null;
    }

    /**
     * Returns 0 when the address is not of the form host:port or the port is not an integer;
     * "host:" also gives 0, because split drops the trailing empty part.
     */
    public int getPort() {
        String[] addrParts = getADDR().split(":");
        if (addrParts != null && addrParts.length == 2 && addrParts[1] != null && !addrParts[1].isEmpty()) {
            try {
                return Integer.parseInt(addrParts[1]);
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }

        return 0;
    }

    @Override
    public String toJsonString() throws JSONException {
        return "";
    }

    public enum ConnectionRequestType {
        t,

        j,
        f,
        u,
        act
    }
}
