/*
 * Checks setting values against a per-setting rule and writes the accepted result into a
 * SettingObject. Each Setting constant pairs a SettingType with its bound values, and
 * Setting.validate switches on that type. It returns either the input, a clamped number, or the
 * caller's old value when the input fails. updateSetting maps each lowercase key to one setter,
 * reading the current value through the matching getter first so that a rejected input rewrites
 * the field unchanged. Some keys skip validation entirely and are stored exactly as received.
 */
package doro.assistance.app.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import doro.assistance.core.objects.dao.SettingObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Package-private holder for the validation rules; its only non-private entry point is
 * updateSetting, which callers in the same package use.
 */
class SettingsValidator {
    /**
     * Each constant is one checked setting. The first constructor argument picks the rule, and the
     * remaining arguments are the bounds or flags that rule reads from validValues.
     */
    public enum Setting {
        AMBCAN(SettingType.INTEGER, 5, 240),
        AMBER(SettingType.ON_OFF),
        AMBNOT(SettingType.ALARM_SOUND),
        AMBTXT(SettingType.TEXT, 0, 40),
        RUKOTXT(SettingType.TEXT, 0, 40),
        RUOKCAN(SettingType.INTEGER, 5, 240),
        RUOKDUR(SettingType.INTEGER, 1, 240),
        RUOKNOT(SettingType.ALARM_SOUND),
        RUOKPER(SettingType.INTEGER, 0, 31),
        RUOKSTA(SettingType.ON_OFF),
        RUOKTIM(SettingType.DATE_TIME),
        RUOKTXT(SettingType.TEXT, 0, 40),
        ANSTXT(SettingType.TEXT, 0, 24),
        ECHFREE(SettingType.ON_OFF),
        EMC(SettingType.ON_OFF),
        EMCNOT(SettingType.ALARM_SOUND),
        EMCTXT(SettingType.TEXT, 0, 24),
        FALLSMS(SettingType.ON_OFF),
        TELARC(SettingType.PHONE_NUMBER, true),
        SILENTPANIC(SettingType.ON_OFF),
        ANSTIM(SettingType.INTEGER, 0, 30),
        EMP(SettingType.ON_OFF),
        EMPMIC(SettingType.ON_OFF),
        EMPNOT(SettingType.ALARM_SOUND),
        EMPNUM(SettingType.PHONE_NUMBER, true),
        EMPSPK(SettingType.ON_OFF),
        GEOREPSMS(SettingType.ON_OFF),
        GPSREP(SettingType.INTEGER, 0, 60),
        REPORT(SettingType.INTEGER, 0, 240),
        UTCE(SettingType.TIME_STRING, "0000", "2359"),
        UTCS(SettingType.TIME_STRING, "0000", "2359"),
        HANDSFREE(SettingType.ON_OFF),
        SIMLIST(SettingType.ON_OFF),
        SMSBKP(SettingType.PHONE_NUMBER, true),
        GPSINT(SettingType.INTEGER, 1, 30),
        GRACE(SettingType.ON_OFF),
        GRACETXT(SettingType.TEXT, 0, 40),
        SAFETY_ZONE(SettingType.AREA),
        ZONEBR(SettingType.ON_OFF),
        ZONENOT(SettingType.ALARM_SOUND),
        ZONETXT(SettingType.TEXT, 0, 40),
        NUMTELSIM(SettingType.PHONE_NUMBER, true),
        APN_N(SettingType.TEXT, 0, 30),
        APN_P(SettingType.TEXT, 0, 30),
        APN_U(SettingType.TEXT, 0, 30),
        MAPN_N(SettingType.TEXT, 0, 30),
        MAPN_P(SettingType.TEXT, 0, 30),
        MAPN_U(SettingType.TEXT, 0, 30),
        MMS_C(SettingType.TEXT, 0, 30),
        MMS_PA(SettingType.TEXT, 0, 30),
        MMS_PP(SettingType.TEXT, 0, 30),
        MMS_PWD(SettingType.TEXT, 0, 30),
        MMS_U(SettingType.TEXT, 0, 30),
        BATAL(SettingType.ON_OFF),
        BATBAS(SettingType.INTEGER, 10, 100),
        BATNOT(SettingType.ALARM_SOUND),
        BATTXT(SettingType.TEXT, 0, 24),
        BATFUL(SettingType.ON_OFF),
        BATOUT(SettingType.ON_OFF),
        TRX(SettingType.TEXT, 8, 16),
        UISMSNOT(SettingType.ALARM_SOUND),
        STATREP(SettingType.INTEGER, 0, 240);

        /**
         * Chooses which case of validate runs; set once in the constructor and never reassigned in
         * this code.
         */
        private SettingType type;
        /**
         * The meaning depends on type. For INTEGER and TEXT it holds two Integer values, min and
         * max, both inclusive. For PHONE_NUMBER it holds one Boolean that allows an empty value.
         * For types given no extras it is an empty array, never null.
         */
        private Object[] validValues;

        /**
         * The casts in validate rely on the argument types. An INTEGER or TEXT constant without
         * two int values, or a PHONE_NUMBER constant without a boolean, fails with
         * ClassCastException or ArrayIndexOutOfBoundsException on its first validation.
         */
        Setting(SettingType type, Object... validValues) {
            this.type = type;
            this.validValues = validValues;
        }

        //return validated value
        public String validate(String value, String oldValue) {
            // Every branch either keeps, normalises or replaces value, and the single return below
            // hands back the result. A rejected input is never signalled to the caller; the old
            // value silently comes back instead.
            switch (type) {
                case INTEGER:
                    try {
                        // parseInt accepts an optional sign, so "+12" and "-3" both parse. A null
                        // input throws NumberFormatException and lands in the catch below.
                        int number = Integer.parseInt(value);
                        // Out-of-range numbers are clamped, not rejected. For AMBCAN (5..240),
                        // "300" gives max(5,300)=300, then min(240,300)=240, stored as "240". "2"
                        // becomes "5". "007" is rewritten as "7" by String.valueOf.
                        number = Math.min((int) validValues[1], Math.max((int) validValues[0], number));
                        value = String.valueOf(number);
                    } catch (NumberFormatException e) {
                        // Text that is not a number, a value beyond the int range such as
                        // "99999999999", and null all end here. Such inputs keep the old value
                        // instead of being clamped.
                        value = oldValue;
                    }
                    break;
                case ON_OFF:
                    // The comparison is case-sensitive and exact, so "on" or " ON" keeps the old
                    // value. Putting the literal first makes a null input compare false instead of
                    // throwing.
                    if (!("ON".equals(value) || "OFF".equals(value)))
                        value = oldValue;
                    break;
                case ALARM_SOUND:
                    // Exactly six spellings are accepted, including the two combined forms with a
                    // slash. Any other string, or null, keeps the old value.
                    if (!("VIBRATE".equals(value) || "BEEP".equals(value) || "LOUD".equals(value) || "NONE".equals(value) || "VIBRATE/BEEP".equals(value) || "VIBRATE/LOUD".equals(value)))
                        value = oldValue;
                    break;
                case TEXT:
                    // Both bounds are inclusive, and null is rejected before length() is read. For
                    // ANSTXT (0..24), a 24-character text is kept and a 25-character one falls
                    // back to the old value. A minimum of 0 lets an empty string through.
                    if (value == null || value.length() < (int) validValues[0] || value.length() > (int) validValues[1])
                        value = oldValue;
                    break;
                case DATE_TIME:
                    try {
                        // Only a strict parse is checked. The original string is stored, not a
                        // reformatted date.
                        DATE_TIME_FORMAT.parse(value);
                    } catch (ParseException e) {
                        value = oldValue;
                    }
                    break;
                case PHONE_NUMBER:
                    // With the allow-empty flag set, a null or empty value skips parsing and is
                    // returned unchanged, so the field can be cleared. Every PHONE_NUMBER constant
                    // above passes true. A non-empty value, or any value when the flag is false,
                    // goes through the parse below.
                    if (!(validValues != null && (boolean) validValues[0] && (value == null || TextUtils.isEmpty(value)))) {
                        try {
                            // The device's default locale country is used as the region for
                            // numbers written without a leading plus sign. Only the parse is
                            // checked: the stored value is the input string as typed, not a
                            // reformatted number.
                            PhoneNumberUtil.getInstance().parse(value, Locale.getDefault().getCountry());
                        } catch (NumberParseException e) {
                            value = oldValue;
                        }
                    }
                    break;
                case TIME_STRING:
                    // SimpleDateFormat.parse(String) accepts a prefix and ignores trailing text.
                    // This exact-length test is what rejects input such as "093015", whose first
                    // four characters would otherwise parse.
                    if(value != null && value.length() == 4){
                        try {
                            // In strict mode "0930" parses, while "2400" or "1260" throws, because
                            // hour 24 and minute 60 are out of range.
                            TIME_STRING_FORMAT.parse(value);
                        } catch (ParseException e) {
                            value = oldValue;
                        }
                    } else {
                        value = oldValue;
                    }
                    break;
                case NUM_STRING:
                    if (value == null || value.length() < (int) validValues[0] || value.length() > (int) validValues[1]) {
                        value = oldValue;
                        break;
                    } else {
                        try {
                            Long.parseLong(value);
                        } catch (NumberFormatException e) {
                            value = oldValue;
                            break;
                        }
                    }
                    // a valid number string continues into the area check
                case AREA:
                    // For AREA, null keeps the old value before split is called on it.
                    if (value == null) {
                        value = oldValue;
                    } else {
                        // String.split drops trailing empty fields. "1.5/2.5/" yields two fields
                        // and is rejected, while "1.5/2.5/100/" still yields three fields and
                        // passes.
                        String[] fields = value.split("/");
                        // An area needs exactly three slash-separated parts, so extra or missing
                        // separators keep the old value.
                        if (fields.length != 3) {
                            value = oldValue;
                        } else {
                            // The first two parts must parse as doubles and the third as an int.
                            // For example, "59.3/18.0/500" is kept, but "59.3/18.0/0.5" fails on
                            // the third part.
                            try {
                                Double.parseDouble(fields[0]);
                                Double.parseDouble(fields[1]);
                                Integer.parseInt(fields[2]);
                            } catch (NumberFormatException e) {
                                value = oldValue;
                            }
                        }
                    }
                    break;
                // Reached only for a type with no case of its own. It keeps the old value, so a
                // new SettingType never stores unchecked input until a case is written for it.
                default:
                    value = oldValue;
                    break;
            }
            return value;
        }

        /**
         * Enum constants are built before the enum's static fields are initialised. The
         * constructor must therefore never touch these formats, and validate can only use them
         * once class initialisation has finished. Both instances are shared by every constant.
         */
        @SuppressLint("SimpleDateFormat")
        private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyMMddHHmmss");

        @SuppressLint("SimpleDateFormat")
        private static final SimpleDateFormat TIME_STRING_FORMAT = new SimpleDateFormat("HHmm");

        // Strict parsing, so an hour over 23, a minute over 59 or a month over 12 is refused
        // instead of rolled over.
        static {
            DATE_TIME_FORMAT.setLenient(false);
            TIME_STRING_FORMAT.setLenient(false);
        }
    }

    /**
     * Selects the validation branch. Only the Setting constants refer to these values, and a
     * constant's choice here also fixes how its validValues are read.
     */
    private enum SettingType {
        INTEGER, ON_OFF, ALARM_SOUND, TEXT, DATE_TIME, PHONE_NUMBER, TIME_STRING, NUM_STRING, AREA
    }

    /**
     * A null setting returns oldValue without checking the input, so the stored value stays
     * unchanged.
     */
    private static String validate(Setting setting, String value, String oldValue) {
        return setting == null ? oldValue : setting.validate(value, oldValue);
    }

    //validates value and stores it in the setting object
    static void updateSetting(SettingObject settings, String key, String value) {
        // A string switch throws NullPointerException for a null key. Keys are matched exactly and
        // case-sensitively, and an unknown key matches no case, so settings is left untouched.
        switch (key) {
            // Like the next six keys and ambtim, gpsstat, gpsmenu, gprsout, datemenu, spklev,
            // pineqpass, hbi, smode and alarm_xxx, this key is stored as received with no check
            // and no fallback.
            case "bearm": settings.setBearm(value); break;
            case "beart": settings.setBeart(value); break;
            case "ipsirf": settings.setIpsirf(value); break;
            case "ipsirf_p": settings.setIpsirf_p(value); break;
            case "url1": settings.setUrl1(value); break;
            case "url2": settings.setUrl2(value); break;
            case "ico": settings.setIco(value); break;
            // The getter supplies the fallback before the setter runs. With a stored "30", input
            // "abc" results in setAmbcan("30"), and input "999" results in setAmbcan("240").
            case "ambcan": settings.setAmbcan(validate(Setting.AMBCAN, value, settings.getAmbcan())); break;
            case "amber": settings.setAmber(validate(Setting.AMBER, value, settings.getAmber())); break;
            case "ambnot": settings.setAmbnot(validate(Setting.AMBNOT, value, settings.getAmbnot())); break;
            case "ambtim": settings.setAmbtim(value); break;
            case "ambtxt": settings.setAmbtxt(validate(Setting.AMBTXT, value, settings.getAmbtxt())); break;
            case "rukotxt": settings.setRukotxt(validate(Setting.RUKOTXT, value, settings.getRukotxt())); break;
            case "ruokcan": settings.setRuokcan(validate(Setting.RUOKCAN, value, settings.getRuokcan())); break;
            case "ruokdur": settings.setRuokdur(validate(Setting.RUOKDUR, value, settings.getRuokdur())); break;
            case "ruoknot": settings.setRuoknot(validate(Setting.RUOKNOT, value, settings.getRuoknot())); break;
            case "ruokper": settings.setRuokper(validate(Setting.RUOKPER, value, settings.getRuokper())); break;
            case "ruoksta": settings.setRuoksta(validate(Setting.RUOKSTA, value, settings.getRuoksta())); break;
            case "ruoktim": settings.setRuoktim(validate(Setting.RUOKTIM, value, settings.getRuoktim())); break;
            case "ruoktxt": settings.setRuoktxt(validate(Setting.RUOKTXT, value, settings.getRuoktxt())); break;
            case "anstxt": settings.setAnstxt(validate(Setting.ANSTXT, value, settings.getAnstxt())); break;
            case "echfree": settings.setEchfree(validate(Setting.ECHFREE, value, settings.getEchfree())); break;
            case "emc": settings.setEmc(validate(Setting.EMC, value, settings.getEmc())); break;
            case "emcnot": settings.setEmcnot(validate(Setting.EMCNOT, value, settings.getEmcnot())); break;
            case "emctxt": settings.setEmctxt(validate(Setting.EMCTXT, value, settings.getEmctxt())); break;
            case "fallsms": settings.setFallsms(validate(Setting.FALLSMS, value, settings.getFallsms())); break;
            case "telarc": settings.setTelarc(validate(Setting.TELARC, value, settings.getTelarc())); break;
            case "silentpanic": settings.setSilentpanic(validate(Setting.SILENTPANIC, value, settings.getSilentpanic())); break;
            case "anstim": settings.setAnstim(validate(Setting.ANSTIM, value, settings.getAnstim())); break;
            case "emp": settings.setEmp(validate(Setting.EMP, value, settings.getEmp())); break;
            case "empmic": settings.setEmpmic(validate(Setting.EMPMIC, value, settings.getEmpmic())); break;
            case "empnot": settings.setEmpnot(validate(Setting.EMPNOT, value, settings.getEmpnot())); break;
            case "empnum": settings.setEmpnum(validate(Setting.EMPNUM, value, settings.getEmpnum())); break;
            case "empspk": settings.setEmpspk(validate(Setting.EMPSPK, value, settings.getEmpspk())); break;
            case "georepsms": settings.setGeorepsms(validate(Setting.GEOREPSMS, value, settings.getGeorepsms())); break;
            case "gpsrep": settings.setGpsrep(validate(Setting.GPSREP, value, settings.getGpsrep())); break;
            case "gpsstat": settings.setGpsstat(value); break;
            case "report": settings.setReport(validate(Setting.REPORT, value, settings.getReport())); break;
            // UTCE and UTCS share the same four-digit strict time rule, and each falls back to its
            // own stored value.
            case "utce": settings.setUtce(validate(Setting.UTCE, value, settings.getUtce())); break;
            case "utcs": settings.setUtcs(validate(Setting.UTCS, value, settings.getUtcs())); break;
            case "gpsmenu": settings.setGpsmenu(value); break;
            case "gprsout": settings.setGprsout(value); break;
            case "datemenu": settings.setDatemenu(value); break;
            case "spklev": settings.setSpklev(value); break;
            case "handsfree": settings.setHandsfree(validate(Setting.HANDSFREE, value, settings.getHandsfree())); break;
            case "simlist": settings.setSimlist(validate(Setting.SIMLIST, value, settings.getSimlist())); break;
            case "smsbkp": settings.setSmsbkp(validate(Setting.SMSBKP, value, settings.getSmsbkp())); break;
            case "gpsint": settings.setGpsint(validate(Setting.GPSINT, value, settings.getGpsint())); break;
            case "grace": settings.setGrace(validate(Setting.GRACE, value, settings.getGrace())); break;
            case "gracetxt": settings.setGracetxt(validate(Setting.GRACETXT, value, settings.getGracetxt())); break;
            // All twenty zone keys share the SAFETY_ZONE area rule but read and write their own
            // fields. A bad zone_7 therefore restores zone_7's previous value, never another
            // zone's.
            case "zone_1": settings.setZone_1(validate(Setting.SAFETY_ZONE, value, settings.getZone_1())); break;
            case "zone_2": settings.setZone_2(validate(Setting.SAFETY_ZONE, value, settings.getZone_2())); break;
            case "zone_3": settings.setZone_3(validate(Setting.SAFETY_ZONE, value, settings.getZone_3())); break;
            case "zone_4": settings.setZone_4(validate(Setting.SAFETY_ZONE, value, settings.getZone_4())); break;
            case "zone_5": settings.setZone_5(validate(Setting.SAFETY_ZONE, value, settings.getZone_5())); break;
            case "zone_6": settings.setZone_6(validate(Setting.SAFETY_ZONE, value, settings.getZone_6())); break;
            case "zone_7": settings.setZone_7(validate(Setting.SAFETY_ZONE, value, settings.getZone_7())); break;
            case "zone_8": settings.setZone_8(validate(Setting.SAFETY_ZONE, value, settings.getZone_8())); break;
            case "zone_9": settings.setZone_9(validate(Setting.SAFETY_ZONE, value, settings.getZone_9())); break;
            case "zone_10": settings.setZone_10(validate(Setting.SAFETY_ZONE, value, settings.getZone_10())); break;
            case "zone_11": settings.setZone_11(validate(Setting.SAFETY_ZONE, value, settings.getZone_11())); break;
            case "zone_12": settings.setZone_12(validate(Setting.SAFETY_ZONE, value, settings.getZone_12())); break;
            case "zone_13": settings.setZone_13(validate(Setting.SAFETY_ZONE, value, settings.getZone_13())); break;
            case "zone_14": settings.setZone_14(validate(Setting.SAFETY_ZONE, value, settings.getZone_14())); break;
            case "zone_15": settings.setZone_15(validate(Setting.SAFETY_ZONE, value, settings.getZone_15())); break;
            case "zone_16": settings.setZone_16(validate(Setting.SAFETY_ZONE, value, settings.getZone_16())); break;
            case "zone_17": settings.setZone_17(validate(Setting.SAFETY_ZONE, value, settings.getZone_17())); break;
            case "zone_18": settings.setZone_18(validate(Setting.SAFETY_ZONE, value, settings.getZone_18())); break;
            case "zone_19": settings.setZone_19(validate(Setting.SAFETY_ZONE, value, settings.getZone_19())); break;
            case "zone_20": settings.setZone_20(validate(Setting.SAFETY_ZONE, value, settings.getZone_20())); break;
            case "zonebr": settings.setZonebr(validate(Setting.ZONEBR, value, settings.getZonebr())); break;
            case "zonenot": settings.setZonenot(validate(Setting.ZONENOT, value, settings.getZonenot())); break;
            case "zonetxt": settings.setZonetxt(validate(Setting.ZONETXT, value, settings.getZonetxt())); break;
            // numtelsim, telarc, empnum and smsbkp can all be cleared with an empty string,
            // because their PHONE_NUMBER rules allow empty input.
            case "numtelsim": settings.setNumtelsim(validate(Setting.NUMTELSIM, value, settings.getNumtelsim())); break;
            case "apn_n": settings.setApn_n(validate(Setting.APN_N, value, settings.getApn_n())); break;
            case "apn_p": settings.setApn_p(validate(Setting.APN_P, value, settings.getApn_p())); break;
            case "apn_u": settings.setApn_u(validate(Setting.APN_U, value, settings.getApn_u())); break;
            case "mapn_n": settings.setMapn_n(validate(Setting.MAPN_N, value, settings.getMapn_n())); break;
            case "mapn_p": settings.setMapn_p(validate(Setting.MAPN_P, value, settings.getMapn_p())); break;
            case "mapn_u": settings.setMapn_u(validate(Setting.MAPN_U, value, settings.getMapn_u())); break;
            case "mms_c": settings.setMms_c(validate(Setting.MMS_C, value, settings.getMms_c())); break;
            case "mms_pa": settings.setMms_pa(validate(Setting.MMS_PA, value, settings.getMms_pa())); break;
            case "mms_pp": settings.setMms_pp(validate(Setting.MMS_PP, value, settings.getMms_pp())); break;
            case "mms_pwd": settings.setMms_pwd(validate(Setting.MMS_PWD, value, settings.getMms_pwd())); break;
            case "mms_u": settings.setMms_u(validate(Setting.MMS_U, value, settings.getMms_u())); break;
            case "pineqpass": settings.setPineqpass(value); break;
            case "batal": settings.setBatal(validate(Setting.BATAL, value, settings.getBatal())); break;
            case "batbas": settings.setBatbas(validate(Setting.BATBAS, value, settings.getBatbas())); break;
            case "batnot": settings.setBatnot(validate(Setting.BATNOT, value, settings.getBatnot())); break;
            case "battxt": settings.setBattxt(validate(Setting.BATTXT, value, settings.getBattxt())); break;
            case "batful": settings.setBatful(validate(Setting.BATFUL, value, settings.getBatful())); break;
            case "batout": settings.setBatout(validate(Setting.BATOUT, value, settings.getBatout())); break;
            // TRX requires 8 to 16 characters. A 7-character input keeps the stored value, and so
            // does one of 17 characters.
            case "trx": settings.setTrx(validate(Setting.TRX, value, settings.getTrx())); break;
            case "hbi": settings.setHbi(value); break;
            case "uismsnot": settings.setUismsnot(validate(Setting.UISMSNOT, value, settings.getUismsnot())); break;
            case "smode": settings.setSmode(value); break;
            case "alarm_xxx": settings.setAlarm_xxx(value); break;
            // STATREP clamps to 0..240 like REPORT, so "-5" is stored as "0" and "500" as "240".
            case "statrep": settings.setStatrep(validate(Setting.STATREP, value, settings.getStatrep())); break;
        }
    }
}
