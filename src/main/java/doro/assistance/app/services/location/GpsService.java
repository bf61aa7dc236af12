/*
 * Obtains the device location either for an alarm or for a periodic location report.
 * onStartCommand builds a GpsServiceConfiguration, of alarm type when an alarm-code extra is
 * present and report type otherwise. startGetLocation then holds a wake lock, requests
 * high-accuracy fused updates and posts a 20-second timeout on a HandlerThread of its own. Each
 * fix is cached in the callback and in preferences. For alarms, a fix that is recent and accurate
 * enough is broadcast at once and the request torn down; otherwise the timeout broadcasts the best
 * fallback, or for reports stores it in LocationDatabase and sends the report.
 */
package doro.assistance.app.services.location;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import doro.assistance.app.R;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;

import java.util.Date;
import java.util.List;

public class GpsService extends Service {

    private static final String TAG = GpsService.class.getName();
    /**
     * Milliseconds to wait for a good fix before the timeout handling runs.
     */
    private static final int POSITION_TIMEOUT = 20000;
    private static final String HANDLER_THREAD_NAME = "GpsServiceHandlerThread";
    /**
     * Accuracy limit in meters that a fix must stay below to be accepted early for an alarm.
     */
    private static final float DISTANCE_THRESHOLD = 100.0f;
    /**
     * A fix must be younger than two minutes, in milliseconds, to be accepted early.
     */
    private static final long TIME_THRESHOLD = 120000L;
    private LocationDatabase mLocationDatabase;

    /**
     * Keeps the client, configuration and handler of one request so it can tear that request down
     * itself. mLatestLocation holds the last non-null fix, which the timeout reads as its first
     * fallback.
     */
    private class LocalLocationCallback extends LocationCallback {
        Location mLatestLocation;
        private final FusedLocationProviderClient mFusedLocationProviderClient;
        private final GpsServiceConfiguration mConfiguration;
        private final Handler mHandler;

        LocalLocationCallback(FusedLocationProviderClient fusedLocationProviderClient, GpsServiceConfiguration
                configuration, Handler handler) {
            this.mFusedLocationProviderClient = fusedLocationProviderClient;
            this.mConfiguration = configuration;
            this.mHandler = handler;
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Every non-null fix in a batch overwrites the cached location and the preferences, so
            // the last one wins. Report-type requests are never finished here, only by the
            // timeout.
            for (Location location : locationResult.getLocations()) {
                if (location != null) {
                    mLatestLocation = location;
                    storeLocationToPreferences(location);
                    LogUtils.d(TAG, "************* NEW ***************");
                    printLocation(location);
                    LogUtils.d(TAG, "*********************************");
                    if (mConfiguration.mType.equals("doro.KEY_LOCATION_ALARM_CODE")) {
                        // For example, a fix 30 s old with 50 m accuracy passes and is broadcast,
                        // while one with 120 m accuracy waits for a later fix or the timeout.
                        if (isGoodEnough(location)) {
                            LogUtils.d(TAG, "Current location is good enough, broadcast.");
                            broadcastAlarm(location, mConfiguration);
                            stopLocationUpdates(mFusedLocationProviderClient, this);
                            // Quits the looper, so the pending timeout never runs, and leaves the
                            // batch, so no second broadcast is sent.
                            stopHandler(mHandler);
                            // The early-success path releases the wake lock itself, because the
                            // timeout that would otherwise release it no longer runs.
                            mConfiguration.releaseWakeLock();
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);

            if (!locationAvailability.isLocationAvailable()) {
                LogUtils.d(TAG, "Lost location updates");
            } else {
                LogUtils.d(TAG, "Location updates available again");
            }
        }
    }


    private void stopLocationUpdates(FusedLocationProviderClient fusedLocationProviderClient,
                                     LocationCallback locationCallback) {
        if(fusedLocationProviderClient != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }

    private void printLocation(Location location) {
        if (location != null) {
            LogUtils.d(TAG, "Location: " + location.getLatitude() + ", " + location.getLongitude());
            LogUtils.d(TAG, "Time: " + new Date(location.getTime()));
            LogUtils.d(TAG, "Accuracy: " + location.getAccuracy());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationDatabase = new LocationDatabase(this);
    }

    /**
     * Dropping all pending messages removes the timeout Runnable, and quitting the looper ends the
     * HandlerThread.
     */
    private void stopHandler(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences must be initialised before any of the static PreferenceUtils calls below.
        PreferenceUtils.getInstance().init(this);
        // A null intent starts no request, so no wake lock is taken.
        if (intent != null) {
            // Report is the default type; the alarm-code extra switches to alarm type, and the
            // battery level is read only in that case.
            String action = "doro.LOCATION_UPDATE_GPSREP_ACTION";
            String alarmCode = null;
            String batteryLevel = null;

            if (intent.hasExtra("doro.KEY_LOCATION_ALARM_CODE")) {
                alarmCode = intent.getStringExtra("doro.KEY_LOCATION_ALARM_CODE");
                action = "doro.KEY_LOCATION_ALARM_CODE";

                if (intent.hasExtra("doro.KEY_ALERT_BATTERY_LEVEL")) {
                    batteryLevel = intent.getStringExtra("doro.KEY_ALERT_BATTERY_LEVEL");
                }
            }
            startGetLocation(new GpsServiceConfiguration(action, alarmCode, batteryLevel));
        }
        // Not sticky: if the process is killed, the service is not recreated to repeat the
        // request.
        return START_NOT_STICKY;

    }

    /**
     * The wake lock is released on each of three endings: the immediate fallback, an early good
     * alarm fix, and the timeout.
     */
    private void startGetLocation(final GpsServiceConfiguration configuration) {
        // Keep the CPU alive during the location request
        configuration.setWakeLock(this);

        LogUtils.d(TAG, "Request new location started..");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                CommonUtils.isLocationEnabled(this)) {
            // The thread name carries the configuration id, so overlapping requests each get a
            // distinctly named thread, handler, client and callback.
            final HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME + "_" + configuration.mId);
            handlerThread.start();

            final Handler handler = new Handler(handlerThread.getLooper());

                LogUtils.d(TAG, "Getting new location from fused source:");
                final Resources resources = getResources();
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(resources.getInteger(R.integer.location_request_interval));
                locationRequest.setFastestInterval(resources.getInteger(R.integer.location_request_fastest_interval));
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                final FusedLocationProviderClient fusedLocationProviderClient = new FusedLocationProviderClient(this);
                final LocalLocationCallback locationCallback = new LocalLocationCallback(fusedLocationProviderClient, configuration, handler);

                // With a null looper, the fused client delivers callbacks on the looper of the
                // calling thread rather than on the handler thread.
                fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);

                // Consider that the location request has timed out
                handler.postDelayed(new Runnable() {
                    public void run() {
                        LogUtils.d(TAG, "Location Request timed out");

                        if (configuration.mType.equals("doro.LOCATION_UPDATE_GPSREP_ACTION")) {
                            handleGpsReportTimeOut(locationCallback);
                        } else if (configuration.mType.equals("doro.KEY_LOCATION_ALARM_CODE")) {
                            handleAlarmTimeOut(locationCallback, configuration);
                        }

                        // Remove this class from receiving location updates
                        stopLocationUpdates(fusedLocationProviderClient, locationCallback);

                        LogUtils.d(TAG, "Request new location done.");
                        // Quitting ends the HandlerThread created for this request once the
                        // Runnable returns.
                        locationCallback.mHandler.getLooper().quit();
                        configuration.releaseWakeLock();
                    }
                }, POSITION_TIMEOUT);

        } else {
            // Reached when fine-location permission is missing or location is disabled; no updates
            // are requested.
            sendWithEmptyLocation(configuration);
            configuration.releaseWakeLock();
        }
    }

    /**
     * Alarms get the fixed empty location; reports send whatever LocationDatabase already holds,
     * without adding a new entry.
     */
    private void sendWithEmptyLocation(GpsServiceConfiguration configuration) {
        if (configuration.mType.equals("doro.KEY_LOCATION_ALARM_CODE")) {
            Location location = createEmptyLocation();
            broadcastAlarm(location, configuration);
        } else if (configuration.mType.equals("doro.LOCATION_UPDATE_GPSREP_ACTION")) {
            mLocationDatabase.sendLocationReport(this);
        }
    }

    /**
     * Uses -1 for both coordinates and a fixed time with an empty extras bundle; altitude, speed
     * and bearing keep the Location defaults.
     */
    private Location createEmptyLocation() {
        Location location = new Location("");
        location.setLatitude(-1);
        location.setLongitude(-1);
        location.setTime(946684800000L);
        Bundle bundle = new Bundle();
        location.setExtras(bundle);
        return location;

    }

    private void handleAlarmTimeOut(LocalLocationCallback callback, GpsServiceConfiguration configuration) {
        Location location = getLatestKnownLocation(callback);
        // This fallback has 0 coordinates, unlike the -1 coordinates used when permission or
        // location services are unavailable.
        if (location == null) {
            location = new Location("");
        }
        broadcastAlarm(location, configuration);
    }

    private void handleGpsReportTimeOut(LocalLocationCallback callback) {
        Location location = getLatestKnownLocation(callback);
        // The report is sent even when no location could be found, so it then contains only
        // earlier database entries.
        if (location != null) {
            LogUtils.d(TAG, "************* ADDING ***************");
            printLocation(location);
            LogUtils.d(TAG, "************************************");
            mLocationDatabase.addLocation(location, this);
        }
        mLocationDatabase.sendLocationReport(this);
    }

    /**
     * Values are stored as strings via String.valueOf and read back with the matching parse
     * methods in restoreLocationFromPreferences.
     */
    private void storeLocationToPreferences(Location location) {
        PreferenceUtils.put("latest_latitude", String.valueOf(location.getLatitude()));
        PreferenceUtils.put("latest_longitude", String.valueOf(location.getLongitude()));
        PreferenceUtils.put("latest_altitude", String.valueOf(location.getAltitude()));
        PreferenceUtils.put("latest_speed", String.valueOf(location.getSpeed()));
        PreferenceUtils.put("latest_bearing", String.valueOf(location.getBearing()));
        PreferenceUtils.put("latest_time", String.valueOf(location.getTime()));
    }

    private Location restoreLocationFromPreferences() {
        // The default "0" means that a value never stored parses to 0.
        double lat = Double.parseDouble(PreferenceUtils.getString("latest_latitude", "0"));
        double lon = Double.parseDouble(PreferenceUtils.getString("latest_longitude", "0"));
        double alt = Double.parseDouble(PreferenceUtils.getString("latest_altitude", "0"));
        float speed = Float.parseFloat(PreferenceUtils.getString("latest_speed", "0"));
        float bearing = Float.parseFloat(PreferenceUtils.getString("latest_bearing", "0"));
        long time = Long.parseLong(PreferenceUtils.getString("latest_time", "0"));

        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setTime(time);

        return location;
    }

    /**
     * Tries, in order, the fix from this request, the fix stored in preferences, then the
     * database's latest location, and returns null if none exists.
     */
    private Location getLatestKnownLocation(LocalLocationCallback callback) {
        if (callback != null && callback.mLatestLocation != null) {
            return callback.mLatestLocation;
        }

        Location location = restoreLocationFromPreferences();
        // A stored latitude of exactly 0 counts as "nothing stored", so for example a stored
        // "52.1" is returned while a fix on the equator falls through to the database.
        if (location.getLatitude() != 0) {
            return location;
        }

        if (mLocationDatabase.getLatestLocation() != null) {
            return mLocationDatabase.getLatestLocation();
        }

        return null;
    }


    private boolean isGoodEnough(Location location) {
        // Both limits are strict. For example, a fix exactly 120000 ms old, or with exactly 100 m
        // accuracy, is rejected.
        return (System.currentTimeMillis() - location.getTime() < TIME_THRESHOLD)
                && (location.getAccuracy() < DISTANCE_THRESHOLD);
    }

    /**
     * Picks the most accurate Location from a list
     *
     * @param locations  The Locations to compare
     * @return The Location with the best accuracy, or null if the list is empty
     */
    private Location getBestLocation(@NonNull List<Location> locations) {
        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;

        for (Location location : locations) {
            // The comparison is strict, so on ties the earlier entry wins. For example, accuracies
            // 30, 12 and 12 pick the second element.
            if(location.getAccuracy() < bestAccuracy) {
                bestResult = location;
                bestAccuracy = location.getAccuracy();
            }
        }
        return bestResult;
    }

    private void broadcastAlarm(@Nullable Location location, GpsServiceConfiguration configuration) {
        LogUtils.d(TAG, "************* SENDING ***************");
        printLocation(location);
        LogUtils.d(TAG, "*************************************");

        Intent intent = new Intent();
        intent.setAction("doro.LOCATION_UPDATE_ACTION");
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        if (configuration.mBatteryLevel != null) {
            intent.putExtra("doro.KEY_ALERT_BATTERY_LEVEL", configuration.mBatteryLevel);
        }
        // The satellite extra is always 0, and it is written even when location is null.
        intent.putExtra("doro.KEY_LOCATION_SATELLITE", 0);
        if (location != null) {
            intent.putExtra("doro.KEY_LOCATION_LAT", location.getLatitude());
            intent.putExtra("doro.KEY_LOCATION_LONG", location.getLongitude());
            intent.putExtra("doro.KEY_LOCATION_ALT", location.getAltitude());
            intent.putExtra("doro.KEY_LOCATION_SPE", location.getSpeed());
            intent.putExtra("doro.KEY_LOCATION_DIR", location.getBearing());
            intent.putExtra("doro.KEY_LOCATION_TIME", location.getTime());
            intent.putExtra("doro.KEY_LOCATION_SATELLITE", 0);
        }
        // The intent is sent only when an alarm code is present, so report-type configurations
        // never broadcast.
        if (configuration.mAlarmCode != null) {
            intent.putExtra("doro.KEY_LOCATION_ALARM_CODE", configuration.mAlarmCode);
            sendBroadcast(intent);
        }
    }
}
