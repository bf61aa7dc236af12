/*
 * Maps a SettingObject to and from one row of the settings table held by DatabaseHelper, keyed by
 * the id column. getInstance builds one shared service, so every caller goes through the same
 * DatabaseHelper. getSetting queries by id and turns the first matching row into an object through
 * toSetting. insertDatabase and updateDatabase both take their column values from toValues; insert
 * also writes the id, while update uses it only in its WHERE clause. Every setting except the id
 * travels as a string, and toValues and toSetting must list the same columns, in DatabaseConstants
 * as well, or a value is written but never read back, or the reverse.
 */
package doro.assistance.app.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import doro.assistance.core.objects.dao.SettingObject;

/**
 * Reads and writes the settings record (setting_table, one row per id) through DatabaseHelper.
 * Every column maps to the SettingObject accessor of the same name; press has no column.
 */
public class DatabaseServices {

	/**
	 * Created by the first getInstance call and kept for the life of the process; the synchronized
	 * getInstance is the only place it is assigned.
	 */
	private static DatabaseServices instance;

	/**
	 * Each operation asks this helper for a readable or writable database rather than holding an
	 * SQLiteDatabase itself, and nothing here closes the helper, so one opened database is reused
	 * across calls.
	 */
	private final DatabaseHelper databaseHelper;

	/**
	 * Private, so getInstance is the only way to obtain the service and the single-instance rule
	 * holds.
	 */
	private DatabaseServices(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * One instance per process, opened on the application context.
	 */
	public static synchronized DatabaseServices getInstance(Context context) {
		// The null check and the creation both run under the class lock, so two threads calling at
		// the same moment still end up with one instance and one helper.
		if (instance == null) {
			// The application context outlives any activity or service passed in, so keeping it in
			// the helper does not hold on to a finished component; the given context is used only
			// when getApplicationContext returns null. Once the instance exists, later context
			// arguments are ignored.
			instance = new DatabaseServices(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/**
	 * The stored record with this id, or null if there is no such row.
	 */
	public SettingObject getSetting(int id) {
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		// A null column list selects every column, which toSetting then finds by name. The id is
		// bound as a selection argument rather than pasted into the SQL, so id 7 becomes the
		// clause on the id column with the single argument "7".
		Cursor cursor = database.query(DatabaseHelper.SETTINGS_TABLE_NAME, null,
				DatabaseConstants.COLUMN_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			// moveToFirst returns false on an empty result, which gives null; if several rows
			// shared the id, only the first would be read.
			if (!cursor.moveToFirst()) {
				return null;
			}
			return toSetting(cursor);
		} finally {
			// The finally closes the cursor on both returns and also when toSetting throws, for
			// example when a column named in DatabaseConstants is missing from the table.
			cursor.close();
		}
	}

	/**
	 * Inserts the record under its id.
	 */
	public void insertDatabase(SettingObject setting) {
		ContentValues values = toValues(setting);
		// Unlike update, insert writes the id column itself, so the new row carries the object's
		// own id and a later getSetting with that id finds it.
		values.put(DatabaseConstants.COLUMN_ID, setting.getId());
		// SQLiteDatabase.insert signals a failed insert, such as a clash on a unique id, by
		// returning -1 rather than throwing, and this method passes no result on to its caller.
		databaseHelper.getWritableDatabase().insert(DatabaseHelper.SETTINGS_TABLE_NAME, null, values);
	}

	/**
	 * Writes every column of the row with the record's id.
	 */
	public void updateDatabase(SettingObject setting) {
		// Matches on the id alone and overwrites every column that toValues maps, nulls included.
		// When no row has that id, update changes nothing and creates no row, so a record has to
		// be inserted once before its updates are stored.
		databaseHelper.getWritableDatabase().update(DatabaseHelper.SETTINGS_TABLE_NAME, toValues(setting),
				DatabaseConstants.COLUMN_ID + " = ?", new String[] { String.valueOf(setting.getId()) });
	}

	/**
	 * Builds the column set shared by insertDatabase and updateDatabase. It leaves the id out, so
	 * each caller decides how the id is used. Values are put exactly as the getters return them,
	 * so a getter that returns null stores SQL NULL in that column.
	 */
	private static ContentValues toValues(SettingObject setting) {
		ContentValues values = new ContentValues();
		// Each put below pairs a DatabaseConstants column with the SettingObject getter of the
		// same name; toSetting reads the same columns in the same order, so the two lists can be
		// compared line by line when a setting is added.
		values.put(DatabaseConstants.COLUMN_BEARM, setting.getBearm());
		values.put(DatabaseConstants.COLUMN_BEART, setting.getBeart());
		values.put(DatabaseConstants.COLUMN_IPSIRF, setting.getIpsirf());
		values.put(DatabaseConstants.COLUMN_IPSIRF_P, setting.getIpsirf_p());
		values.put(DatabaseConstants.COLUMN_URL1, setting.getUrl1());
		values.put(DatabaseConstants.COLUMN_URL2, setting.getUrl2());
		values.put(DatabaseConstants.COLUMN_ICO, setting.getIco());
		values.put(DatabaseConstants.COLUMN_SMODE, setting.getSmode());
		values.put(DatabaseConstants.COLUMN_ALARM_XXX, setting.getAlarm_xxx());
		values.put(DatabaseConstants.COLUMN_AMBCAN, setting.getAmbcan());
		values.put(DatabaseConstants.COLUMN_AMBER, setting.getAmber());
		values.put(DatabaseConstants.COLUMN_AMBNOT, setting.getAmbnot());
		values.put(DatabaseConstants.COLUMN_AMBTIM, setting.getAmbtim());
		values.put(DatabaseConstants.COLUMN_AMBTXT, setting.getAmbtxt());
		values.put(DatabaseConstants.COLUMN_RUKOTXT, setting.getRukotxt());
		values.put(DatabaseConstants.COLUMN_RUOKCAN, setting.getRuokcan());
		values.put(DatabaseConstants.COLUMN_RUOKDUR, setting.getRuokdur());
		values.put(DatabaseConstants.COLUMN_RUOKNOT, setting.getRuoknot());
		values.put(DatabaseConstants.COLUMN_RUOKPER, setting.getRuokper());
		values.put(DatabaseConstants.COLUMN_RUOKSTA, setting.getRuoksta());
		values.put(DatabaseConstants.COLUMN_RUOKTIM, setting.getRuoktim());
		values.put(DatabaseConstants.COLUMN_RUOKTXT, setting.getRuoktxt());
		values.put(DatabaseConstants.COLUMN_ANSTXT, setting.getAnstxt());
		values.put(DatabaseConstants.COLUMN_ECHFREE, setting.getEchfree());
		values.put(DatabaseConstants.COLUMN_EMC, setting.getEmc());
		values.put(DatabaseConstants.COLUMN_EMCNOT, setting.getEmcnot());
		values.put(DatabaseConstants.COLUMN_EMCTXT, setting.getEmctxt());
		values.put(DatabaseConstants.COLUMN_FALLSMS, setting.getFallsms());
		values.put(DatabaseConstants.COLUMN_TELARC, setting.getTelarc());
		values.put(DatabaseConstants.COLUMN_SILENTPANIC, setting.getSilentpanic());
		values.put(DatabaseConstants.COLUMN_ANSTIM, setting.getAnstim());
		values.put(DatabaseConstants.COLUMN_EMP, setting.getEmp());
		values.put(DatabaseConstants.COLUMN_EMPMIC, setting.getEmpmic());
		values.put(DatabaseConstants.COLUMN_EMPNOT, setting.getEmpnot());
		values.put(DatabaseConstants.COLUMN_EMPNUM, setting.getEmpnum());
		values.put(DatabaseConstants.COLUMN_EMPSPK, setting.getEmpspk());
		values.put(DatabaseConstants.COLUMN_GEOREPSMS, setting.getGeorepsms());
		values.put(DatabaseConstants.COLUMN_GPSREP, setting.getGpsrep());
		values.put(DatabaseConstants.COLUMN_GPSSTAT, setting.getGpsstat());
		values.put(DatabaseConstants.COLUMN_REPORT, setting.getReport());
		values.put(DatabaseConstants.COLUMN_UTCE, setting.getUtce());
		values.put(DatabaseConstants.COLUMN_UTCS, setting.getUtcs());
		values.put(DatabaseConstants.COLUMN_DATEMENU, setting.getDatemenu());
		values.put(DatabaseConstants.COLUMN_GPRSOUT, setting.getGprsout());
		values.put(DatabaseConstants.COLUMN_GPSMENU, setting.getGpsmenu());
		values.put(DatabaseConstants.COLUMN_SPKLEV, setting.getSpklev());
		values.put(DatabaseConstants.COLUMN_HANDSFREE, setting.getHandsfree());
		values.put(DatabaseConstants.COLUMN_SIMLIST, setting.getSimlist());
		values.put(DatabaseConstants.COLUMN_SMSBKP, setting.getSmsbkp());
		values.put(DatabaseConstants.COLUMN_GPSINT, setting.getGpsint());
		values.put(DatabaseConstants.COLUMN_GRACE, setting.getGrace());
		values.put(DatabaseConstants.COLUMN_GRACETXT, setting.getGracetxt());
		// The twenty zone columns are mapped one per line from 1 to 20; toSetting reads them back
		// in the same order.
		values.put(DatabaseConstants.COLUMN_ZONE_1, setting.getZone_1());
		values.put(DatabaseConstants.COLUMN_ZONE_2, setting.getZone_2());
		values.put(DatabaseConstants.COLUMN_ZONE_3, setting.getZone_3());
		values.put(DatabaseConstants.COLUMN_ZONE_4, setting.getZone_4());
		values.put(DatabaseConstants.COLUMN_ZONE_5, setting.getZone_5());
		values.put(DatabaseConstants.COLUMN_ZONE_6, setting.getZone_6());
		values.put(DatabaseConstants.COLUMN_ZONE_7, setting.getZone_7());
		values.put(DatabaseConstants.COLUMN_ZONE_8, setting.getZone_8());
		values.put(DatabaseConstants.COLUMN_ZONE_9, setting.getZone_9());
		values.put(DatabaseConstants.COLUMN_ZONE_10, setting.getZone_10());
		values.put(DatabaseConstants.COLUMN_ZONE_11, setting.getZone_11());
		values.put(DatabaseConstants.COLUMN_ZONE_12, setting.getZone_12());
		values.put(DatabaseConstants.COLUMN_ZONE_13, setting.getZone_13());
		values.put(DatabaseConstants.COLUMN_ZONE_14, setting.getZone_14());
		values.put(DatabaseConstants.COLUMN_ZONE_15, setting.getZone_15());
		values.put(DatabaseConstants.COLUMN_ZONE_16, setting.getZone_16());
		values.put(DatabaseConstants.COLUMN_ZONE_17, setting.getZone_17());
		values.put(DatabaseConstants.COLUMN_ZONE_18, setting.getZone_18());
		values.put(DatabaseConstants.COLUMN_ZONE_19, setting.getZone_19());
		values.put(DatabaseConstants.COLUMN_ZONE_20, setting.getZone_20());
		values.put(DatabaseConstants.COLUMN_ZONEBR, setting.getZonebr());
		values.put(DatabaseConstants.COLUMN_ZONENOT, setting.getZonenot());
		values.put(DatabaseConstants.COLUMN_ZONETXT, setting.getZonetxt());
		// The apn, mapn and mms groups are stored as separate columns per suffix, each paired with
		// the matching getter, not as one combined value.
		values.put(DatabaseConstants.COLUMN_APN_N, setting.getApn_n());
		values.put(DatabaseConstants.COLUMN_APN_P, setting.getApn_p());
		values.put(DatabaseConstants.COLUMN_APN_U, setting.getApn_u());
		values.put(DatabaseConstants.COLUMN_ICCID, setting.getIccid());
		values.put(DatabaseConstants.COLUMN_MAPN_N, setting.getMapn_n());
		values.put(DatabaseConstants.COLUMN_MAPN_P, setting.getMapn_p());
		values.put(DatabaseConstants.COLUMN_MAPN_U, setting.getMapn_u());
		values.put(DatabaseConstants.COLUMN_MMS_C, setting.getMms_c());
		values.put(DatabaseConstants.COLUMN_MMS_PA, setting.getMms_pa());
		values.put(DatabaseConstants.COLUMN_MMS_PP, setting.getMms_pp());
		values.put(DatabaseConstants.COLUMN_MMS_PWD, setting.getMms_pwd());
		values.put(DatabaseConstants.COLUMN_MMS_U, setting.getMms_u());
		values.put(DatabaseConstants.COLUMN_NUMTELSIM, setting.getNumtelsim());
		values.put(DatabaseConstants.COLUMN_PASS, setting.getPass());
		values.put(DatabaseConstants.COLUMN_PINEQPASS, setting.getPineqpass());
		values.put(DatabaseConstants.COLUMN_BATAL, setting.getBatal());
		values.put(DatabaseConstants.COLUMN_BATBAS, setting.getBatbas());
		values.put(DatabaseConstants.COLUMN_BATNOT, setting.getBatnot());
		values.put(DatabaseConstants.COLUMN_BATTXT, setting.getBattxt());
		values.put(DatabaseConstants.COLUMN_BATFUL, setting.getBatful());
		values.put(DatabaseConstants.COLUMN_BATOUT, setting.getBatout());
		values.put(DatabaseConstants.COLUMN_FIRMVER, setting.getFirmver());
		values.put(DatabaseConstants.COLUMN_IMEI, setting.getImei());
		values.put(DatabaseConstants.COLUMN_NAME, setting.getName());
		values.put(DatabaseConstants.COLUMN_SW, setting.getSw());
		values.put(DatabaseConstants.COLUMN_TRX, setting.getTrx());
		values.put(DatabaseConstants.COLUMN_HBI, setting.getHbi());
		values.put(DatabaseConstants.COLUMN_UISMSNOT, setting.getUismsnot());
		values.put(DatabaseConstants.COLUMN_STATREP, setting.getStatrep());
		// Returns a fresh ContentValues on each call, so insertDatabase can add the id to it
		// without touching any other call's values.
		return values;
	}

	/**
	 * Looks up every column by name with getColumnIndexOrThrow, so the column order in the table
	 * does not matter, but a name absent from the cursor throws IllegalArgumentException, which
	 * propagates out of getSetting after its finally has closed the cursor.
	 */
	private static SettingObject toSetting(Cursor cursor) {
		SettingObject setting = new SettingObject();
		// The id is the only column read as an int; every other column goes through getString, so
		// numeric settings come back as their text form and a NULL column gives a null string.
		setting.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ID)));
		// From here on each line reads one column into the setter of the same name, in the same
		// order as toValues writes them.
		setting.setBearm(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_BEARM)));
		setting.setBeart(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_BEART)));
		setting.setIpsirf(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_IPSIRF)));
		setting.setIpsirf_p(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_IPSIRF_P)));
		setting.setUrl1(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_URL1)));
		setting.setUrl2(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_URL2)));
		setting.setIco(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ICO)));
		setting.setSmode(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_SMODE)));
		setting.setAlarm_xxx(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ALARM_XXX)));
		setting.setAmbcan(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_AMBCAN)));
		setting.setAmber(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_AMBER)));
		setting.setAmbnot(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_AMBNOT)));
		setting.setAmbtim(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_AMBTIM)));
		setting.setAmbtxt(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_AMBTXT)));
		setting.setRukotxt(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_RUKOTXT)));
		setting.setRuokcan(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_RUOKCAN)));
		setting.setRuokdur(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_RUOKDUR)));
		setting.setRuoknot(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_RUOKNOT)));
		setting.setRuokper(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_RUOKPER)));
		setting.setRuoksta(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_RUOKSTA)));
		setting.setRuoktim(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_RUOKTIM)));
		setting.setRuoktxt(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_RUOKTXT)));
		setting.setAnstxt(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ANSTXT)));
		setting.setEchfree(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ECHFREE)));
		setting.setEmc(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_EMC)));
		setting.setEmcnot(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_EMCNOT)));
		setting.setEmctxt(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_EMCTXT)));
		setting.setFallsms(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_FALLSMS)));
		setting.setTelarc(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_TELARC)));
		setting.setSilentpanic(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_SILENTPANIC)));
		setting.setAnstim(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ANSTIM)));
		setting.setEmp(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_EMP)));
		setting.setEmpmic(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_EMPMIC)));
		setting.setEmpnot(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_EMPNOT)));
		setting.setEmpnum(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_EMPNUM)));
		setting.setEmpspk(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_EMPSPK)));
		setting.setGeorepsms(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_GEOREPSMS)));
		setting.setGpsrep(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_GPSREP)));
		setting.setGpsstat(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_GPSSTAT)));
		setting.setReport(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_REPORT)));
		setting.setUtce(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_UTCE)));
		setting.setUtcs(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_UTCS)));
		setting.setDatemenu(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_DATEMENU)));
		setting.setGprsout(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_GPRSOUT)));
		setting.setGpsmenu(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_GPSMENU)));
		setting.setSpklev(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_SPKLEV)));
		setting.setHandsfree(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_HANDSFREE)));
		setting.setSimlist(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_SIMLIST)));
		setting.setSmsbkp(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_SMSBKP)));
		setting.setGpsint(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_GPSINT)));
		setting.setGrace(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_GRACE)));
		setting.setGracetxt(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_GRACETXT)));
		// The zone columns are read from 1 to 20, matching the order in toValues.
		setting.setZone_1(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_1)));
		setting.setZone_2(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_2)));
		setting.setZone_3(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_3)));
		setting.setZone_4(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_4)));
		setting.setZone_5(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_5)));
		setting.setZone_6(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_6)));
		setting.setZone_7(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_7)));
		setting.setZone_8(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_8)));
		setting.setZone_9(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_9)));
		setting.setZone_10(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_10)));
		setting.setZone_11(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_11)));
		setting.setZone_12(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_12)));
		setting.setZone_13(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_13)));
		setting.setZone_14(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_14)));
		setting.setZone_15(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_15)));
		setting.setZone_16(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_16)));
		setting.setZone_17(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_17)));
		setting.setZone_18(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_18)));
		setting.setZone_19(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_19)));
		setting.setZone_20(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONE_20)));
		setting.setZonebr(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONEBR)));
		setting.setZonenot(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONENOT)));
		setting.setZonetxt(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ZONETXT)));
		setting.setApn_n(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_APN_N)));
		setting.setApn_p(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_APN_P)));
		setting.setApn_u(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_APN_U)));
		setting.setIccid(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_ICCID)));
		setting.setMapn_n(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_MAPN_N)));
		setting.setMapn_p(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_MAPN_P)));
		setting.setMapn_u(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_MAPN_U)));
		setting.setMms_c(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_MMS_C)));
		setting.setMms_pa(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_MMS_PA)));
		setting.setMms_pp(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_MMS_PP)));
		setting.setMms_pwd(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_MMS_PWD)));
		setting.setMms_u(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_MMS_U)));
		setting.setNumtelsim(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_NUMTELSIM)));
		setting.setPass(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_PASS)));
		setting.setPineqpass(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_PINEQPASS)));
		setting.setBatal(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_BATAL)));
		setting.setBatbas(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_BATBAS)));
		setting.setBatnot(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_BATNOT)));
		setting.setBattxt(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_BATTXT)));
		setting.setBatful(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_BATFUL)));
		setting.setBatout(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_BATOUT)));
		setting.setFirmver(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_FIRMVER)));
		setting.setImei(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_IMEI)));
		setting.setName(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_NAME)));
		setting.setSw(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_SW)));
		setting.setTrx(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_TRX)));
		setting.setHbi(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_HBI)));
		setting.setUismsnot(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_UISMSNOT)));
		setting.setStatrep(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseConstants.COLUMN_STATREP)));
		// The object is built field by field from the cursor's current row, so it holds no
		// reference to the cursor and stays usable after getSetting closes it.
		return setting;
	}
}
