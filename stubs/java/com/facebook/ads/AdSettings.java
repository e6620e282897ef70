/* Stand-in for the Facebook Audience Network SDK (not served here): only the members this app calls. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdSettings {
    /** Error code every load reports instead of an ad; 0 lets loads succeed. Only tests set it. */
    private static int loadError;

    /**
     * Ignores the hash; the real call makes that device get test ads.
     */
    public static void addTestDevice(String deviceHash) {
    }

    public static void setLoadError(int errorCode) {
        loadError = errorCode;
    }

    /** Reports the load result on the main looper, as the real SDK does after its request. */
    static void deliver(final Ad ad, final String placementId, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean noFill = placementId == null || placementId.length() == 0;
                if (loadError == 0 && !noFill) {
                    onLoaded.run();
                    if (listener != null) {
                        listener.onAdLoaded(ad);
                    }
                } else if (listener != null) {
                    listener.onError(ad, loadError != 0 ? new AdError(loadError, "Load failed")
                            : new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }
}
