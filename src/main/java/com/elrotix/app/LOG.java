/*
 * Writes strings or ints to Android's error log under one fixed tag; a null string logs as "null".
 */
package com.elrotix.app;

import android.util.Log;

public class LOG {

    private static final String TAG = "ElroTix";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(int msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
