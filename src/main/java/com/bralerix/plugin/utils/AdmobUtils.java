/*
 * Keeps one Google Mobile Ads InterstitialAd per ad unit id in a static map and drives its load
 * and show cycle. init creates or reuses the map entry and installs a listener. When isBroadCast
 * is set, that listener sends ACTION_AD_LOADED or ACTION_AD_FAILED_TO_LOAD as local broadcasts.
 * After an ad closes it requests the next one unless PackageUtil.isFbInstalled is true.
 * requestNewInterstitial and show look the unit up in the map, so init must run first for that id;
 * otherwise they do nothing and show returns false.
 */
package com.bralerix.plugin.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bralerix.plugin.kika.utils.PackageUtil;

import java.util.HashMap;
import java.util.Map;

public class AdmobUtils {
    public static final String TAG = "AdmobUtils";

    public static final String ACTION_AD_LOADED = "ad_loaded";
    public static final String ACTION_AD_FAILED_TO_LOAD = "ad_failed_to_load";
    /**
     * Entries stay until release removes them; calling init again for an id reuses the same
     * instance.
     */
    public static Map<String,InterstitialAd> interstitialAdMap = new HashMap<>();

    public static void init(final Context context, final String ad_unit_id, final boolean isBroadCast) {
        if (context != null) {
            InterstitialAd interstitialAd ;
            if(!interstitialAdMap.containsKey(ad_unit_id)) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(ad_unit_id);
                interstitialAdMap.put(ad_unit_id,interstitialAd);
            } else {
                interstitialAd = interstitialAdMap.get(ad_unit_id);
            }
            // setAdListener replaces any earlier listener, so the context and isBroadCast from the
            // latest init call for this id are the ones in effect.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (isBroadCast){
                        broadcast(context, ACTION_AD_LOADED);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                   if (isBroadCast) {
                       broadcast(context, ACTION_AD_FAILED_TO_LOAD);
                   }
                }
                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    // Preloads the next interstitial right after a close, but only while
                    // PackageUtil.isFbInstalled is false.
                    if (!PackageUtil.isFbInstalled) {
                        requestNewInterstitial(ad_unit_id);
                    }
                }
            });
        }
    }

    public static void requestNewInterstitial(String ad_unit_id) {
        InterstitialAd interstitialAd = interstitialAdMap.get(ad_unit_id);
        // An ad that is already loaded is not reloaded, so repeated calls don't discard a ready
        // ad. Ids never passed to init are ignored.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("4022DD3D3A54BCF940AC1BDF80518A99").build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Returns true only when a loaded ad for this id was actually shown, so callers can fall back
     * on false.
     */
    public static boolean show(String ad_unit_id) {
        InterstitialAd interstitialAd = interstitialAdMap.get(ad_unit_id);
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overload for an instance the caller holds directly; it shows nothing if the ad is null or
     * not loaded yet.
     */
    public static void show(InterstitialAd interstitialAd) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Only the map entry is dropped, so a later init for the same id builds a fresh
     * InterstitialAd.
     */
    public static void release(String ad_unit_id) {
        InterstitialAd interstitialAd = interstitialAdMap.get(ad_unit_id);
        if (interstitialAd != null) {
            interstitialAdMap.remove(ad_unit_id);
        }
    }


    /**
     * LocalBroadcastManager delivers the intent only to receivers registered in this app's
     * process.
     */
    public static void broadcast (Context context, String action) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(action);
        localBroadcastManager.sendBroadcast(intent);
    }
}
