package doro.assistance.app.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

/**
 * Phone and package information read from the system services.
 */
public class PhoneUtils {

    private static final String TAG = "PhoneUtils";

    /**
     * SIM serial number (ICCID). Without READ_PHONE_STATE, or when the system refuses access,
     * returns "".
     */
    public static String getSimSerialNumber(Context context) {
        String iccid = "";
        // Without the permission, TelephonyManager is not touched and the result stays "".
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // The system can refuse access even with the permission granted. A null from the
                // system is returned as it is.
                iccid = telephonyManager.getSimSerialNumber();
            } catch (SecurityException e) {
                LogUtils.e(TAG, e.getMessage());
                iccid = "";
            }
        }
        return iccid;
    }

    /**
     * versionName of this package, "" if the package is not found.
     */
    public static String getApplicationVersion(Context context) {
        try {
            // Flags 0 asks for the basic package info only, which is enough for versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }
}
