package com.elrotix.app.pushmsg;

import android.text.TextUtils;

public class PushMsgUtil {

    private static final String SEPARATOR = ",";

    /**
     * Joins the package names into the one column the ORM stores; null stays null.
     */
    public static String convertArrayToString(String[] array) {
        return array == null ? null : TextUtils.join(SEPARATOR, array);
    }

    public static String[] convertStringToArray(String str) {
        if (str == null) {
            return null;
        }
        // An empty string gives no elements. Limit -1 keeps trailing empty names, e.g. "a,b,"
        // gives ["a", "b", ""].
        return str.length() == 0 ? new String[0] : str.split(SEPARATOR, -1);
    }
}
