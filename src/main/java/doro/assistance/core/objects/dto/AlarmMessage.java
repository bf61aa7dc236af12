package doro.assistance.core.objects.dto;

import doro.assistance.core.util.Strings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmMessage implements DoroObject {
    private long id;
    private String trx;
    private String imei;
    private String sim;
    private String sw;
    private String temp24;
    private String qgsm;
    private String pgsm;
    private String volt;
    private String origin;
    private String caller;
    private String time;
    private String loc;
    /**
     * Written in both the XML and JSON forms even when zero, unlike the string fields.
     */
    private int nb;
    private String tcall;
    private String ecall;
    private String operatorName;
    private String data;
    private List<AlarmCell> cells;
    private List<Alarm> alarms;
    /**
     * Public and not read by any serializer shown here; starts at zero.
     */
    public int numConnectionAttempt = 0;

    public String getIpForwarding() {
        return ipForwarding;
    }

    public void setIpForwarding(String ipForwarding) {
        this.ipForwarding = ipForwarding;
    }

    /**
     * Only the SMS form includes this value, as its <IP> segment.
     */
    private String ipForwarding;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTrx() {
        return trx;
    }

    public void setTrx(String trx) {
        this.trx = trx;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getSw() {
        return sw;
    }

    public void setSw(String sw) {
        this.sw = sw;
    }

    public String getTemp24() {
        return temp24;
    }

    public void setTemp24(String temp24) {
        this.temp24 = temp24;
    }

    public String getQgsm() {
        return qgsm;
    }

    public void setQgsm(String qgsm) {
        this.qgsm = qgsm;
    }

    public String getPgsm() {
        return pgsm;
    }

    public void setPgsm(String pgsm) {
        this.pgsm = pgsm;
    }

    public String getVolt() {
        return volt;
    }

    public void setVolt(String volt) {
        this.volt = volt;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public int getNb() {
        return nb;
    }

    public void setNb(int nb) {
        this.nb = nb;
    }

    public String getTcall() {
        return tcall;
    }

    public void setTcall(String tcall) {
        this.tcall = tcall;
    }

    public String getEcall() {
        return ecall;
    }

    public void setEcall(String ecall) {
        this.ecall = ecall;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<AlarmCell> getCells() {
        return cells;
    }

    public void setCells(List<AlarmCell> cells) {
        this.cells = cells;
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    public void setAlarms(List<Alarm> alarms) {
        this.alarms = alarms;
    }

    @Override
    public String toXmlString() {
        return null;
    }

    @Override
    public String toDoroXmlString() {
        // Closing tags in this format use a backslash, as in <Imei>…<\Imei>. Element order is
        // fixed, and the cell and alarm blocks sit between Nb& and TCall.
        StringBuilder sb = new StringBuilder();
        sb.append(Strings.isEmpty(trx) ? "" : String.format("<Trx>%s<\\Trx>", trx));
        sb.append(Strings.isEmpty(imei) ? "" : String.format("<Imei>%s<\\Imei>", imei));
        sb.append(Strings.isEmpty(sim) ? "" : String.format("<Sim>%s<\\Sim>", sim));
        sb.append(Strings.isEmpty(time) ? "" : String.format("<Tim&>%s<\\Tim&>", time));
        // The int goes through %s, so a count of 0 is written as <Nb&>0<\Nb&>.
        sb.append(String.format("<Nb&>%s<\\Nb&>", nb));
        sb.append(toCellString());
        sb.append(toAlarmString());
        sb.append(Strings.isEmpty(tcall) ? "" : String.format("<TCall>%s<\\TCall>", tcall));
        sb.append(Strings.isEmpty(ecall) ? "" : String.format("<Ecall>%s<\\Ecall>", ecall));
        sb.append(Strings.isEmpty(volt) ? "" : String.format("<Volt>%s<\\Volt>", volt));
        sb.append(Strings.isEmpty(qgsm) ? "" : String.format("<QGsm>%s<\\QGsm>", qgsm));
        sb.append(Strings.isEmpty(pgsm) ? "" : String.format("<PGsm>%s<\\PGsm>", pgsm));
        sb.append(Strings.isEmpty(sw) ? "" : String.format("<Sw>%s<\\Sw>", sw));
        sb.append(Strings.isEmpty(operatorName) ? "" : String.format("<Oper>%s<\\Oper>", operatorName));

        // The trimmed content is wrapped in a single Body& element.
        return Strings.isEmpty(sb.toString().trim()) ? "" : String.format("<Body&>%s<\\Body&>", sb.toString().trim());
    }

    @Override
    public String toJsonString() throws JSONException {
        // Keys are lowercase and mirror the XML tags, but qgsm and pgsm are not written in this
        // form.
        JSONObject jObj = new JSONObject();

        if (!Strings.isEmpty(trx)) jObj.put("trx", trx);
        if (!Strings.isEmpty(imei)) jObj.put("imei", imei);
        if (!Strings.isEmpty(sim)) jObj.put("sim", sim);
        if (!Strings.isEmpty(time)) jObj.put("tim&", time);
        jObj.put("nb&", nb);
        // toCellJSONArray returns null when there are no cells, so the cell key is left out
        // entirely; the array is built twice, once for the test and once for the value.
        if (toCellJSONArray() != null) {
            jObj.put("cell", toCellJSONArray());
        }

        // Unlike cell, the alarms key is always present, as an empty array when there are no
        // alarms.
        jObj.put("alarms", toAlarmJSONArray());

        if (!Strings.isEmpty(tcall)) jObj.put("tcall", tcall);
        if (!Strings.isEmpty(ecall)) jObj.put("ecall", ecall);
        if (!Strings.isEmpty(volt)) jObj.put("volt", volt);
        if (!Strings.isEmpty(sw)) jObj.put("sw", sw);
        if (!Strings.isEmpty(operatorName)) jObj.put("oper", operatorName);

        return jObj.toString();
    }

    /**
     * Only the first alarm is rendered; a null or empty list gives "".
     */
    public String toSmsMessage() {
        // The text starts with the V3 marker, then Trx, the first alarm's message under <1>, Tim,
        // Imei and IP, each only when non-empty, and ends with the alarm's own SMS suffix.
        StringBuilder sb = new StringBuilder();
        if (alarms != null && alarms.size() > 0) {
            Alarm a = alarms.get(0);
            sb.append("V3").append(Strings.isEmpty(trx) ? "" : String.format("<Trx>%s", trx));
            sb.append(Strings.isEmpty(a.getAlarmMessage()) ? "" : String.format("<1>%s", a.getAlarmMessage()));
            sb.append(Strings.isEmpty(time) ? "" : String.format("<Tim>%s", time));
            sb.append(Strings.isEmpty(imei) ? "" : String.format("<Imei>%s", imei));
            sb.append(Strings.isEmpty(ipForwarding) ? "" : String.format("<IP>%s", ipForwarding));
            sb.append(a.toSmsMessage());
        }
        return sb.toString();
    }

    /**
     * Numbers alarms from one with two-digit padding, so the third becomes <&03>…<\&03> and the
     * twelfth <&12>…<\&12>; that alarm's geo and data strings follow its closing tag.
     */
    private String toAlarmString() {
        if (alarms == null || alarms.size() == 0) return "";
        String ret = "";
        for (int i = 1; i <= alarms.size(); i++) {
            Alarm a = alarms.get(i - 1);
            String n = i < 10 ? "0" + i : String.valueOf(i);
            // String.format writes a null alarm message as the text null.
            ret += String.format("<&%s>%s<\\&%s>%s", n, a.getAlarmMessage(), n, a.toGeoString() + a.toAlarmDataString());
        }

        return ret;
    }

    /**
     * Uses the same 01, 02… numbering as the XML form through %02d; the data and geo keys are
     * added only when the Alarm returns a non-null array.
     */
    private JSONArray toAlarmJSONArray() throws JSONException {
        JSONArray array = new JSONArray();
        if (alarms == null || alarms.size() == 0) return array;

        for (int i = 1; i <= alarms.size(); i++) {
            Alarm a = alarms.get(i - 1);
            String n = String.format("%02d", i);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("id", n);
            jsonObj.put("alarm", a.getAlarmMessage());

            if (a.toAlarmDataJSONArray() != null)
                jsonObj.put("data", a.toAlarmDataJSONArray());
            if (a.toGeoJSONArray() != null)
                jsonObj.put("geo", a.toGeoJSONArray());

            array.put(jsonObj);
        }
        return array;
    }

    /**
     * Concatenates each cell's own XML in list order, with no wrapper element.
     */
    private String toCellString() {
        if (cells == null || cells.size() == 0) return "";
        String ret = "";
        for (AlarmCell cell : cells) {
            ret += cell.toDoroXMLString();
        }

        return ret;
    }

    /**
     * Returns null rather than an empty array for a null or empty list, so toJsonString can leave
     * out the cell key.
     */
    private JSONArray toCellJSONArray() throws JSONException {
        JSONArray array = new JSONArray();
        if (cells == null || cells.size() == 0) return null;

        for (AlarmCell cell : cells) {
            array.put(cell.toJSONObject());
        }

        return array;
    }
}
