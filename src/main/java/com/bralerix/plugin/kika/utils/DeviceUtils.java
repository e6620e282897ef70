/*
 * Static helpers that read device facts: a manufacturer check, SIM country, locale language, a
 * text dump of Build fields and a hashed device identifier. getUID joins the Android ID on API 23
 * and above, or the telephony device ID below it, with the Wi-Fi MAC, and passes the result
 * through MD5.getMD5.
 */
package com.bralerix.plugin.kika.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils {
    // can direct to install font in devices
    public static final boolean canDirectInstallFont() {
        return isSamsung();
    }

    /**
     * Falls back to "us" when the SIM reports an empty or null country code.
     */
    public final static String getICC(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iCC = tm.getSimCountryIso();
        if (TextUtils.isEmpty(iCC)) {
            iCC = "us";
        }
        return iCC;
    }

    /**
     * Joins the Build fields as "LABEL: value" pairs separated by newlines.
     */
    public final static String getDeviceBaseInfo() {
        String info = "BOARD: " + Build.BOARD;
        info += "\nBOOTLOADER: " + Build.BOOTLOADER;
        info += "\nBRAND: " + Build.BRAND;
        info += "\nDEVICE: " + Build.DEVICE;
        info += "\nDISPLAY: " + Build.DISPLAY;
        info += "\nFINGERPRINT: " + Build.FINGERPRINT;
        info += "\nHARDWARE: " + Build.HARDWARE;
        info += "\nHOST: " + Build.HOST;
        info += "\nID: " + Build.ID;
        info += "\nMANUFACTURER: " + Build.MANUFACTURER;
        info += "\nMODEL: " + Build.MODEL;
        info += "\nPRODUCT: " + Build.PRODUCT;
        info += "\nRADITAGSO: " + Build.TAGS;
        info += "\nTIME: " + Build.TIME;
        info += "\nTYPE: " + Build.TYPE;
        info += "\nUSER: " + Build.USER;
        info += "\nVERSION.RELEASE: " + Build.VERSION.RELEASE;
        info += "\nVERSION.CODENAME: " + Build.VERSION.CODENAME;
        info += "\nVERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL;
        info += "\nVERSION.SDK_INT: " + Build.VERSION.SDK_INT;
        return info;
    }

    /**
     * A null context returns the four-character string "null" rather than a null reference.
     */
    public final static String getLanguage(Context context) {
        if (context == null) {
            return "null";
        }
        Locale locale = context.getResources()
                .getConfiguration().locale;
        return locale.getLanguage();
    }


    /**
     * Any exception while building the identifier is printed and the result stays "", so callers
     * get an empty string rather than null.
     */
    public static String getUID(Context context) {
        String uid = "";
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uid = MD5.getMD5(getAid(context) + getWifiMac(context));
            } else {
                uid = MD5.getMD5(getDeviceId(context) + getWifiMac(context));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * @return the Wi-Fi MAC address, or an empty string when no connection info is available.
     */
    private static String getWifiMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        } else {
            return wifiInfo.getMacAddress();
        }
    }

    /**
     * Any Throwable from the telephony lookup, such as a SecurityException when the phone-state
     * permission is missing, leaves the result as "".
     */
    private static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getDeviceId() == null) {
                deviceId = "";
            } else {
                deviceId = tm.getDeviceId();
            }
        } catch (Throwable ex) {
        }
        return deviceId;
    }


    /**
     * Compares lower-cased prefixes, so "SAMSUNG" also matches, and any model whose name starts
     * with "nexus" is excluded even from that maker.
     */
    public static boolean isSamsung() {
        return Build.MANUFACTURER.toLowerCase().startsWith("samsung")
                && !Build.MODEL.toLowerCase().startsWith("nexus");
    }

    /**
     * A null Android ID is returned as "" so that string concatenation in getUID never adds
     * "null".
     */
    public static String getAid(Context context) {
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (aid == null) {
            aid = "";
        }
        return aid;
    }

}
