/*
 * Loads, caches and shows ads per ad unit, choosing between Facebook Audience Network native ads
 * and Google Mobile Ads interstitials and banners. init fills two static maps from unit ordinal to
 * a string resource name. createAd turns those names into unit ids, and loadAd or
 * loadAdmobBannerAd keeps one Ad per unit in mAdMap, reusing it on later calls. Load callbacks
 * write state, duration and type onto that shared Ad, send tracking events and, for some units,
 * local broadcasts. showAd later reads the cached loaded ad, preferring Facebook over AdMob, and
 * each public load or show path first checks the build flag and network connectivity.
 */
package com.bralerix.plugin.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.R;
import com.bralerix.plugin.activities.FacebookInterstitialActivity;
import com.bralerix.plugin.ad.Ad;
import com.bralerix.plugin.ad.AdConstants.AdStrategy;
import com.bralerix.plugin.ad.AdConstants.AdType;
import com.bralerix.plugin.ad.AdConstants.AdUnit;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.kika.common.service.HandlerService;
import com.bralerix.plugin.kika.http.NetworkTools;
import com.bralerix.plugin.kika.utils.DeviceUtils;
import com.bralerix.plugin.kika.utils.PackageUtil;
import com.elrotix.app.LOG;
import com.elrotix.app.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告管理
 */
public class AdManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdManager mInstance;
    /**
     * One Ad per unit ordinal, shared by the load callbacks and the show methods. Nothing in this
     * class removes an entry, so a unit's Ad and its counters persist across loads.
     */
    public static SparseArray<Ad> mAdMap = new SparseArray<>();
    /**
     * Maps a unit ordinal to the name of a string resource holding the Facebook placement id. It
     * is filled only by init, and units such as Ins_locker or the banners have no entry.
     */
    public static SparseArray<String> mFbAdUnitId = new SparseArray<>();
    /**
     * Maps a unit ordinal to the AdMob id resource name. The three Native units have no entry, so
     * an AdMob load for them finds an empty id and stops.
     */
    public static SparseArray<String> mAdmobAdUnitId = new SparseArray<>();
    /**
     * Set true only when a full-screen ad for Ins_active or Ins_splash is shown. While it is true,
     * the next showAd call shows nothing, clears the flag and reports the ad as closed.
     */
    public static boolean isShowAd = false;
    /**
     * Holds an AdStrategy ordinal. When it equals Native_ins, loadAd requests a Facebook native ad
     * for every unit, interstitial units included.
     */
    public int mStrategy = 0;
    /**
     * Shared by every banner view. It stays false until the first banner loads, and while false
     * each new banner view is hidden until its own load succeeds.
     */
    boolean isInflate = false;
    /**
     * After the first native dialog is shown, later dialogs skip adding another AdChoicesView.
     */
    boolean isBackShowed = false;
    private Context mContext;

    private AdManager() {
        mContext = App.getContext();
    }

    public static AdManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdManager();
        }
        return mInstance;
    }

    /**
     * Builds a fresh Ad for a unit ordinal, or returns null when the ordinal is out of range. For
     * example, Native_back gets its Facebook id from "facebook_ad_unit_id_back" and a null AdMob
     * id, because no AdMob name is registered for it.
     */
    public static Ad createAd(int adUnit) {
        Ad ad = null;
        if (adUnit >= 0 && adUnit < AdUnit.values().length) {
            ad = new Ad();
            ad.setAdUnit(AdUnit.values()[adUnit].name());
            ad.setFbAdUnitId(getAdUnitId(mFbAdUnitId.get(adUnit)));
            ad.setAdmobAdUnitId(getAdUnitId(mAdmobAdUnitId.get(adUnit)));
            ad.setAdType(AdType.Facebook.name());
        }
        return ad;
    }

    /**
     * getIdentifier returns 0 when no string of that name exists, so a missing resource yields
     * null. A null or empty name also yields null, and the loaders then treat that as "no id" and
     * return.
     */
    public static String getAdUnitId(String identifier) {
        String adUnitId = null;
        if (!TextUtils.isEmpty(identifier)) {
            int resId = getInstance().mContext.getResources().getIdentifier(identifier, "string", getInstance().mContext.getPackageName());
            if (resId != 0) {
                adUnitId = getInstance().mContext.getString(resId);
            }
        }
        return adUnitId;
    }

    /**
     * Reads only the build-time flag. It is unrelated to the static isShowAd field of the same
     * name.
     */
    public boolean isShowAd() {
        return BuildConfig.SHOW_AD;
    }

    /**
     * Must run before any load, because createAd looks the names up by ordinal; before init, every
     * id resolves to null.
     */
    public void init() {
        //facebook ad unit id
        mFbAdUnitId.put(AdUnit.Ins_splash.ordinal(), "fb_banner_ad_unit_id");
        mFbAdUnitId.put(AdUnit.Ins_active.ordinal(), "fb_banner_ad_unit_id_interstitial");
        mFbAdUnitId.put(AdUnit.Ins_more.ordinal(), "fb_banner_ad_unit_id_more");
        mFbAdUnitId.put(AdUnit.Native_recommend.ordinal(), "facebook_ad_unit_id_recommend");
        mFbAdUnitId.put(AdUnit.Native_back.ordinal(), "facebook_ad_unit_id_back");
        mFbAdUnitId.put(AdUnit.Native_home.ordinal(), "facebook_ad_unit_id_home");
        //admob ad unit id
        mAdmobAdUnitId.put(AdUnit.Ins_splash.ordinal(), "banner_ad_unit_id");
        mAdmobAdUnitId.put(AdUnit.Ins_active.ordinal(), "banner_ad_unit_id_interstitial");
        mAdmobAdUnitId.put(AdUnit.Ins_more.ordinal(), "banner_ad_unit_id_more");
        mAdmobAdUnitId.put(AdUnit.Ins_locker.ordinal(), "ad_lock_ad_unit_id");
        mAdmobAdUnitId.put(AdUnit.Banner_main.ordinal(), "banner_ad_unit_id_banner");
        mAdmobAdUnitId.put(AdUnit.Banner_detail.ordinal(), "banner_ad_unit_id_detail");
        mAdmobAdUnitId.put(AdUnit.Banner_locker.ordinal(), "ad_lock_ad_unit_id_banner");
    }

    /**
     * Reuses or creates the unit's Ad, stores it, then picks a network. An invalid ordinal or a
     * failed condition check does nothing.
     */
    public void loadAd(final int adUnit) {
        if (!checkShowAdCondition() || !isAdUnitValid(adUnit)) {
            return;
        }
        LOG.e("adUnit:" + AdUnit.values()[adUnit].name());
        // if an ad has been created for this unit before, reuse it instead of creating a new one
        Ad adContent;
        if (mAdMap.get(adUnit) != null) {
            adContent = mAdMap.get(adUnit);
        } else {
            adContent = createAd(adUnit);
        }
        if (adContent == null) {
            return;
        }
        //初始化ad
        if (mAdMap.get(adUnit) == null) {
            // Only a newly created Ad starts counting from zero. A reused one keeps counting
            // requests, which notifyADState relies on for the splash unit.
            adContent.setTimes(0);
        }
        mAdMap.put(adUnit, adContent);

        // With the default strategy and the Facebook app present, Ins_more goes to AdMob and
        // Native_home goes to Facebook. Without the app, every unit goes to AdMob, so the Native
        // units stop at their empty AdMob id.
        if (PackageUtil.isFbInstalled) {
            //Native_ins 策略下强制加载fb的native广告
            if (mStrategy == AdStrategy.Native_ins.ordinal()) {
                loadFbAd(mContext, adContent);
            } else if (!isNativeAd(adUnit)) {
                loadAdmobInterstitialAd(mContext, adContent);
            } else {
                loadFbAd(mContext, adContent);
            }
        } else {
            loadAdmobInterstitialAd(mContext, adContent);
        }
    }


    /**
     * 展示全屏广告
     *
     * @param adUnit
     */
    public void showAd(final int adUnit, @Nullable final AdListener adListener) {
        // Reporting a close even when nothing is shown lets the caller carry on with its own flow.
        if (!checkShowAdCondition()) {
            isShowAd = false;
            if (adListener != null) {
                adListener.onAdClosed();
            }
            return;
        }
        // A false return means nothing cached was ready, so the listener is closed here instead.
        if (!isShowAd) {
            if (!showInterstitialAd(adUnit, adListener)) {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        } else {
            // This path consumes the flag left by a previous Ins_active or Ins_splash show. That
            // show is followed by one skipped call of any unit.
            LOG.e("cannot show load ad due to : isShowAd: " + false);
            if (adListener != null) {
                adListener.onAdClosed();
            }
            isShowAd = false;
        }
    }

    /**
     * 加载banner ad
     *
     * @param adUnit
     * @param adView
     * @param bannerAdListener
     */
    public void loadAdmobBannerAd(final int adUnit,
                                  final AdView adView,
                                  AdListener bannerAdListener) {
        // Loads an AdMob smart banner into the given view, reusing or creating the unit's Ad the
        // same way loadAd does.
        if (!checkShowAdCondition() || !isAdUnitValid(adUnit) || adView == null) {
            return;
        }
        LOG.e(AdUnit.values()[adUnit].name());
        Ad adContent;
        if (mAdMap.get(adUnit) != null) {
            adContent = mAdMap.get(adUnit);
        } else {
            adContent = createAd(adUnit);
        }
        final AdListener listener = bannerAdListener;
        final boolean hasListener = bannerAdListener != null;

        // A unit with no AdMob name, such as the Native ones, returns here before the view is
        // touched.
        if (adContent == null || TextUtils.isEmpty(adContent.getAdmobAdUnitId())) {
            return;
        }
        //初始化ad
        if (mAdMap.get(adUnit) == null) {
            adContent.setTimes(0);
        }
        mAdMap.put(adUnit, adContent);

        // Until any banner has loaded, the view is kept GONE so an empty banner takes no space;
        // onAdLoaded makes it visible.
        if (!isInflate) {
            adView.setVisibility(View.GONE);
        }
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adContent.getAdmobAdUnitId());

        final Ad trackedAd = adContent;
        // Captured before the request so both callbacks can record how long the load took.
        final long startTime = System.currentTimeMillis();
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                trackedAd.setState(true);
                trackedAd.setAdType(AdType.Admob.name());
                track("adBanner", "click", trackedAd);
                if (hasListener) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                trackedAd.setState(true);
                trackedAd.setAdType(AdType.Admob.name());
                trackedAd.setDuration(System.currentTimeMillis() - startTime);
                track("adBanner", "load", trackedAd);

                if (adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }
                isInflate = true;
                if (hasListener) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                trackedAd.setState(false);
                trackedAd.setDuration(System.currentTimeMillis() - startTime);
                trackedAd.setAdType(AdType.Admob.name());
                track("adBanner", "load", trackedAd);
                if (hasListener) {
                    listener.onAdLoadFailed();
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("4022DD3D3A54BCF940AC1BDF80518A99")
                .build();
        adView.loadAd(adRequest);
        // The argument is true while no banner has loaded yet in this manager, meaning the view is
        // still hidden.
        if (hasListener) {
            listener.onAdStartLoad(!isInflate);
        }
    }

    /**
     * 加载fb广告
     *
     * @param context
     * @param ad
     */
    private void loadFbAd(final Context context,final  Ad ad) {
        // Requests a Facebook native ad for the shared Ad and adds one to its request count once
        // loadAd is called.
        if (ad == null) {
            return;
        }

        if (TextUtils.isEmpty(ad.getFbAdUnitId())) {
            LOG.e("getFbAdUnitId is null");
            return;
        }
        ad.setAdType(AdType.Facebook.name());
        NativeAd fbInterstitialAd = new NativeAd(context, ad.getFbAdUnitId());
        final long startTime = System.currentTimeMillis();

        fbInterstitialAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad fbAd, AdError error) {
                // Ad error callback
                ad.setState(false);
                ad.setDuration(System.currentTimeMillis() - startTime);
                ad.setAdType(AdType.Facebook.name());
                track(isNativeAd(ad) ?
                        "adNative" : "adIns", "load", ad);
                notifyADState(ad);
                // A failure handles at most one retry chain. On the first failure, reloadCount
                // becomes 1; the no-fill code and the two listed codes fall back to AdMob, and any
                // other code retries Facebook after 15000 ms. A second failure finds reloadCount 1
                // and resets it to 0 without retrying.
                if (ad.getReloadCount() == 0) {
                    ad.setReloadCount(1);
                    switch (error.getErrorCode()) {
                        case AdError.NO_FILL_ERROR_CODE:
                        case 1002:
                        case 1203:
                            loadAdmobInterstitialAd(context, ad);
                            break;
                        default:
                            HandlerService.getInstance().getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadFbAd(context, ad);
                                }
                            }, 15000);
                            break;
                    }
                } else {
                    ad.setReloadCount(0);
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad fbAd) {
                // Stores the loaded NativeAd on the shared Ad, where showInterstitialAd and
                // getFbAd look for it.
                ad.setFbAd(fbAd);
                ad.setState(true);
                ad.setAdType(AdType.Facebook.name());
                ad.setDuration(System.currentTimeMillis() - startTime);
                track(isNativeAd(ad) ?
                        "adNative" : "adIns", "load", ad);
                notifyADState(ad);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad fbAd) {
                LOG.e("onAdClicked: in adManager");
                ad.setFbAd(fbAd);
                ad.setState(true);
                ad.setAdType(AdType.Facebook.name());
                track(isNativeAd(ad) ?
                        "adNative" : "adIns", "click", ad);
                // reload ad
                loadFbAd(context, ad);
            }
        });
        fbInterstitialAd.loadAd();
        // Counts requests started, not successes, and runs right after loadAd is called.
        ad.setTimes(ad.getTimes() + 1);
    }

    /**
     * 加载admob広告
     *
     * @param context
     * @param ad
     */
    private void loadAdmobInterstitialAd(final Context context, final Ad ad) {
        // Requests an AdMob interstitial and keeps it on the Ad only once it has loaded, so show
        // code never sees an unloaded instance.
        if (ad == null) {
            return;
        }
        if (TextUtils.isEmpty(ad.getAdmobAdUnitId())) {
            LOG.e("getAdmobAdUnitId is null");
            return;
        }
        ad.setAdType(AdType.Admob.name());
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(ad.getAdmobAdUnitId());
        final long startTime = System.currentTimeMillis();
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ad.setState(true);
                ad.setAdType(AdType.Admob.name());
                ad.setDuration(System.currentTimeMillis() - startTime);
                ad.setAdmobAd(interstitialAd);
                track("adIns", "load", ad);
                notifyADState(ad);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                ad.setState(true);
                ad.setAdType(AdType.Admob.name());
                track("adIns", "click", ad);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                ad.setState(false);
                ad.setDuration(System.currentTimeMillis() - startTime);
                ad.setAdType(AdType.Admob.name());
                track("adIns", "load", ad);
                notifyADState(ad);
                // Retries once at once. For example, the first failure reloads with reloadCount
                // set to 1, and if that also fails the count goes back to 0 and loading stops.
                if (ad.getReloadCount() == 0) {
                    loadAdmobInterstitialAd(context, ad);
                    ad.setReloadCount(1);
                } else {
                    ad.setReloadCount(0);
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("4022DD3D3A54BCF940AC1BDF80518A99")
                .build();
        interstitialAd.loadAd(adRequest);
        ad.setTimes(ad.getTimes() + 1);
    }

    /**
     * 显示全屏广告
     *
     * @param adUnit
     * @param adListener
     */
    public boolean showInterstitialAd(final int adUnit, @Nullable final AdListener adListener) {
        // Shows the unit's cached ad, trying a loaded Facebook ad first and then a loaded AdMob
        // interstitial. It returns false when neither is ready or no Ad exists for the unit.
        if (!isAdUnitValid(adUnit)) {
            return false;
        }
        //获取广告内容
        Ad ad = mAdMap.get(adUnit);
        if (ad == null) {
            LOG.e("cannot show ad since ad is null");
            isShowAd = false;
            return false;
        }

        // 广告状态监听
        ad.setAdListener(adListener);
        // 如果fb广告接口不为空且加载完成 则显示
        if (ad.getFbAd() != null
                && ad.getFbAd() instanceof NativeAd
                && ((NativeAd) ad.getFbAd()).isAdLoaded()) {
            LOG.e("show fb ad");
            // Only these two units record the outcome in isShowAd, which makes the next showAd
            // call skip.
            if (ad.getAdUnit().equalsIgnoreCase(AdUnit.Ins_active.name()) ||
                    ad.getAdUnit().equalsIgnoreCase(AdUnit.Ins_splash.name())) {
                isShowAd = showFbInterstitialAd(ad, adUnit);
                return isShowAd;
            }
            return showFbInterstitialAd(ad, adUnit);
        }

        // 如果fb广告未加载，则展示admob广告
        if (ad.getAdmobAd() != null
                && ad.getAdmobAd() instanceof InterstitialAd
                && ad.getAdmobAd().isLoaded()) {
            LOG.e("show admob ad");
            if (ad.getAdUnit().equalsIgnoreCase(AdUnit.Ins_active.name()) ||
                    ad.getAdUnit().equalsIgnoreCase(AdUnit.Ins_splash.name())) {
                isShowAd = showAdmobInterstitialAd(ad);
                return isShowAd;
            } else {
                return showAdmobInterstitialAd(ad);
            }
        }
        return false;
    }

    /**
     * 显示fb全屏广告
     *
     * @param ad
     * @param adUnit
     * @return
     */
    private boolean showFbInterstitialAd(Ad ad, int adUnit) {
        // Shows the Facebook ad through FacebookInterstitialActivity, passing the unit ordinal in
        // the "facebook" extra.
        try {
            LOG.e(ad.getAdUnit());
            NativeAd fbAd = (NativeAd) ad.getFbAd();
            if (fbAd != null) {
                Intent intent = new Intent(mContext, FacebookInterstitialActivity.class);
                intent.putExtra("facebook", adUnit);
                // Android requires this flag when an activity is started from a non-Activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                ad.setState(true);
                ad.setAdType(AdType.Facebook.name());
                track("adIns","impression",ad);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On an exception, the caller's listener still gets onAdClosed so its flow is not left
        // waiting.
        if (ad.getAdListener() != null) {
            ad.getAdListener().onAdClosed();
        }
        return false;
    }

    /**
     * 展示admob全屏广告
     *
     * @return
     */
    private boolean showAdmobInterstitialAd(Ad ad) {
        try {
            LOG.e(ad.getAdUnit());
            InterstitialAd admobAd = ad.getAdmobAd();
            if (admobAd != null) {
                // This replaces the listener set at load time, so its click tracking no longer
                // fires for this instance. The only thing forwarded now is the close event.
                admobAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (ad.getAdListener() != null) {
                            ad.getAdListener().onAdClosed();
                        }
                    }
                });
                admobAd.show();
                ad.setState(true);
                ad.setAdType(AdType.Admob.name());
                track("adIns", "impression", ad);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ad.getAdListener() != null) {
            ad.getAdListener().onAdClosed();
        }
        return false;
    }

    /**
     * 展示fb native dialog ad
     *
     * @param adUnit
     * @param mAdDialog
     * @param onDismissListener
     * @param quitOnClickListener
     * @return
     */
    public boolean showFbNativeDialogAd(int adUnit,
                                        MaterialDialog mAdDialog,
                                        DialogInterface.OnDismissListener onDismissListener,
                                        View.OnClickListener quitOnClickListener) {
        // The adUnit argument is only range-checked. The ad bound and shown is always the cached
        // Native_back one, and false is returned when it is missing or not yet loaded.
        if (!checkShowAdCondition()
                || !isAdUnitValid(adUnit)
                || mAdDialog == null) {
            return false;
        }
        AdManager mgr = AdManager.getInstance();
        NativeAd fbAd = mgr.getFbAd(AdUnit.Native_back.ordinal());
        if (fbAd != null && fbAd.isAdLoaded()) {
            // Without a custom view, the dialog is still shown and tracked but no ad content is
            // bound to it.
            if (mAdDialog.getCustomView() != null) {
                ImageView adIcon = (ImageView) mAdDialog.getCustomView().findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) mAdDialog.getCustomView().findViewById(R.id.native_ad_title);
                TextView adBody = (TextView) mAdDialog.getCustomView().findViewById(R.id.native_ad_body);
                MediaView adMedia = (MediaView) mAdDialog.getCustomView().findViewById(R.id.native_ad_media);
                View adUnitView = mAdDialog.getView().findViewById(R.id.ad_unit);
                View quitDialog = mAdDialog.getCustomView().findViewById(R.id.exit);

                adTitle.setText(fbAd.getAdTitle());
                adBody.setText(fbAd.getAdBody());

                NativeAd.Image adIconInfo = fbAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIconInfo, adIcon);
                fbAd.getAdCoverImage();
                adMedia.setNativeAd(fbAd);

                if (!isBackShowed) {
                    // The ad_unit view must be a LinearLayout for the cast on the next line, and
                    // the badge goes in at index 0.
                    AdChoicesView adChoicesView = new AdChoicesView(mContext, fbAd, true);
                    ((LinearLayout) adUnitView).addView(adChoicesView, 0);
                }

                if (quitOnClickListener != null) {
                    quitDialog.setOnClickListener(quitOnClickListener);
                }

                if (onDismissListener != null) {
                    mAdDialog.setOnDismissListener(onDismissListener);
                }
                // Registers the whole ad_unit view, so taps anywhere in it count as ad clicks.
                fbAd.registerViewForInteraction(adUnitView);
            }

            mAdDialog.show();
            mgr.track("adNative", "impression", mAdMap.get(AdUnit.Native_back.ordinal()));
            isBackShowed = true;

            return true;
        }
        return false;
    }

    /**
     * get cache facebook ad instance
     *
     * @param adUnit
     * @return
     */
    public NativeAd getFbAd(int adUnit) {
        // Returns the cached NativeAd even if it has not loaded yet, so callers check isAdLoaded
        // themselves.
        NativeAd fbAd = null;
        Ad ad = mAdMap.get(adUnit);
        if (ad != null
                && ad.getFbAd() != null
                && ad.getFbAd() instanceof NativeAd) {
            fbAd = (NativeAd) ad.getFbAd();
        }
        return fbAd;
    }

    /**
     * Sends one analytics event whose parameters are taken from the Ad's current fields, each
     * turned into a string. The ad must not be null.
     */
    public void track(String layout, String item, Ad ad) {
        Map<String, String> map = new HashMap<>();
        //语种
        map.put("lan", DeviceUtils.getLanguage(mContext));
        //app名称
        map.put("name", mContext.getString(R.string.app_name));

        //广告加载时长
        map.put("duration", "" + ad.getDuration());
        //广告加载状态
        map.put("state", "" + ad.isState());
        //广告加载次数
        map.put("times", "" + ad.getTimes());

        map.put("adType", ad.getAdType());

        map.put("ad_unit", ad.getAdUnit());

        map.put("reload_count", "" + ad.getReloadCount());

        Tracker.onEvent(mContext, layout, item, map);
        LOG.e("layout:" + layout + "\nitem" + item + "\n" + ad.toString());
    }

    /**
     * Splash example: the first request fails with times 1, so "ad_failed_to_load" is broadcast
     * and a reload starts. That reload's result arrives with times 2 and reloadCount 1, so a
     * second broadcast follows. A third request, with times 3, sends nothing.
     */
    private void notifyADState(Ad ad) {
        //闪屏广告
        if (AdUnit.Ins_splash.name().equals(ad.getAdUnit())) {
            //只通知第一次加载的结果，或重新加载后第二次加载的结果
            if (ad.getTimes() == 1 || (ad.getTimes() == 2 && ad.getReloadCount() != 0)) {
                if (ad.isState()) {
                    broadcast("ad_loaded");
                } else {
                    broadcast("ad_failed_to_load");
                }
            }
        } else if (AdUnit.Native_recommend.name().equals(ad.getAdUnit())) {
            // For Native_recommend, only successes are broadcast; failures send nothing.
            if (ad.isState()) {
                broadcast("com.bralerix.plugin.ad_load_success");
            }

        }
    }

    /**
     * 发送广播
     *
     * @param action
     */
    public void broadcast(String action) {
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LOG.e(action);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        manager.sendBroadcast(new Intent(action));
    }

    private boolean isAdUnitValid(int adUnit) {
        if (adUnit < 0 || adUnit >= AdUnit.values().length) {
            LOG.e("adUnit is invalid:" + adUnit + " ad size is:" + AdUnit.values().length);
            return false;
        }
        return true;
    }

    private boolean checkShowAdCondition() {
        // Both the build flag and a live connection are required.
        if (!isShowAd() || !NetworkTools.isNetworkConnected(mContext)) {
            LOG.e("cannot show load ad due to : isShowAd:"
                    + isShowAd() + "is network connected:" + NetworkTools.isNetworkConnected(mContext));
            return false;
        }
        return true;
    }

    /**
     * Matches by ordinal, for callers that still hold the unit number.
     */
    private boolean isNativeAd(int adUnit) {
        return (AdUnit.Native_recommend.ordinal() == adUnit
                || AdUnit.Native_back.ordinal() == adUnit
                || AdUnit.Native_home.ordinal() == adUnit);
    }

    /**
     * Matches by the unit name stored on the Ad, ignoring case, for use inside callbacks that only
     * hold the Ad.
     */
    private boolean isNativeAd(Ad ad) {
        return ad != null
                && (AdUnit.Native_recommend.name().equalsIgnoreCase(ad.getAdUnit())
                || AdUnit.Native_back.name().equalsIgnoreCase(ad.getAdUnit())
                || AdUnit.Native_home.name().equalsIgnoreCase(ad.getAdUnit()));
    }

    /**
     * 设置广告抓取策略
     * @param adStrategy
     */
    public void setAdStrategy(int adStrategy) {
        // The value is not range-checked and affects only later loadAd calls.
        mStrategy = adStrategy;
    }
}
