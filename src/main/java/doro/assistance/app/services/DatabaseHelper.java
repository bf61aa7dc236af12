/*
 * Creates and versions the SQLite file that stores the settings table: one text column per
 * DatabaseConstants name plus an integer id primary key. SQLiteOpenHelper calls onCreate the first
 * time the file is opened and does not exist, and calls onUpgrade when the stored version is lower
 * than DATABASE_VERSION. A new install gets the full schema, including batful and batout, from
 * onCreate alone. An existing version 1 file gets those two columns from onUpgrade.
 */
package doro.assistance.app.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper class to manage database creation and version management.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases the next
	 * time they open, so each increase needs matching statements there.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "doro.db";

	/**
	 * This name is public and is also used in the onUpgrade ALTER statements, so the create and
	 * alter paths always target the same table.
	 */
	public static final String SETTINGS_TABLE_NAME = "setting_table";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table "
			+ SETTINGS_TABLE_NAME + "(id integer primary key, " 
			+ DatabaseConstants.COLUMN_BEARM + " text, " 
			+ DatabaseConstants.COLUMN_BEART + " text, " 
			+ DatabaseConstants.COLUMN_IPSIRF + " text, "
			+ DatabaseConstants.COLUMN_IPSIRF_P + " text, "
			+ DatabaseConstants.COLUMN_URL1 + " text, " 
			+ DatabaseConstants.COLUMN_URL2 + " text, " 
			+ DatabaseConstants.COLUMN_ICO + " text, " 
			+ DatabaseConstants.COLUMN_SMODE + " text, "
			+ DatabaseConstants.COLUMN_ALARM_XXX + " text, " 
			+ DatabaseConstants.COLUMN_AMBCAN + " text, " 
			+ DatabaseConstants.COLUMN_AMBER + " text, "
			+ DatabaseConstants.COLUMN_AMBNOT + " text, " 
			+ DatabaseConstants.COLUMN_AMBTIM + " text, " 
			+ DatabaseConstants.COLUMN_AMBTXT + " text, "
			+ DatabaseConstants.COLUMN_RUKOTXT + " text, " 
			+ DatabaseConstants.COLUMN_RUOKCAN + " text, " 
			+ DatabaseConstants.COLUMN_RUOKDUR + " text, "
			+ DatabaseConstants.COLUMN_RUOKNOT + " text, " 
			+ DatabaseConstants.COLUMN_RUOKPER + " text, "
			+ DatabaseConstants.COLUMN_RUOKSTA + " text, " 
			+ DatabaseConstants.COLUMN_RUOKTIM + " text, "
			+ DatabaseConstants.COLUMN_RUOKTXT + " text, "
			+ DatabaseConstants.COLUMN_ANSTXT + " text, "
			+ DatabaseConstants.COLUMN_ECHFREE + " text, " 
			+ DatabaseConstants.COLUMN_EMC + " text, " 
			+ DatabaseConstants.COLUMN_EMCNOT + " text, " 
			+ DatabaseConstants.COLUMN_EMCTXT + " text, " 
			+ DatabaseConstants.COLUMN_FALLSMS + " text," 
			+ DatabaseConstants.COLUMN_TELARC + " text, " 
			+ DatabaseConstants.COLUMN_SILENTPANIC + " text," 
			+ DatabaseConstants.COLUMN_ANSTIM + " text, "
			+ DatabaseConstants.COLUMN_EMP + " text, "
			+ DatabaseConstants.COLUMN_EMPMIC + " text, "
			+ DatabaseConstants.COLUMN_EMPNOT + " text, "
			+ DatabaseConstants.COLUMN_EMPNUM + " text, " 
			+ DatabaseConstants.COLUMN_EMPSPK + " text, "
			+ DatabaseConstants.COLUMN_GEOREPSMS + " text,"
			+ DatabaseConstants.COLUMN_GPSREP + " text, "
			+ DatabaseConstants.COLUMN_GPSSTAT + " text, "
			+ DatabaseConstants.COLUMN_REPORT + " text, " 
			+ DatabaseConstants.COLUMN_UTCE + " text, " 
			+ DatabaseConstants.COLUMN_UTCS + " text, "
			+ DatabaseConstants.COLUMN_DATEMENU + " text, "
			+ DatabaseConstants.COLUMN_GPRSOUT + " text, "
			+ DatabaseConstants.COLUMN_GPSMENU + " text, "
			+ DatabaseConstants.COLUMN_SPKLEV + " text, "
			+ DatabaseConstants.COLUMN_HANDSFREE + " text, "
			+ DatabaseConstants.COLUMN_SIMLIST + " text, "
			+ DatabaseConstants.COLUMN_SMSBKP + " text, " 
			+ DatabaseConstants.COLUMN_GPSINT + " text, "
			+ DatabaseConstants.COLUMN_GRACE + " text, "
			+ DatabaseConstants.COLUMN_GRACETXT + " text, "
			+ DatabaseConstants.COLUMN_ZONE_1 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_2 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_3 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_4 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_5 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_6 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_7 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_8 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_9 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_10 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_11 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_12 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_13 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_14 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_15 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_16 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_17 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_18 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_19 + " text, "
			+ DatabaseConstants.COLUMN_ZONE_20 + " text, "
			+ DatabaseConstants.COLUMN_ZONEBR + " text, "
			+ DatabaseConstants.COLUMN_ZONENOT + " text, "
			+ DatabaseConstants.COLUMN_ZONETXT + " text, "
			+ DatabaseConstants.COLUMN_APN_N + " text, "
			+ DatabaseConstants.COLUMN_APN_P + " text, "
			+ DatabaseConstants.COLUMN_APN_U + " text, "
			+ DatabaseConstants.COLUMN_ICCID + " text, "
			+ DatabaseConstants.COLUMN_MAPN_N + " text, "
			+ DatabaseConstants.COLUMN_MAPN_P + " text, "
			+ DatabaseConstants.COLUMN_MAPN_U + " text, "
			+ DatabaseConstants.COLUMN_MMS_C + " text, "
			+ DatabaseConstants.COLUMN_MMS_PA + " text, "
			+ DatabaseConstants.COLUMN_MMS_PP + " text, "
			+ DatabaseConstants.COLUMN_MMS_PWD + " text, "
			+ DatabaseConstants.COLUMN_MMS_U + " text, "
			+ DatabaseConstants.COLUMN_NUMTELSIM + " text, " 
			+ DatabaseConstants.COLUMN_PASS + " text, " 
			+ DatabaseConstants.COLUMN_PINEQPASS + " text, " 
			+ DatabaseConstants.COLUMN_BATAL + " text, "
			+ DatabaseConstants.COLUMN_BATBAS + " text, "
			+ DatabaseConstants.COLUMN_BATNOT + " text, " 
			+ DatabaseConstants.COLUMN_BATTXT + " text, " 
			+ DatabaseConstants.COLUMN_BATFUL + " text, " 
			+ DatabaseConstants.COLUMN_BATOUT + " text, " 
			+ DatabaseConstants.COLUMN_FIRMVER + " text, "
			+ DatabaseConstants.COLUMN_IMEI + " text, "
			+ DatabaseConstants.COLUMN_NAME + " text, "
			+ DatabaseConstants.COLUMN_SW + " text, " 
			+ DatabaseConstants.COLUMN_TRX + " text, " 
			+ DatabaseConstants.COLUMN_HBI + " text, "
			+ DatabaseConstants.COLUMN_UISMSNOT + " text, " 
			+ DatabaseConstants.COLUMN_STATREP + " text)";

	/**
	 * The constructor only records the name and version; SQLiteOpenHelper opens the file, and runs
	 * onCreate or onUpgrade, on the first getWritableDatabase or getReadableDatabase call.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// This runs only once for a given file. A column added to DATABASE_CREATE later reaches
		// existing installs only through onUpgrade.
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * SQLiteOpenHelper runs this callback inside a transaction, so if either ALTER throws, neither
	 * column is kept and the stored version is not raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both ALTER statements run without checking oldVersion or newVersion. They take the
		// version 1 table, which lacks batful and batout, to the version 2 layout that
		// DATABASE_CREATE builds directly.
		db.execSQL("alter table " + SETTINGS_TABLE_NAME + " add column " + DatabaseConstants.COLUMN_BATFUL + " text");
		db.execSQL("alter table " + SETTINGS_TABLE_NAME + " add column " + DatabaseConstants.COLUMN_BATOUT + " text");
	}
}
