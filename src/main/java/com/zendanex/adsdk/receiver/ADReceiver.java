/*
 * Reacts to package and connectivity broadcasts for install attribution and data upload. A fresh
 * install or replacement schedules checkinstallad, which matches the package against ads clicked
 * within the last 30 minutes and reports an install event on a match. A connectivity change
 * updates the static network state. When a changed connection appears and the SDK is not yet
 * initialized, it initializes the SDK and, ten seconds later, queues an upload of each stored data
 * type that FileInfo lists and ADData allows. The static context is set on every broadcast and
 * used by both follow-up paths.
 */
package com.zendanex.adsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.zalrara.pluto.controller.KoalaADAgent;
import com.zendanex.adsdk.constants.ADDataConstants;
import com.zendanex.adsdk.datacollect.ADAgent;
import com.zendanex.adsdk.datacollect.ADData;
import com.zendanex.adsdk.datacollect.files.FileInfo;
import com.zendanex.adsdk.datacollect.files.GetInfoFromFile;
import com.zendanex.adsdk.nativeads.NativeAd;
import com.zendanex.adsdk.nativeads.NativeAdAgent;
import com.zendanex.adsdk.utils.Log;
import com.zendanex.adsdk.utils.ThreadManager;
import com.zendanex.adsdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class ADReceiver extends BroadcastReceiver {
	public static final String APP_LISTENER = "app_listener";
	public static final String APP_UPDATE = "update";
	public static final String APP_PACKAGE = "pkg";
	public static final String APP_INSTALL = "install";
	public static final String APP_UNINSTALL = "uninstall";
	/**
	 * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
	 */
	public static final long INSTALL_INTERVAL = 30 * 60 * 1000;
	public static final long ADLIST_FLUSH_INTERVAL = 60 * 60 * 1000;
	/**
	 * Static so the static checkinstallad can use it; every onReceive sets it, so it holds the
	 * context of the latest broadcast.
	 */
	private static Context mContext;
	public static long lastFlushAdList = 0;
	/**
	 * Together with networkaccess, this remembers the last seen connection so that broadcasts for
	 * an unchanged state are skipped; networkaccess takes one of the three constants below.
	 */
	public static boolean networkstatus = false;
    public static int  networkaccess = 0;
    public static int  NETNOTACCESS = 0;
    public static int  NETACCESS = 1;
    public static int  WIFIACCESS = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();

		if (Intent.ACTION_PACKAGE_REPLACED.equals(action)
			|| Intent.ACTION_PACKAGE_ADDED.equals(action)
			|| Intent.ACTION_PACKAGE_CHANGED.equals(action)
			|| Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			Uri packageUri = intent.getData();
			// For package broadcasts the data URI carries the package name as its scheme-specific
			// part.
			final String packageName = packageUri.getSchemeSpecificPart();
			boolean isinstall = false;
            Runnable checkInstallAdRunnable = new Runnable(){
                @Override
                public void run() {
                    checkinstallad(packageName);
                }
            };

			// Only two cases count as an install: ADDED without the replacing flag, and REPLACED
			// with it set. ADDED during an update, CHANGED and REMOVED leave isinstall false, so
			// nothing is scheduled.
			if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// 应用安装成功
				isinstall = true;
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action) && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// 应用替换成功
				isinstall = true;
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// 应用删除
				isinstall = false;
			}

            if(isinstall) {
                if (Log.isLoggable()) {
                    Log.d("install app name=" + packageName);
                }
                // checkinstallad runs later on the normal handler, not inside onReceive.
                ThreadManager.getNormalHandler().post(checkInstallAdRunnable);
            }
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { // 网络发生变化
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            boolean samenetstatus = false;
            boolean networkstatus_mobile = Util.isNetworkAvailable(context);
            boolean networkstatus_wifi = Util.isWiFiActive(context);
            // samenetstatus is true when the kind of connection matches the stored one, meaning
            // mobile without Wi-Fi after NETACCESS, or Wi-Fi after WIFIACCESS.
            if((networkstatus_mobile && !networkstatus_wifi && networkaccess == NETACCESS)
                    || (networkstatus_wifi && networkaccess == WIFIACCESS))
            {
                samenetstatus = true;
            }
			if (netInfo != null && netInfo.isAvailable()) { // 判断结果有网络
                // Trace: after a Wi-Fi connection networkaccess is WIFIACCESS, so a switch to
                // mobile makes samenetstatus false, this block runs and NETACCESS is stored. After
                // a loss, networkaccess is NETNOTACCESS while networkstatus stays true, so the
                // next connection differs again and also runs this block.
                if(!networkstatus || !samenetstatus)  // skip if the network state did not change
                {
                    networkstatus = networkstatus_mobile||networkstatus_wifi;
                    if(networkstatus_wifi)
                    {
                        networkaccess = WIFIACCESS;
                    }
                    else
                    {
                        networkaccess = NETACCESS;
                    }
                    // Initialization and the delayed resend happen only while ADData.isinit is
                    // false; once the SDK is initialized, network changes only update the stored
                    // state.
                    if(!ADData.isinit) {
                        KoalaADAgent.init(mContext);
                        // The resend waits 10,000 ms (ten seconds) after init is called.
                        ThreadManager.getNormalHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                postWhenNetWork();
                            }
                        }, 10000);
                    }
                }
			} else { // 判断结果没有网络
                networkaccess = NETNOTACCESS;
                if (Log.isLoggable()) {
                    Log.d("network is not avaliable.");
                }
            }
		}
	}

    /**
     * Builds a new map of the clicks that are still inside INSTALL_INTERVAL and did not match,
     * then stores it as the click map. Clicks older than 30 minutes and matched clicks are
     * therefore dropped, and each click is reported at most once. The method returns false in
     * every case.
     */
    public static boolean checkinstallad(String name)
    {
        Map<NativeAd, Long> clickadMap = NativeAdAgent.getClickadMap();
        if(clickadMap != null) {
            Map<NativeAd, Long> newclickadMap = new HashMap<NativeAd, Long>();
            for (Map.Entry<NativeAd, Long> entry : clickadMap.entrySet()) {
                NativeAd nativeAd = entry.getKey();
                Long time = entry.getValue();
                // Example: a click 20 minutes ago gives 1,200,000 < 1,800,000 and is matched or
                // kept, while a click 40 minutes ago is skipped.
                if (Math.abs(time - System.currentTimeMillis()) < ADReceiver.INSTALL_INTERVAL) {
                    if (Log.isLoggable()) {
                        Log.d("clickadMap pkg = " + nativeAd.getPkgname());
                    }
                    if (name.equals(nativeAd.getPkgname())) {
                        if (Log.isLoggable()) {
                            Log.d("install app from plutosdk");
                        }
                        // Reports the install through ADAgent.onAd with the static mContext, so a
                        // broadcast must have set that context first.
                        ADAgent.onAd(mContext, "ad_install", nativeAd.getOid(), nativeAd.getId(),
                                "install", nativeAd.getCustome());
                    } else {
                        newclickadMap.put(nativeAd, time);
                    }
                }
            }
            NativeAdAgent.setClickadMap(newclickadMap);
        }
        return false;
    }

    /**
     * Checks each of the fourteen data types in turn. A type gets a GetInfoFromFile job after
     * ADDATA_POST_DELAY only when FileInfo reports stored files for it and ADData.canSend allows
     * it. SaveToFile sets that FileInfo mark after each successful write.
     */
    public void postWhenNetWork()
    {
        if (Log.isLoggable()) {
            Log.d("try to repost failed ad data ");
        }
        if(FileInfo.hasFileofType("ad_show") > 0 && ADData.canSend(mContext, "ad_show")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_show"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("ad_show_image") > 0 && ADData.canSend(mContext, "ad_show_image")){
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_show_image"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("ad_click") > 0 && ADData.canSend(mContext, "ad_click")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_click"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("ad_tracker") > 0 && ADData.canSend(mContext, "ad_tracker")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_tracker"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("ad_getadresource") > 0 && ADData.canSend(mContext, "ad_getadresource")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_getadresource"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("ad_install") > 0 && ADData.canSend(mContext, "ad_install")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_install"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("error") > 0 && ADData.canSend(mContext, "error")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "error"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("error_preload") > 0 && ADData.canSend(mContext, "error_preload")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "error_preload"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("ad_meta") > 0 && ADData.canSend(mContext, "ad_meta")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_meta"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("ad_userinfo") > 0 && ADData.canSend(mContext, "ad_userinfo")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_userinfo"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("ad_load") > 0 && ADData.canSend(mContext, "ad_load")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_load"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("ad_page_enter") > 0 && ADData.canSend(mContext, "ad_page_enter")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_page_enter"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("ad_page_exit") > 0 && ADData.canSend(mContext, "ad_page_exit")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_page_exit"), ADDataConstants.ADDATA_POST_DELAY);
        }
        if (FileInfo.hasFileofType("ad_installpkg") > 0 && ADData.canSend(mContext, "ad_installpkg")) {
            ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(mContext, "ad_installpkg"), ADDataConstants.ADDATA_POST_DELAY);
        }
    }
}
