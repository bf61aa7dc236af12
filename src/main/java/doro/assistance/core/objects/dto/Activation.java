/*
 * Builds the <@ACT> activation element from a password and an address, and both pass and ip must
 * be non-empty or the result is "". Example: pass "p", ip "h" and port 80 give
 * <@ACT><PASS>p<\PASS><ADDR>h:80<\ADDR><@\ACT>.
 */
package doro.assistance.core.objects.dto;

import doro.assistance.core.util.Strings;

public class Activation implements DoroObject {
    private String pass = "";
    private String ip = "";
    private int port = 0;

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toDoroXmlString() {
        if (Strings.isEmpty(pass) || Strings.isEmpty(ip)) return "";
        String passToSend = String.format("<PASS>%s<\\PASS>", this.pass);
        // Port 0 counts as no port, so only the ip is written, as in <ADDR>h<\ADDR>.
        String ipPortToSend = port == 0 ?
                String.format("<ADDR>%s<\\ADDR>", this.ip) :
                String.format("<ADDR>%s:%s<\\ADDR>", this.ip, this.port);

        return String.format("<@ACT>%s%s<@\\ACT>", passToSend, ipPortToSend);
    }

    @Override
    public String toXmlString() {
        return null;
    }

    @Override
    public String toJsonString() {
        return "";
    }
}
