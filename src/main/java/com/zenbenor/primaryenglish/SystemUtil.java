/*
 * Reads device facts: the Android release string, whether the screen counts as large or bigger,
 * and the device ID from TelephonyManager.
 */
package com.zenbenor.primaryenglish;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with the user check: system version, tablet or phone, and the IMEI that
 * util.GetHardwareID falls back on.
 */
public class SystemUtil {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isPad(Context context) {
        // Size classes are ordered small < normal < large < xlarge, so >= LARGE is true for large
        // and xlarge screens.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Empty when the phone state permission is missing or the system no longer hands it out.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException without the permission and a null ID both end in "".
            String strIMEI = tm.getDeviceId();
            return strIMEI == null ? "" : strIMEI;
        } catch (Exception e) {
            return "";
        }
    }
}
