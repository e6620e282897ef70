package com.bralerix.plugin.utils;

/**
 * The same check as kika.http.NetworkTools, under the name ConnectionChangeReceiver imports.
 */
public class NetworkTools extends com.bralerix.plugin.kika.http.NetworkTools {
}
