/*
 * Column-name strings for a database table, kept as constants so every query and row mapping uses
 * one spelling. Each value is the part of the field name after COLUMN_, written in lower case. No
 * two fields share a value, so a new column should follow the same rule. Related columns share a
 * prefix and are placed together. DEFAULT_ID is the only int in the class, and every other field
 * is a String name.
 */
package doro.assistance.core.util;

public class DatabaseConstants {

	/**
	 * Unlike every other field, this holds a value (1), not a column name.
	 */
	public static final int DEFAULT_ID = 1;

	/**
	 * Every column name uses only lower-case letters, digits and underscores.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_IMEI = "imei";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_FIRMVER = "firmver";
	public static final String COLUMN_PASS = "pass";
	public static final String COLUMN_UTCS = "utcs";
	public static final String COLUMN_UTCE = "utce";

	public static final String COLUMN_IPSIRF = "ipsirf";
	/**
	 * The _p column pairs with ipsirf; the same base-plus-suffix naming recurs in the apn and mapn
	 * groups below.
	 */
	public static final String COLUMN_IPSIRF_P = "ipsirf_p";

	/**
	 * The apn_ and mapn_ groups use the same _n, _u and _p suffixes, so one group's names differ
	 * from the other's only by the prefix.
	 */
	public static final String COLUMN_APN_N = "apn_n";
	public static final String COLUMN_APN_U = "apn_u";
	public static final String COLUMN_APN_P = "apn_p";

	public static final String COLUMN_MAPN_N = "mapn_n";
	public static final String COLUMN_MAPN_U = "mapn_u";
	public static final String COLUMN_MAPN_P = "mapn_p";

	public static final String COLUMN_BEART = "beart";
	public static final String COLUMN_EMC = "emc";
	public static final String COLUMN_BEARM = "bearm";
	public static final String COLUMN_EMP = "emp";
	public static final String COLUMN_STATREP = "statrep";

	/**
	 * The five bat columns differ only in their suffix, and batnot shares its not ending with
	 * columns such as empnot, emcnot, ambnot, ruoknot and zonenot.
	 */
	public static final String COLUMN_BATTXT = "battxt";
	public static final String COLUMN_BATAL = "batal";
	public static final String COLUMN_BATBAS = "batbas";
	public static final String COLUMN_BATOUT = "batout";
	public static final String COLUMN_BATFUL = "batful";

	public static final String COLUMN_BATNOT = "batnot";
	public static final String COLUMN_ALARM_XXX = "alarm_xxx";
	public static final String COLUMN_ICCID = "iccid";
	public static final String COLUMN_TELARC = "telarc";
	public static final String COLUMN_NUMTELSIM = "numtelsim";

	/**
	 * The five mms_ columns differ only in the part after the underscore.
	 */
	public static final String COLUMN_MMS_PWD = "mms_pwd";
	public static final String COLUMN_MMS_PP = "mms_pp";
	public static final String COLUMN_MMS_PA = "mms_pa";
	public static final String COLUMN_MMS_C = "mms_c";
	public static final String COLUMN_MMS_U = "mms_u";

	public static final String COLUMN_EMPNUM = "empnum";
	public static final String COLUMN_SW = "sw";
	public static final String COLUMN_PINEQPASS = "pineqpass";
	public static final String COLUMN_EMPNOT = "empnot";
	public static final String COLUMN_EMCNOT = "emcnot";
	public static final String COLUMN_EMPMIC = "empmic";
	public static final String COLUMN_EMPSPK = "empspk";
	public static final String COLUMN_URL1 = "url1";
	public static final String COLUMN_URL2 = "url2";
	public static final String COLUMN_GPSSTAT = "gpsstat";
	public static final String COLUMN_GPSINT = "gpsint";

	public static final String COLUMN_GPSREP = "gpsrep";
	public static final String COLUMN_GPRSOUT = "gprsout";
	public static final String COLUMN_GRACE = "grace";
	public static final String COLUMN_HBI = "hbi";
	public static final String COLUMN_EMCTXT = "emctxt";
	public static final String COLUMN_AMBNOT = "ambnot";
	public static final String COLUMN_AMBER = "amber";
	public static final String COLUMN_UISMSNOT = "uismsnot";

	public static final String COLUMN_ANSTXT = "anstxt";
	public static final String COLUMN_TRX = "trx";
	public static final String COLUMN_SMODE = "smode";
	public static final String COLUMN_REPORT = "report";

	/**
	 * rukotxt and ruoktxt differ only by two swapped letters, yet they name two separate columns,
	 * so using one constant for the other changes which column is read or written.
	 */
	public static final String COLUMN_RUKOTXT = "rukotxt";
	public static final String COLUMN_RUOKTXT = "ruoktxt";
	public static final String COLUMN_ANSTIM = "anstim";
	public static final String COLUMN_RUOKTIM = "ruoktim";

	/**
	 * With ruoktxt and ruoktim, seven columns share the ruok prefix.
	 */
	public static final String COLUMN_RUOKDUR = "ruokdur";
	public static final String COLUMN_RUOKCAN = "ruokcan";
	public static final String COLUMN_RUOKNOT = "ruoknot";
	public static final String COLUMN_RUOKPER = "ruokper";
	public static final String COLUMN_RUOKSTA = "ruoksta";

	public static final String COLUMN_ECHFREE = "echfree";

	public static final String COLUMN_ICO = "ico";
	public static final String COLUMN_PRESS = "press";

	public static final String COLUMN_DATEMENU = "datemenu";
	public static final String COLUMN_GPSMENU = "gpsmenu";
	
	public static final String COLUMN_SILENTPANIC = "silentpanic";
	public static final String COLUMN_SPKLEV = "spklev";
	
	public static final String COLUMN_SIMLIST = "simlist";
	public static final String COLUMN_SMSBKP = "smsbkp";

	
	/**
	 * The txt, tim and can endings recur across prefixes: ambtxt, ambtim and ambcan sit beside
	 * gracetxt and zonetxt, just as anstxt and anstim appear above.
	 */
	public static final String COLUMN_GRACETXT = "gracetxt";
	public static final String COLUMN_ZONETXT = "zonetxt";
	public static final String COLUMN_AMBTXT = "ambtxt";
	
	public static final String COLUMN_ZONEBR = "zonebr";
	public static final String COLUMN_AMBTIM = "ambtim";
	public static final String COLUMN_ZONENOT = "zonenot";
	public static final String COLUMN_AMBCAN = "ambcan";
	/**
	 * The zone columns run from zone_1 to zone_20, twenty in all, with an underscore before the
	 * number and no zone_0, so a loop building them needs "zone_" + i for i from 1 to 20.
	 */
	public static final String COLUMN_ZONE_1 = "zone_1";
	
	public static final String COLUMN_ZONE_2 = "zone_2";
	public static final String COLUMN_ZONE_3 = "zone_3";
	public static final String COLUMN_ZONE_4 = "zone_4";
	public static final String COLUMN_ZONE_5 = "zone_5";
	public static final String COLUMN_ZONE_6 = "zone_6";
	
	public static final String COLUMN_ZONE_7 = "zone_7";
	public static final String COLUMN_ZONE_8 = "zone_8";
	public static final String COLUMN_ZONE_9 = "zone_9";
	public static final String COLUMN_ZONE_10 = "zone_10";
	public static final String COLUMN_ZONE_11 = "zone_11";
	public static final String COLUMN_ZONE_12 = "zone_12";
	public static final String COLUMN_ZONE_13 = "zone_13";
	public static final String COLUMN_ZONE_14 = "zone_14";
	public static final String COLUMN_ZONE_15 = "zone_15";
	public static final String COLUMN_ZONE_16 = "zone_16";
	public static final String COLUMN_ZONE_17 = "zone_17";
	public static final String COLUMN_ZONE_18 = "zone_18";
	public static final String COLUMN_ZONE_19 = "zone_19";
	public static final String COLUMN_ZONE_20 = "zone_20";
	
	public static final String COLUMN_HANDSFREE = "handsfree";
	
	public static final String COLUMN_GEOREPSMS = "georepsms";
	/**
	 * Like every column constant here, these are only names and carry no type or default value.
	 */
	public static final String COLUMN_FALLSMS = "fallsms";
	
}
