/*
 * Converts dp to whole pixels by scaling with screen density and rounding half up.
 */
package com.bralerix.plugin.kika.utils;

import android.content.Context;

public class DataTools {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
