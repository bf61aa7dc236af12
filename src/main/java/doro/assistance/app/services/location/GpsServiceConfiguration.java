/*
 * Holds the fixed settings of one location request (type, alarm code, battery level) together with
 * a session id and the partial wake lock that keeps the CPU awake while the request runs. Ids come
 * from a static counter, so the first instance gets 0 and the next 1. The id names both the wake
 * lock and the service's handler thread. setWakeLock creates the lock lazily and acquires it only
 * when it is not held. releaseWakeLock releases it and drops the reference, so a later setWakeLock
 * creates a new lock.
 */
package doro.assistance.app.services.location;

import android.content.Context;
import android.os.PowerManager;

public class GpsServiceConfiguration {

    public final String mAlarmCode;
    public final String mType;
    public final String mBatteryLevel;
    public final long mId;
    private static long mSessionId = 0;
    private PowerManager.WakeLock mWakeLock;

    public GpsServiceConfiguration(String type, String alarmCode, String batteryLevel) {
        this.mAlarmCode = alarmCode;
        this.mType = type;
        this.mBatteryLevel = batteryLevel;
        mId = mSessionId++;
        mWakeLock = null;
    }

    public void setWakeLock(Context context) {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GpsServiceWakeLock_" + mId);
        }
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (mWakeLock == null) {
            return;
        }
        // If the lock exists but is not held, the reference is kept and nothing else happens.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
