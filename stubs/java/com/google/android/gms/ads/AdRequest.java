/* Stand-in for Google Mobile Ads (play-services-ads is not served here): only the members this app calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Error code every load reports instead of an ad; 0 lets loads succeed. Only tests set it. */
    private static int loadError;

    private AdRequest() {
    }

    public static void setLoadError(int errorCode) {
        loadError = errorCode;
    }

    /** Reports the load result on the main looper, as the real SDK does after its request. */
    static void deliver(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean noFill = adUnitId == null || adUnitId.length() == 0;
                if (loadError == 0 && !noFill) {
                    onLoaded.run();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else if (listener != null) {
                    listener.onAdFailedToLoad(loadError != 0 ? loadError : ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {
        /**
         * Ignores the ID; the real builder makes that device get test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
