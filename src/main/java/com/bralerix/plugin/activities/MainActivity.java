/*
 * Home screen. It shows recommended items in a two-column grid and loads four ad units once
 * creation has finished. On each start it shows the splash interstitial, unless an ElroTix open
 * just asked for an alert. The first back press offers the locker promo, the com.hilocker promo or
 * a native back-ad dialog; a later press exits. Local broadcasts refresh the adapter when the
 * recommend ad or the recommend data become ready.
 */
package com.bralerix.plugin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.bralerix.plugin.R;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.kika.common.service.HandlerService;
import com.bralerix.plugin.kika.model.app.ResourceList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.managers.DataCenter;
import com.bralerix.plugin.managers.ImeStateManager;
import com.bralerix.plugin.services.ActiveNotificationService;
import com.bralerix.plugin.state.EmptyState;
import com.bralerix.plugin.state.State;
import com.bralerix.plugin.utils.AppUtils;
import com.bralerix.plugin.utils.SilentPushUtils;
import com.bralerix.plugin.views.adapters.RecommendAdapter;
import com.elrotix.app.ElroTix;
import com.elrotix.app.Tracker;
import com.elrotix.app.models.PushMsgContentElroTixList;

import java.util.HashMap;

import net.afpro.lockerbase.LockConfig;

// 首页
public class MainActivity extends BaseActivity {

    private RecommendAdapter mRecommendAdapter;

    /**
     * full screen ad;
     */
    public static boolean isShowAd = false;

    /**
     * has an alert dialog already showed.
     */
    private boolean isShowAlert = false;

    /**
     * native_recommend ad has loaded successfully;
     */
    public static String AD_LOAD_SUCCESS_ACTION = "com.bralerix.plugin.ad_load_success";
    public static String RD_LOAD_SUCCESS_ACTION = "RecommendDataReady";

    private BroadcastReceiver mBroadcastReceiver;

    private LocalBroadcastManager lbm;

    /**
     * Placeholder until onStart asks ImeStateManager for the real state.
     */
    private State imeState = new EmptyState(null);
    /**
     * 0 means the next back press offers a promo or the dialog, and any other value means the next
     * press exits. The dialog's dismiss handler sets it to 1 and then, 5 s later, back to 0.
     */
    public int backTime;
    private View mContentView;
    private MaterialDialog mAdDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so ElroTix.show can attach to the root view.
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(mContentView);
        setupRecyclerView();

        // Built once and reused for every back-ad display. onPause dismisses it if it is showing.
        mAdDialog = new MaterialDialog.Builder(this).customView(R.layout.facebook_native_ad, false).build();

        isShowAd = false;
        registerReceiver();

        // Routes the launch intent through the same handling as later intents, so opens from
        // ElroTix are treated the same either way.
        onNewIntent(getIntent());

        ActiveNotificationService.trySchedule();
        SilentPushUtils.clearNotifiedDaysMarks(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Units are addressed by their AdUnit ordinal, the same index FacebookInterstitialActivity
        // receives.
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Ins_active.ordinal());
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Native_recommend.ordinal());
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Ins_more.ordinal());
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Native_back.ordinal());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        track("user_open_homepage");

        if (intent != null) {
            String key = intent.getStringExtra("openType");
            // Only ElroTix opens carry the "data" JSON and the showAlert flag.
            if (!TextUtils.isEmpty(key) && "ElroTix".equals(key)) {
                track("smart_cross_open_homepage");
                // Defaults to true, so an ElroTix open without the extra still skips the next
                // splash ad.
                isShowAlert = intent.getBooleanExtra("showAlert", true);
                String data = intent.getStringExtra("data");
                Gson gson = DataCenter.getInstance().getGson();
                PushMsgContentElroTixList elroTixList = gson.fromJson(data, PushMsgContentElroTixList.class);
                ElroTix.show(MainActivity.this, elroTixList, mContentView);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The flag is consumed here, so only the start right after an alert-requesting open skips
        // the splash ad.
        if (!isShowAlert) {
            AdManager.getInstance().showAd(AdConstants.AdUnit.Ins_splash.ordinal(), null);
        } else {
            isShowAlert = false;
        }
        imeState = ImeStateManager.getInstance().getState(this);
        mRecommendAdapter.setState(imeState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.onEvent(this, "plugin_apk", "homepage_show");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdDialog.isShowing()) {
            mAdDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isShowAlert) {
            isShowAlert = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowAd = false;
        if (mBroadcastReceiver != null) {
            lbm.unregisterReceiver(mBroadcastReceiver);
        }

        SilentPushUtils.setLastUsedTime(this);
        DataCenter.getInstance().releaseAll();
        if (mRecommendAdapter != null) {
            mRecommendAdapter.onDestroy();
        }
    }

    /**
     * Example: on the first press backTime goes from 0 to 1 and one option is tried in order. The
     * locker promo is chosen if the "locker" drawable exists, the locker is off and the build is
     * not for ikey. Otherwise the com.hilocker promo is chosen if "wallpaper" exists and that
     * package is missing. Otherwise the back-ad dialog is tried, and backTime becomes 2 if it
     * shows. A second press while backTime is not 0 resets it and exits. The method always reports
     * the key as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backTime == 0) {
                Tracker.onEvent(this, "back_pressed");
                backTime++;
                // Either identifier is 0 when the app ships no drawable of that name, and that
                // skips the matching promo.
                int imageLocker = getResources().getIdentifier("locker", "drawable", getPackageName());
                int imageWallpaper = getResources().getIdentifier("wallpaper", "drawable", getPackageName());
                if (imageLocker != 0 && !LockConfig.isLockerEnabled() && !AppUtils.isForIkey()) {
                    startActivity(new Intent(this, LockerAdActivity.class));
                } else if (imageWallpaper != 0 && !AppUtils.isPackageInstalled(this, "com.hilocker")) {
                    startActivity(new Intent(this, HilockerAdActivity.class));
                } else if (AdManager.getInstance().showFbNativeDialogAd(AdConstants.AdUnit.Native_back.ordinal(),
                        mAdDialog,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                backTime = 1;
                                // Gives a 5 s window after the dialog closes during which the next
                                // back press exits rather than offering an ad again.
                                HandlerService.getInstance().getMainHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        backTime = 0;
                                    }
                                }, 5000);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })) {
                    backTime++;
                }
            } else {
                backTime = 0;
                finish();
            }
        }
        return true;
    }

    public void track(String action) {
        HashMap<String, String> label = new HashMap<>();
        label.put("action", action);
        Tracker.onEvent(this, "ElroTix", "homepage_show", label);
    }

    /**
     * The null check keeps the receiver from being registered twice; onDestroy unregisters it. An
     * ad-ready broadcast refreshes the adapter only if the recommend ad is really loaded, and a
     * data-ready broadcast replaces the adapter's list.
     */
    private void registerReceiver() {
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(AD_LOAD_SUCCESS_ACTION)) {
                        NativeAd nativeAd = AdManager.getInstance().getFbAd(AdConstants.AdUnit.Native_recommend.ordinal());
                        if (nativeAd != null && nativeAd.isAdLoaded()) {
                            HandlerService.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mRecommendAdapter != null) {
                                        mRecommendAdapter.onAdLoaded();
                                        mRecommendAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } else if (intent.getAction().equals(RD_LOAD_SUCCESS_ACTION)) {
                        if (mRecommendAdapter != null) {
                            // Unlike setupRecyclerView, this path does not null-check the
                            // recommend data. It relies on getRecommendData() returning a filled
                            // result whenever this action arrives.
                            mRecommendAdapter.setData(DataCenter.getInstance().getRecommendData().data.resourceList);
                            mRecommendAdapter.notifyDataSetChanged();
                        }
                    }
                }
            };
            lbm = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter(AD_LOAD_SUCCESS_ACTION);
            intentFilter.addAction(RD_LOAD_SUCCESS_ACTION);
            lbm.registerReceiver(mBroadcastReceiver, intentFilter);
        }

    }

    /**
     * Builds the grid and applies whatever is already cached. The ad state is set if the recommend
     * ad has loaded, and the list is set only when it is non-empty. Anything not ready yet arrives
     * later through the broadcasts.
     */
    private void setupRecyclerView() {
        RecyclerView recommendRV = (RecyclerView) findViewById(R.id.rv_recommend);

        mRecommendAdapter = new RecommendAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recommendRV.setLayoutManager(layoutManager);
        recommendRV.setHasFixedSize(true);
        recommendRV.setAdapter(mRecommendAdapter);

        ResultData<ResourceList> rl = DataCenter.getInstance().getRecommendData();

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With two spans, item 0 fills a whole row, and items 1 and 2 share the next row.
                return position == 0 ? 2 : 1;
            }
        });

        NativeAd rd = AdManager.getInstance().getFbAd(AdConstants.AdUnit.Native_recommend.ordinal());
        if (rd != null && rd.isAdLoaded()) {
            mRecommendAdapter.onAdLoaded();
        }

        if (rl != null && rl.data.resourceList != null && rl.data.resourceList.size() > 0) {
            mRecommendAdapter.setData(rl.data.resourceList);
            mRecommendAdapter.notifyDataSetChanged();
        }
    }
}
