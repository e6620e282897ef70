/*
 * Loads Facebook Audience Network native ads per unit id, caches loaded ones in nativeAdMap and
 * shows them through FacebookInterstitialActivity, with AdmobUtils interstitials as the fallback.
 * On load, the ad is cached and, when isBroadcast is set, announced by a local broadcast. On
 * error, the handling depends on which string-resource unit id was loading. For the two banner
 * ids, some error codes switch to the matching AdMob unit and any other code retries after 15
 * seconds. The recommend and back ids also retry after 15 seconds. Three static counters decide
 * whether each retry happens.
 */
package com.bralerix.plugin.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.bralerix.plugin.R;
import com.bralerix.plugin.activities.FacebookInterstitialActivity;
import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.kika.common.service.HandlerService;

import java.util.HashMap;
import java.util.Map;

public class FacebookUtils {
    /**
     * Each counter goes 0 to 1 when a retry is posted and back to 0 on the next error, so
     * consecutive errors alternate between retrying and giving up: error retries, the next error
     * stops, the third retries again. reloadCount is shared by both banner ids.
     */
    private static int reloadCount = 0;
    private static int rd_reloadCount = 0;
    private static int back_reloadCount = 0;

    /**
     * Holds the last loaded NativeAd per unit id; onAdLoaded is its only writer and releaseAll
     * empties it.
     */
    public static Map<String, NativeAd> nativeAdMap = new HashMap<>();

    public static void loadFacebookNativeAd(final Context context, final String facebook_ad_unit_id, final boolean isBroadcast) {
        // A null or empty unit id loads nothing and registers no listener.
        if (TextUtils.isEmpty(facebook_ad_unit_id)) {
            return;
        }
        AdSettings.addTestDevice("38d3ebe495c4465cf2d6381c903c2c94");
        final NativeAd nativeAd = new NativeAd(context, facebook_ad_unit_id);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("onAdError:", facebook_ad_unit_id + "**" + ((NativeAd) ad).getAdTitle());
                if (facebook_ad_unit_id.equals(context.getString(R.string.fb_banner_ad_unit_id))
                        || facebook_ad_unit_id.equals(context.getString(R.string.fb_banner_ad_unit_id_interstitial))) {
                    // NO_FILL_ERROR_CODE, 1002 and 1203 hand over to AdMob. The interstitial
                    // banner id maps to banner_ad_unit_id_interstitial and the other banner id to
                    // banner_ad_unit_id, and that unit is initialized and requested with the same
                    // isBroadcast.
                    switch (error.getErrorCode()) {
                        case AdError.NO_FILL_ERROR_CODE:
                        case 1002:
                        case 1203: {
                            int resId = R.string.banner_ad_unit_id;
                            if (facebook_ad_unit_id.equals(context.getString(R.string.fb_banner_ad_unit_id_interstitial)))
                                resId = R.string.banner_ad_unit_id_interstitial;
                            AdmobUtils.init(context, context.getString(resId), isBroadcast);
                            AdmobUtils.requestNewInterstitial(context.getString(resId));
                            break;
                        }
                        default: {
                            // The banner retry passes isBroadcast false, so a success on that
                            // retry is not broadcast.
                            if (reloadCount == 0) {
                                HandlerService.getInstance().getMainHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadFacebookNativeAd(context,facebook_ad_unit_id,false);
                                    }
                                },15*1000);
                                reloadCount = 1;
                            }else{
                                reloadCount = 0;
                            }
                        }
                    }
                }else if(facebook_ad_unit_id.equals(context.getString(R.string.facebook_ad_unit_id_recommend))){
                    if(rd_reloadCount == 0){
                        HandlerService.getInstance().getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The recommend unit retries with broadcasting on, whatever flag
                                // the first load had.
                                loadFacebookNativeAd(context,facebook_ad_unit_id,true);
                            }
                        },15*1000);
                        rd_reloadCount =1;
                    }else{
                        rd_reloadCount = 0;
                    }

                }else if(facebook_ad_unit_id.equals(context.getString(R.string.facebook_ad_unit_id_back))){
                    if(back_reloadCount == 0){
                        HandlerService.getInstance().getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The back unit's retry keeps the original broadcast flag.
                                loadFacebookNativeAd(context,facebook_ad_unit_id,isBroadcast);
                            }
                        },15*1000);
                        back_reloadCount =1;
                    }else{
                        back_reloadCount = 0;
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The map is written before any broadcast, so a receiver reacting to the broadcast
                // can already show the ad.
                nativeAdMap.put(facebook_ad_unit_id, (NativeAd) ad);
                Log.e("onAdLoaded:", facebook_ad_unit_id + "**" + ((NativeAd) ad).getAdTitle());
                if (isBroadcast) {
                    // fb_banner_ad_unit_id reuses AdmobUtils.ACTION_AD_LOADED, so receivers of the
                    // AdMob banner event also hear it. Every other unit id sends
                    // MainActivity.AD_LOAD_SUCCESS_ACTION.
                    if (facebook_ad_unit_id.equals(context.getString(R.string.fb_banner_ad_unit_id))) {
                        // facebook banner ad loaded
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                        Intent intent = new Intent(AdmobUtils.ACTION_AD_LOADED);
                        localBroadcastManager.sendBroadcast(intent);
                    } else {
                        // facebook_ad load success
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                        Intent intent = new Intent(MainActivity.AD_LOAD_SUCCESS_ACTION);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click on a recommend or back ad starts a new load for that unit with the
                // original broadcast flag.
                if(facebook_ad_unit_id.equals(context.getString(R.string.facebook_ad_unit_id_recommend))
                        || facebook_ad_unit_id.equals(context.getString(R.string.facebook_ad_unit_id_back))
                        ){
                    loadFacebookNativeAd(context,facebook_ad_unit_id,isBroadcast);
                }
            }
        });
        nativeAd.loadAd();
    }

    /**
     * After clearing, show takes the fallback path until a new load completes for that id.
     */
    public static void releaseAll() {
        if (nativeAdMap != null && !nativeAdMap.isEmpty()) {
            nativeAdMap.clear();
        }
    }

    /**
     * When the cached ad for this id reports isAdLoaded, it starts FacebookInterstitialActivity
     * with the id in the "facebook" extra and returns true. Otherwise it tries the AdMob
     * banner_ad_unit_id interstitial, reloads the Facebook ad without broadcasting, and returns
     * false even if the AdMob ad was shown.
     */
    public static boolean show(String facebook_ad_unit_id, Context context) {
        if (TextUtils.isEmpty(facebook_ad_unit_id) || context == null) {
            return false;
        }
        if(nativeAdMap.get(facebook_ad_unit_id) != null && nativeAdMap.get(facebook_ad_unit_id).isAdLoaded()){
            Intent intent = new Intent(context, FacebookInterstitialActivity.class);
            intent.putExtra("facebook", facebook_ad_unit_id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }else{
            AdmobUtils.show(context.getString(R.string.banner_ad_unit_id));
            loadFacebookNativeAd(context,facebook_ad_unit_id,false);
            return false;
        }
    }
}
