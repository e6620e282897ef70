package com.bralerix.plugin.kika.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class BitmapUtils {

    /** The drawable painted in the given colour (a mutated copy, so other users keep the original). */
    public static Drawable getColoredDrawable(Context context, int drawableRes, int colorRes) {
        // mutate() comes before the filter; without it the tint would reach every drawable sharing
        // this resource's state.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
