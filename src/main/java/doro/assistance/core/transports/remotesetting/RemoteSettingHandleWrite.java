/*
 * Applies a remote write request to the device settings held by the RemoteSettingHandler
 * singleton. handleWrite passes the incoming object to writeQuery, which reads the handler's
 * current SettingObject and overwrites one field for each RemoteCommand whose tag it recognises.
 * handleWrite then hands the result back through setSettingObject, so the handler's
 * getSettingObject is always called before its setSettingObject. Fields not named in the message
 * keep their previous values, which makes each write a partial update rather than a replacement.
 * If the input is not a WriteMessage, the settings are read and written back untouched.
 */
package doro.assistance.core.transports.remotesetting;

import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.RemoteCommand;
import doro.assistance.core.objects.dto.WriteMessage;

/**
 * Holds no per-instance state beyond the constant TAG, so any instance behaves the same; all
 * shared state lives in RemoteSettingHandler.
 */
public class RemoteSettingHandleWrite {
    /**
     * Prefix for the console warnings below; they use print rather than println, so consecutive
     * warnings run together on one line without separators.
     */
    private final static String TAG = "RemoteSettingHandleWrite";

    /**
     * Always ends by storing a SettingObject in the handler, even when writeQuery found nothing to
     * apply; in that case it stores the same object it just read.
     */
    public void handleWrite(DoroObject doroObject) {
        SettingObject settingObject = writeQuery(doroObject);
        RemoteSettingHandler.getInstance().setSettingObject(settingObject);
    }

    /**
     * Starts from the handler's existing settings rather than a fresh object, which is why tags
     * absent from the message leave their fields unchanged. It returns that same instance after
     * mutating it through its setters.
     */
    private SettingObject writeQuery(DoroObject doroObject) {
        final SettingObject settingObject = RemoteSettingHandler.getInstance().getSettingObject();
        if (doroObject instanceof WriteMessage) {
            final WriteMessage writeMessage = (WriteMessage) doroObject;
            // Commands are applied in list order, so if a tag appears twice the later value
            // overwrites the earlier one. For example, "ico"="a" followed by "ico"="b" leaves ico
            // as "b".
            for (RemoteCommand remote : writeMessage.getListRemoteSetting()) {
                // Lowercasing lets mixed-case tags reach the lowercase case labels. For example,
                // "URL1" or "Url1" both become "url1" and call setUrl1. Values are not lowercased
                // and are stored exactly as received.
                String tag = remote.getSettingTag().toLowerCase();
                String value = remote.getSettingValue();
                // An empty tag cannot match any case, so it is skipped with a warning and
                // processing continues with the next command. A tag of only spaces is not empty,
                // so it passes this check and then matches nothing in the switch.
                if (tag.isEmpty()) {
                    System.out.print(TAG + " - Warning : tag is null");
                    continue;
                }
                // A null value is skipped, so no setter here is ever called with null. An empty
                // string is not null, so it is stored and clears that setting's text.
                if (value == null) {
                    System.out.print(TAG + " - Warning: value is null");
                    continue;
                }
                // Tags must equal a label exactly after lowercasing, with no trimming. There is no
                // default branch, so an unrecognised tag such as "zone_21" or " ico" is ignored
                // silently, without the warning that empty tags or null values get. Every matched
                // case calls exactly one setter and breaks, so no case falls through into the
                // next.
                switch (tag) {
                    // Every setting is passed as the raw string from the command, with no parsing,
                    // range check or format validation here. Any interpretation of the text is
                    // left to whatever later reads the SettingObject.
                    case "bearm":
                        settingObject.setBearm(value);
                        break;
                    case "beart":
                        settingObject.setBeart(value);
                        break;
                    case "ipsirf":
                        settingObject.setIpsirf(value);
                        break;
                    case "ipsirf_p":
                        settingObject.setIpsirf_p(value);
                        break;
                    case "url1":
                        settingObject.setUrl1(value);
                        break;
                    case "url2":
                        settingObject.setUrl2(value);
                        break;
                    case "ico":
                        settingObject.setIco(value);
                        break;
                    case "ambcan":
                        settingObject.setAmbcan(value);
                        break;
                    case "amber":
                        settingObject.setAmber(value);
                        break;
                    case "ambnot":
                        settingObject.setAmbnot(value);
                        break;
                    case "ambtim":
                        settingObject.setAmbtim(value);
                        break;
                    case "ambtxt":
                        settingObject.setAmbtxt(value);
                        break;
                    case "rukotxt":
                        settingObject.setRukotxt(value);
                        break;
                    case "ruokcan":
                        settingObject.setRuokcan(value);
                        break;
                    case "ruokdur":
                        settingObject.setRuokdur(value);
                        break;
                    case "ruoknot":
                        settingObject.setRuoknot(value);
                        break;
                    case "ruokper":
                        settingObject.setRuokper(value);
                        break;
                    case "ruoksta":
                        settingObject.setRuoksta(value);
                        break;
                    case "ruoktim":
                        settingObject.setRuoktim(value);
                        break;
                    case "ruoktxt":
                        settingObject.setRuoktxt(value);
                        break;
                    // The tag names below form flat keys and are not grouped by prefix in the
                    // code. "ambcan" and "ambnot", for instance, are independent fields, and
                    // setting one never touches the other.
                    case "press":
                        settingObject.setPress(value);
                        break;
                    case "anstxt":
                        settingObject.setAnstxt(value);
                        break;
                    case "echfree":
                        settingObject.setEchfree(value);
                        break;
                    case "emc":
                        settingObject.setEmc(value);
                        break;
                    case "emcnot":
                        settingObject.setEmcnot(value);
                        break;
                    case "emctxt":
                        settingObject.setEmctxt(value);
                        break;
                    case "fallsms":
                        settingObject.setFallsms(value);
                        break;
                    case "telarc":
                        settingObject.setTelarc(value);
                        break;
                    case "silentpanic":
                        settingObject.setSilentpanic(value);
                        break;
                    case "anstim":
                        settingObject.setAnstim(value);
                        break;
                    case "emp":
                        settingObject.setEmp(value);
                        break;
                    case "empmic":
                        settingObject.setEmpmic(value);
                        break;
                    case "empnot":
                        settingObject.setEmpnot(value);
                        break;
                    case "empnum":
                        settingObject.setEmpnum(value);
                        break;
                    case "empspk":
                        settingObject.setEmpspk(value);
                        break;
                    case "georepsms":
                        settingObject.setGeorepsms(value);
                        break;
                    case "gpsrep":
                        settingObject.setGpsrep(value);
                        break;
                    case "gpsstat":
                        settingObject.setGpsstat(value);
                        break;
                    case "report":
                        settingObject.setReport(value);
                        break;
                    // "utce" and "utcs" are separate tags with separate setters, so a message may
                    // update either one without the other.
                    case "utce":
                        settingObject.setUtce(value);
                        break;
                    case "utcs":
                        settingObject.setUtcs(value);
                        break;
                    case "datemenu":
                        settingObject.setDatemenu(value);
                        break;
                    case "gprsout":
                        settingObject.setGprsout(value);
                        break;
                    case "gpsmenu":
                        settingObject.setGpsmenu(value);
                        break;
                    case "spklev":
                        settingObject.setSpklev(value);
                        break;
                    case "handsfree":
                        settingObject.setHandsfree(value);
                        break;
                    case "simlist":
                        settingObject.setSimlist(value);
                        break;
                    case "smsbkp":
                        settingObject.setSmsbkp(value);
                        break;
                    case "gpsint":
                        settingObject.setGpsint(value);
                        break;
                    case "grace":
                        settingObject.setGrace(value);
                        break;
                    case "gracetxt":
                        settingObject.setGracetxt(value);
                        break;
                    // Zones are numbered 1 through 20, each with its own tag and setter. The
                    // suffix is matched as text, so "zone_01" does not reach setZone_1.
                    case "zone_1":
                        settingObject.setZone_1(value);
                        break;
                    case "zone_2":
                        settingObject.setZone_2(value);
                        break;
                    case "zone_3":
                        settingObject.setZone_3(value);
                        break;
                    case "zone_4":
                        settingObject.setZone_4(value);
                        break;
                    case "zone_5":
                        settingObject.setZone_5(value);
                        break;
                    case "zone_6":
                        settingObject.setZone_6(value);
                        break;
                    case "zone_7":
                        settingObject.setZone_7(value);
                        break;
                    case "zone_8":
                        settingObject.setZone_8(value);
                        break;
                    case "zone_9":
                        settingObject.setZone_9(value);
                        break;
                    case "zone_10":
                        settingObject.setZone_10(value);
                        break;
                    case "zone_11":
                        settingObject.setZone_11(value);
                        break;
                    case "zone_12":
                        settingObject.setZone_12(value);
                        break;
                    case "zone_13":
                        settingObject.setZone_13(value);
                        break;
                    case "zone_14":
                        settingObject.setZone_14(value);
                        break;
                    case "zone_15":
                        settingObject.setZone_15(value);
                        break;
                    case "zone_16":
                        settingObject.setZone_16(value);
                        break;
                    case "zone_17":
                        settingObject.setZone_17(value);
                        break;
                    case "zone_18":
                        settingObject.setZone_18(value);
                        break;
                    case "zone_19":
                        settingObject.setZone_19(value);
                        break;
                    case "zone_20":
                        settingObject.setZone_20(value);
                        break;
                    // "zonebr", "zonenot" and "zonetxt" have no numeric suffix, so each is a
                    // single field shared across all twenty zones rather than one per zone.
                    case "zonebr":
                        settingObject.setZonebr(value);
                        break;
                    case "zonenot":
                        settingObject.setZonenot(value);
                        break;
                    case "zonetxt":
                        settingObject.setZonetxt(value);
                        break;
                    // The "apn_" and "mapn_" families use the same suffixes but are distinct tags.
                    // Writing "apn_n" therefore leaves "mapn_n" unchanged.
                    case "apn_n":
                        settingObject.setApn_n(value);
                        break;
                    case "apn_p":
                        settingObject.setApn_p(value);
                        break;
                    case "apn_u":
                        settingObject.setApn_u(value);
                        break;
                    case "iccid":
                        settingObject.setIccid(value);
                        break;
                    case "mapn_n":
                        settingObject.setMapn_n(value);
                        break;
                    case "mapn_p":
                        settingObject.setMapn_p(value);
                        break;
                    case "mapn_u":
                        settingObject.setMapn_u(value);
                        break;
                    // The "mms_" tags are matched individually; "mms_p" alone is not a label, so
                    // only the full names "mms_pa", "mms_pp" and "mms_pwd" are accepted.
                    case "mms_c":
                        settingObject.setMms_c(value);
                        break;
                    case "mms_pa":
                        settingObject.setMms_pa(value);
                        break;
                    case "mms_pp":
                        settingObject.setMms_pp(value);
                        break;
                    case "mms_pwd":
                        settingObject.setMms_pwd(value);
                        break;
                    case "mms_u":
                        settingObject.setMms_u(value);
                        break;
                    case "numtelsim":
                        settingObject.setNumtelsim(value);
                        break;
                    case "pass":
                        settingObject.setPass(value);
                        break;
                    case "pineqpass":
                        settingObject.setPineqpass(value);
                        break;
                    case "batal":
                        settingObject.setBatal(value);
                        break;
                    case "batbas":
                        settingObject.setBatbas(value);
                        break;
                    case "batnot":
                        settingObject.setBatnot(value);
                        break;
                    case "battxt":
                        settingObject.setBattxt(value);
                        break;
                    case "batful":
                        settingObject.setBatful(value);
                        break;
                    case "batout":
                        settingObject.setBatout(value);
                        break;
                    // These tags are handled exactly like the rest, so a remote write can
                    // overwrite the stored value for any of them. No field in this switch is
                    // treated as read-only.
                    case "firmver":
                        settingObject.setFirmver(value);
                        break;
                    case "imei":
                        settingObject.setImei(value);
                        break;
                    case "name":
                        settingObject.setName(value);
                        break;
                    case "sw":
                        settingObject.setSw(value);
                        break;
                    case "trx":
                        settingObject.setTrx(value);
                        break;
                    case "hbi":
                        settingObject.setHbi(value);
                        break;
                    case "uismsnot":
                        settingObject.setUismsnot(value);
                        break;
                    case "smode":
                        settingObject.setSmode(value);
                        break;
                    // "alarm_xxx" is a literal label. Only the exact text alarm_xxx, in any letter
                    // case, reaches setAlarm_xxx; something like "alarm_001" is ignored.
                    case "alarm_xxx":
                        settingObject.setAlarm_xxx(value);
                        break;
                    case "statrep":
                        settingObject.setStatrep(value);
                        break;
                }
            }
        } else {
            // Reached for any DoroObject that is not a WriteMessage; nothing is applied, and the
            // unmodified settings are returned. The message has no trailing newline and is written
            // to standard output rather than an error stream.
            System.out.print("Write Error");
        }
        // Returns the same instance read at the start, mutated or not, which handleWrite then
        // stores back in the handler.
        return settingObject;
    }
}
