/*
 * Keeps a rolling SQLite history of device locations and decides when a periodic location report
 * should be scheduled. addLocation stores each fix with the wall-clock time it was saved, then
 * trims the table to the newest 256 rows. getLocationsSinceLastReport and getLatestLocation read
 * rows back through buildLocationObjectFromCursor, which puts the stored time and satellite count
 * back as Location extras. sendLocationReport reads two values from shared preferences, the last
 * report time and a pending-report flag, then sets the flag and arms an exact alarm. Each data
 * method opens the database and closes it again before it returns, so no connection is held
 * between calls.
 */
package doro.assistance.app.services.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.FileUtils;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Location database for storing location history prior to generating Location Report.
 */
public class LocationDatabase extends SQLiteOpenHelper {
    private static final String TAG = LocationDatabase.class.getName();

    /**
     * DB
     **/
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "doro.db.location";

    /**
     * Table Name
     **/
    private static final String LOCATION_TABLE_NAME = "location_table";

    /**
     * Table Fields
     **/
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ALTITUDE = "altitude";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_DIRECTION = "direction";
    private static final String KEY_TIME = "location_time";
    /**
     * Serves both as the column name and as the Location extras key. addLocation reads the
     * satellite count under the same key that buildLocationObjectFromCursor writes it back to.
     */
    public static final String EXTRA_KEY_NUM_SATELLITES = "num_satellites";
    private static final String KEY_NUM_SATELLITES = EXTRA_KEY_NUM_SATELLITES;
    private static final String KEY_ACCURACY = "accuracy";

    /**
     * Extras key under which buildLocationObjectFromCursor exposes the moment a row was stored.
     * The same string names the column, so the two must stay equal.
     */
    private static final String EXTRA_KEY_ADDED_TIME = "added_time";
    private static final String KEY_ADDED_TIME = EXTRA_KEY_ADDED_TIME;

    /**
     * Creation
     **/
    private static final String DATABASE_CREATE = "create table " + LOCATION_TABLE_NAME + "(" +
            "_id integer primary key autoincrement, " +
            KEY_LATITUDE + " real NOT NULL, " +
            KEY_LONGITUDE + " real NOT NULL, " +
            KEY_ALTITUDE + " real NOT NULL, " +
            KEY_SPEED + " real NOT NULL, " +
            KEY_DIRECTION + " real NOT NULL, " +
            KEY_TIME + " integer NOT NULL, " +
            KEY_ADDED_TIME + " integer NOT NULL, " +
            KEY_NUM_SATELLITES + " integer NOT NULL," +
            "accuracy real NOT NULL DEFAULT 0.0)";

    /**
     * Alterations
     **/
    private static final String DATABASE_ALTER_ADD_ACCURACY = "ALTER TABLE " + LOCATION_TABLE_NAME + " ADD COLUMN accuracy real NOT NULL DEFAULT 0.0;";

    /**
     * Constants
     **/
    private static final int MAX_LOCATIONS_TO_SAVE = 256;
    /**
     * Preference flag marking a report as already scheduled. sendLocationReport returns early
     * while it is true, and sets it itself when it arms the alarm.
     */
    public static final String PREF_KEY_SENDING_REPORT = "sending_location_report";
    /**
     * Preference holding the last report time in epoch milliseconds, read by both
     * sendLocationReport and getLocationsSinceLastReport. For the latter, an absent value reads as
     * 0 and means no report has been sent yet.
     */
    public static final String PREF_KEY_LAST_GPS_REPORT_TIME = "last_gps_report_time";

    /**
     * Init db instance with its name and version
     **/
    public LocationDatabase(@NonNull Context context) {
        // On first open, SQLiteOpenHelper compares this version with the one stored in the file
        // and calls onCreate or onUpgrade. Raising DATABASE_VERSION therefore needs a matching
        // branch in onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Fresh installs get the accuracy column directly from DATABASE_CREATE, so onUpgrade never
        // runs for them.
        sqLiteDatabase.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int previousVersion, int newVersion) {
        // Adds: Accuracy
        if (previousVersion < 6) {
            // Only databases created before version 6 lack the column. Their existing rows take
            // the 0.0 default, which buildLocationObjectFromCursor then reports as the accuracy of
            // those old fixes. A later schema change needs its own previousVersion check alongside
            // this one.
            sqLiteDatabase.execSQL(DATABASE_ALTER_ADD_ACCURACY);
        }
    }

    /**
     * Add loc into database, save it
     * @param location Location to save
     * @param context App context
     */
    public void addLocation(@NonNull Location location, @NonNull Context context) {
        // The insert and the trim share one transaction, so a failure in either leaves the table
        // unchanged. endTransaction in the finally block rolls back unless
        // setTransactionSuccessful was reached.
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            // Save the loc
            ContentValues values = new ContentValues();
            values.put(KEY_LATITUDE, location.getLatitude());
            values.put(KEY_LONGITUDE, location.getLongitude());
            values.put(KEY_ALTITUDE, location.getAltitude());
            values.put(KEY_SPEED, location.getSpeed());
            values.put(KEY_DIRECTION, location.getBearing());
            values.put(KEY_TIME, location.getTime());
            // This is the device clock at insertion, not the fix time. getLocationsSinceLastReport
            // filters on this column.
            values.put(KEY_ADDED_TIME, System.currentTimeMillis());
            // A location without extras, or without the satellite key in them, is stored with 0
            // satellites.
            values.put(KEY_NUM_SATELLITES, location.getExtras() != null ? location.getExtras().getInt(EXTRA_KEY_NUM_SATELLITES, 0) : 0);
            values.put(KEY_ACCURACY, location.getAccuracy());
            db.insert(LOCATION_TABLE_NAME, null, values);

            // Delete older locations in excess of MAX_LOCATIONS_TO_SAVE
            long numLocations = DatabaseUtils.queryNumEntries(db, LOCATION_TABLE_NAME);
            // In steady use the insert pushes the count one over the cap. With 257 rows the
            // subquery selects the single lowest _id, which under autoincrement is the oldest
            // inserted row, leaving 256.
            if (numLocations > MAX_LOCATIONS_TO_SAVE) {
                db.delete(LOCATION_TABLE_NAME, "_id IN (SELECT _id FROM " + LOCATION_TABLE_NAME + " ORDER BY _id LIMIT " + (numLocations - MAX_LOCATIONS_TO_SAVE) + ")", null);               }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The database is closed after every call, so each addLocation reopens it through
            // getWritableDatabase.
            db.close();
        }
    }

    /**
     * Schedules the next location report only when it falls due within one GPS interval; otherwise
     * it does nothing and waits for a later call. Both settings are minutes as decimal strings,
     * and a non-numeric value makes Integer.parseInt throw NumberFormatException out of this
     * method.
     */
    public void sendLocationReport(@NonNull Context context) {
        // If we are already in "send Location Report" mode, don't do anything.
        if (PreferenceUtils.getBoolean(PREF_KEY_SENDING_REPORT, false)) {
            String error = CommonUtils.generateLogText("SYSTEM", "Can't send Location Report! " + PREF_KEY_SENDING_REPORT + " already set");
            String filePath = CommonUtils.getLogFilePath(context);
            // The refusal is appended to the app's log file rather than sent to logcat.
            FileUtils.writeAppend(filePath,error);
            return;
        }
        // If result of above doesn't evaluate to true, gps and report might be null
        // we should check it.
        if (TextUtils.isEmpty(Constant.SETTING_OBJECT.getGpsrep()) || TextUtils.isEmpty(Constant.SETTING_OBJECT.getReport()))
            return;

        // If the user do not want to send any report, do nothing too.
        if ("0".equals(Constant.SETTING_OBJECT.getReport()))
            return;

        // Check whether the next report is due within the GPS report interval.
        long timeSinceLastReport;
        long reportInterval = Integer.parseInt(Constant.SETTING_OBJECT.getReport()) * 60L * 1000;
        long gprsInterval = Integer.parseInt(Constant.SETTING_OBJECT.getGpsrep()) * 60L * 1000;
        long currentTimeMillis = System.currentTimeMillis();
        long lastReportTime = PreferenceUtils.getLong(PREF_KEY_LAST_GPS_REPORT_TIME, (currentTimeMillis - reportInterval));
        // The result is the time left until the next report, not the time elapsed. Example: report
        // 60 and gpsrep 15 give 3,600,000 and 900,000 ms, and a last report 50 minutes ago yields
        // 3,600,000 − 3,000,000 = 600,000 ms, below 900,000, so the alarm is armed. With no saved
        // time the default makes the result 0, and an overdue report makes it negative; both pass
        // the check.
        timeSinceLastReport = reportInterval - (currentTimeMillis - lastReportTime);

        if (timeSinceLastReport < gprsInterval) {
            // Integer division truncates before Math.round, so 599,999 ms logs as 9 minutes.
            LogUtils.d(TAG,"Send GPS report in " + Math.round(timeSinceLastReport / 60 / 1000) + " minutes.");

            // Mark the report as pending and set the alarm that sends it out
            PreferenceUtils.putBoolean(PREF_KEY_SENDING_REPORT, true);

            // The flag is set before this call, so every later sendLocationReport stops at the
            // first check until the flag is cleared again.
            CommonUtils.makeExactAlarmTimer(context.getApplicationContext(),
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), 100006,
                    timeSinceLastReport, "GPS_REPORT_EXTRA", "GPS_REPORT_EXTRA",
                    PendingIntent.FLAG_ONE_SHOT, System.currentTimeMillis(), false);

        }
    }

    /**
     * Read the locations added since the last GPS report
     * @return List of Location object
     */
    public List<Location> getLocationsSinceLastReport() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor dbCursor = null;
        List<Location> locations = new ArrayList<Location>();
        try {
            // A missing preference reads as 0, the sentinel for no report yet.
            long lastReportTime = PreferenceUtils.getLong(PREF_KEY_LAST_GPS_REPORT_TIME, 0);

            // If no report has been sent yet, return nothing
            if (lastReportTime == 0) return locations;

            String[] columns = new String[]{KEY_LATITUDE, KEY_LONGITUDE, KEY_ALTITUDE, KEY_DIRECTION, KEY_SPEED, KEY_TIME, KEY_ACCURACY, KEY_ADDED_TIME, KEY_NUM_SATELLITES};
            // Selects rows stored strictly after the last report. lastReportTime is a long, so it
            // is concatenated straight into the selection.
            String selection = KEY_ADDED_TIME + " > " + lastReportTime;

            // Sorted by storage time ascending, so the list runs oldest first.
            dbCursor = readableDatabase.query(LOCATION_TABLE_NAME, columns, selection, null, null, null, KEY_ADDED_TIME);
            while (dbCursor.moveToNext()) {
                locations.add(buildLocationObjectFromCursor(dbCursor));
            }
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
        }
        // Empty list, not null, when there is no report time or no newer row.
        return locations;
    }

    /**
     * Get latest location where local db stored
     * @return last location
     */
    public Location getLatestLocation() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor dbCursor = null;
        try {
            String[] columns = new String[]{KEY_LATITUDE, KEY_LONGITUDE, KEY_ALTITUDE, KEY_DIRECTION, KEY_SPEED, KEY_TIME, KEY_ACCURACY, KEY_ADDED_TIME, KEY_NUM_SATELLITES};
            // LIMIT travels inside the orderBy argument because this seven-argument query overload
            // has no limit parameter. The newest row is picked by fix time, which can differ from
            // insertion order.
            String orderBy = KEY_TIME + " DESC LIMIT 1";
            dbCursor = readableDatabase.query(LOCATION_TABLE_NAME, columns, null, null, null, null, orderBy);
            if (dbCursor.moveToFirst()) {
                // Returning inside try still runs the finally block, so the cursor and database
                // are closed before the caller gets the Location.
                return buildLocationObjectFromCursor(dbCursor);
            }
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
        }

        // Reached only when the table is empty.
        return null;
    }

    private Location buildLocationObjectFromCursor(Cursor dbCursor) {
        // The provider is not stored, so it is left as an empty string.
        Location loc = new Location("");
        // Columns are looked up by name, so the projection order in the queries does not matter,
        // but every column read here must be in the projection.
        loc.setLatitude(dbCursor.getDouble(dbCursor.getColumnIndex(KEY_LATITUDE)));
        loc.setLongitude(dbCursor.getDouble(dbCursor.getColumnIndex(KEY_LONGITUDE)));
        loc.setAltitude(dbCursor.getDouble(dbCursor.getColumnIndex(KEY_ALTITUDE)));
        loc.setBearing(dbCursor.getFloat(dbCursor.getColumnIndex(KEY_DIRECTION)));
        loc.setSpeed(dbCursor.getFloat(dbCursor.getColumnIndex(KEY_SPEED)));
        loc.setTime(dbCursor.getLong(dbCursor.getColumnIndex(KEY_TIME)));
        loc.setAccuracy(dbCursor.getFloat(dbCursor.getColumnIndex(KEY_ACCURACY)));

        // Load extras
        Bundle extras = new Bundle();
        // The storage time and satellite count travel as extras, since Location has no fields for
        // them.
        extras.putLong(EXTRA_KEY_ADDED_TIME, dbCursor.getLong(dbCursor.getColumnIndex(KEY_ADDED_TIME)));
        extras.putInt(EXTRA_KEY_NUM_SATELLITES, dbCursor.getInt(dbCursor.getColumnIndex(KEY_NUM_SATELLITES)));
        loc.setExtras(extras);
        return loc;
    }
}
