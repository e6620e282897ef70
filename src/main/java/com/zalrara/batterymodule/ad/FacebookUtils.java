/*
 * Loads Facebook native ads per ad unit id through one shared instance, keeps each loaded ad in a
 * static map, and passes load, error and click callbacks on to the registered listeners. A load
 * starts only when no request is in flight and either the last success stored in shared
 * preferences is at least five minutes old or no ad is cached for that unit. A successful load
 * stores the request's start time, and a click resets that time to zero and loads again. Listener
 * changes made while callbacks are being dispatched are held back and applied once dispatch ends.
 */
package com.zalrara.batterymodule.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FacebookUtils {
    public static final String AD_LOAD_SUCCESS = "com.zalrara.batterymodule.ad_load_success";
    public static final String AD_LOAD_ERROR = "com.zalrara.batterymodule.ad_load_error";
    public static final String AD_LOAD_CLICK = "com.zalrara.batterymodule.ad_click";

    /**
     * Set just before a request starts and cleared in onError and onAdLoaded; while it is true,
     * every new load request is dropped.
     */
    private volatile boolean isLoading;
    /**
     * Counts automatic retries after errors and is reset only by destroy, so after one retry later
     * errors are not retried until destroy runs.
     */
    public int reloadCount = 0;
    /**
     * Holds the NativeAd of the request most recently started for each unit; onAdLoaded copies the
     * current entry for that unit into nativeAdMap.
     */
    public Map<String, NativeAd> mTempMap = new HashMap<>();
    /**
     * Static map of loaded ads keyed by unit id; a missing entry forces a load even inside the
     * five-minute window.
     */
    public static Map<String, NativeAd> nativeAdMap = new HashMap<>();
    /**
     * Null until the first non-null addAdListener call creates the list.
     */
    public List<AdListener> mAdListeners;

    private FacebookUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static FacebookUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookUtils();
        }
        return mInstance;
    }

    synchronized public void loadFacebookNativeAd(final Context context, final String facebook_ad_unit_id) {
        if (!TextUtils.isEmpty(facebook_ad_unit_id) && !isLoading) {
            long lastLoadTime = context.getSharedPreferences("facebook_ad_load_duration", Context.MODE_PRIVATE).getLong("facebook_ad_load_duration", 0);
            long now = System.currentTimeMillis();

            // Example: a success stored 3 minutes ago gives 180000 ms, below 300000, so nothing
            // loads if an ad is cached for this unit; at 300000 ms or more, or with no cached ad,
            // a new request starts.
            long duration = now - lastLoadTime;
            // 加载成功后，五分钟内不重新加载广告信息
            if (duration >= 5 * 60* 1000 || nativeAdMap.get(facebook_ad_unit_id) == null) {
                isLoading = true;
                final NativeAd nativeAd = new NativeAd(context, facebook_ad_unit_id);
                // Stored before the request starts so that onAdLoaded can find this object under
                // the same unit id.
                mTempMap.put(facebook_ad_unit_id, nativeAd);
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Must be cleared before the retry below, or the recursive call would see
                        // a request in flight and return at once.
                        isLoading = false;
                        if (reloadCount < 1) {// 当未加载过，则加载一次，其失败则无再次加载
                            // The five-minute check still applies here, so a cached ad less than
                            // five minutes old suppresses the retry.
                            loadFacebookNativeAd(context, facebook_ad_unit_id);
                            reloadCount++;
                        }
                        if (mAdListeners != null && !mAdListeners.isEmpty()) {
                            // Marks dispatch so that add and remove calls made from inside a
                            // callback are deferred instead of changing the list during the loop.
                            isListenerIterated = true;
                            for (int i = 0; i < mAdListeners.size(); i++) {
                                mAdListeners.get(i).onError(ad, adError);
                            }
                            onListenerIterateEnded();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        isLoading = false;
                        // A null entry here means releaseAll emptied the temporary map before the
                        // load finished, so nothing is cached.
                        if (mTempMap.get(facebook_ad_unit_id) != null) {
                            nativeAdMap.put(facebook_ad_unit_id, mTempMap.get(facebook_ad_unit_id));
                        }
                        if (mAdListeners != null && !mAdListeners.isEmpty()) {
                            isListenerIterated = true;
                            for (int i = 0; i < mAdListeners.size(); i++) {
                                mAdListeners.get(i).onAdLoaded(ad);
                            }
                            onListenerIterateEnded();
                        }
                        SharedPreferences sp = context.getSharedPreferences("facebook_ad_load_duration", Context.MODE_PRIVATE);
                        // Stores now, which was captured when the request started, so the
                        // five-minute window counts from the request rather than from this
                        // callback.
                        sp.edit().putLong("facebook_ad_load_duration", now).apply();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (mAdListeners != null && !mAdListeners.isEmpty()) {
                            isListenerIterated = true;
                            for (int i = 0; i < mAdListeners.size(); i++) {
                                mAdListeners.get(i).onAdClicked(ad);
                            }
                            onListenerIterateEnded();
                        }
                        SharedPreferences sp = context.getSharedPreferences("facebook_ad_load_duration", Context.MODE_PRIVATE);
                        // A stored time of zero makes the duration equal the current time, far
                        // above five minutes, so the call below passes the time check and replaces
                        // the clicked ad.
                        sp.edit().putLong("facebook_ad_load_duration", 0).apply();
                        loadFacebookNativeAd(context, facebook_ad_unit_id);
                    }
                });
                // Request an ad
                nativeAd.loadAd();
            }
        }
    }

    /**
     * After both maps are emptied, the next load for any unit finds no cached ad and loads
     * whatever the stored time is, provided no request is in flight.
     */
    public void releaseAll() {
        if (nativeAdMap != null && !nativeAdMap.isEmpty()) {
            nativeAdMap.clear();
        }
        if (mTempMap != null && !mTempMap.isEmpty()) {
            mTempMap.clear();
        }
    }

    /**
     * Sends an intent carrying only the action through LocalBroadcastManager, so it reaches
     * receivers in this app's process only; a null context or empty action sends nothing.
     */
    private static void broadcast(Context context, String action) {
        if (context == null || TextUtils.isEmpty(action)) {
            return;
        }
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(action);
        lbm.sendBroadcast(intent);
    }

    private static FacebookUtils mInstance;

    /*
     * 遍历Listener列表的时候，直接添加或删除Listener可能出现ConcurrentModificationException。
     * 因此，当遍历列表的时候，不能直接addAdListener和removeAdListener,而是先记下来，等遍历结束之后再执行。
     */
    private AdListener tempAddedListener;
    private AdListener tempRemovedListener;
    /**
     * Only one pending add and one pending remove are kept, so a second call of the same kind
     * during one dispatch overwrites the first.
     */
    private boolean isAddListenerCalled;
    private boolean isRemoveListenerCalled;
    private boolean isListenerIterated;

    /**
     * During dispatch even a null listener is recorded; it is dropped when replayed in
     * onListenerIterateEnded.
     */
    public void addAdListener(AdListener listener) {
        if (isListenerIterated) {
            tempAddedListener = listener;
            isAddListenerCalled = true;
            return;
        }
        if (listener != null) {
            if (mAdListeners == null) {
                mAdListeners = new LinkedList<>();
            }
            mAdListeners.add(listener);
        }
    }

    public void removeAdListener(AdListener listener) {
        if (isListenerIterated) {
            tempRemovedListener = listener;
            isRemoveListenerCalled = true;
            return;
        }
        if (listener != null && mAdListeners != null) {
            mAdListeners.remove(listener);
        }
    }

    /**
     * Resetting the counter gives later loads one error retry again before the listener is
     * unregistered.
     */
    public void destroy(AdListener listener) {
        reloadCount = 0;
        removeAdListener(listener);
    }

    /**
     * The flag is cleared first so that the replayed calls take the direct path instead of being
     * deferred again; the pending add is replayed before the pending remove.
     */
    public void onListenerIterateEnded() {
        isListenerIterated = false;
        if (isAddListenerCalled) {
            addAdListener(tempAddedListener);
            isAddListenerCalled = false;
            tempAddedListener = null;
        }
        if (isRemoveListenerCalled) {
            removeAdListener(tempRemovedListener);
            isRemoveListenerCalled = false;
            tempRemovedListener = null;
        }
    }

    /**
     * True from the start of a request until its loaded or error callback runs.
     */
    public boolean isAdLoading() {
        return isLoading;
    }
}
