/* Stand-in for the Facebook Audience Network SDK (not served here): only the members this app calls. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** The small "AdChoices" mark placed beside a native ad. */
public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        // nativeAd and expandable are ignored; the real view takes its icon and link from the ad.
        super(context);
        setText("AdChoices");
        setTextSize(10);
        setTextColor(Color.DKGRAY);
    }
}
