package com.bralerix.plugin.kika.utils;

/**
 * The flag stays false until App.onCreate has checked for the package.
 */
public class PackageUtil {
    /** Whether the Facebook app is installed; set by the App at start. */
    public static boolean isFbInstalled;
}
