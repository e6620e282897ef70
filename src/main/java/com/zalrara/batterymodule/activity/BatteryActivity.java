/*
 * Full-screen charging screen shown over the keyguard with battery level in a wave view, clocks,
 * looping heart bubbles and one native ad. onCreate wires the views, starts ScreenStatusService
 * and the bubble loop, registers as a FacebookUtils listener and shows a cached ad or requests
 * one, which onAdLoaded shows later. A BatteryReceiver, registered only between onResume and
 * onPause, updates the level and closes the screen when power is unplugged. The screen closes on
 * slide unlock, ad click, unplug, the setting dialog's close button or the static finishSelf,
 * while back does nothing. The static isStarted and mInstance expose whether, and which, instance
 * is running.
 */
package com.zalrara.batterymodule.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.zalrara.batterymodule.BatteryLockScreenManager;
import com.zalrara.batterymodule.R;
import com.zalrara.batterymodule.ad.FacebookUtils;
import com.zalrara.batterymodule.constants.TrackConstants;
import com.zalrara.batterymodule.service.ScreenStatusService;
import com.zalrara.batterymodule.view.AdSlideView;
import com.zalrara.batterymodule.view.BezierLayout;
import com.zalrara.batterymodule.view.CircleProgressBar;
import com.zalrara.batterymodule.view.DigitalClock;
import com.zalrara.batterymodule.view.SlideBar;
import com.zalrara.batterymodule.view.UnlockSlideView;
import com.zalrara.batterymodule.view.WaveLoadingView;
import com.elrotix.app.Tracker;

public class BatteryActivity extends BaseActivity implements SlideBar.OnTriggerListener,AdListener {

    public static final String TAG = "BatteryActivity";
    /**
     * Set in onCreate; onDestroy clears it only if it still points to that instance.
     */
    private static BatteryActivity mInstance;
    /**
     * True from onCreate until finish, not until onDestroy.
     */
    public static boolean isStarted = false;
    private WaveLoadingView mWaveLoadingView;
    private BatteryReceiver batteryReceiver;
    private IntentFilter intentFilter;
    private BezierLayout mBezierLayout;
    private Runnable mBubbleRunnable;
    private Handler mHandler;
    private CircleProgressBar mCircleProgressBar;
    private NativeAd mNativeAd;
    private ViewStub mViewStub;
    private Dialog mDialog;
    private View mAdView;
    private View mSetting;
    /**
     * Makes onWindowFocusChanged skip one page-show event after the settings dialog.
     */
    private boolean isAfterDialog;
    /**
     * A ViewStub can be inflated only once; later ads reuse the cached child views.
     */
    private boolean isInflate;
    private MediaView nativeAdMedia;
    private ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private TextView nativeAdCallToAction;
    private AdChoicesView adChoicesView;
    /**
     * When true, finish leaves the ad registered, because the manager now holds mAdView.
     */
    private boolean isAdClickBeforeLockScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStarted = true;
        // Static reference used by finishSelf. It is cleared in onDestroy.
        mInstance = this;
        setContentView(R.layout.battery__activity_main);

        mWaveLoadingView = (WaveLoadingView) findViewById(R.id.wl);
        mWaveLoadingView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);

        mBezierLayout = (BezierLayout) findViewById(R.id.bezier_layout);

        mCircleProgressBar = (CircleProgressBar) findViewById(R.id.circle_progress_bar);

        mViewStub = (ViewStub) findViewById(R.id.ad_view_stubCompat);

        mSetting = findViewById(R.id.battery_setting);

        // The stub's layout must be set before its first inflate in onNativeAdLoaded.
        mViewStub.setLayoutResource(R.layout.ad_unit_facebook_);


        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once.
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryReceiver = new BatteryReceiver();

        UnlockSlideView unlockSlideView = (UnlockSlideView) findViewById(R.id.slide_bar);
        unlockSlideView.setOnTriggerListener(this);
        unlockSlideView.setChildView(findViewById(R.id.gradientView));

        initTextClock();
        initResources();

        startService(new Intent(BatteryActivity.this, ScreenStatusService.class));


        // Removes any queued copy before reposting itself every 500 ms, so only one copy is ever
        // pending; onDestroy stops the loop.
        mBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(mBubbleRunnable);
                mBezierLayout.addHeart();
                mHandler.postDelayed(mBubbleRunnable, 500);
            }
        };
        // Created on the main thread before the first post; the runnable reads this field only
        // when it runs.
        mHandler = new Handler();
        mHandler.postDelayed(mBubbleRunnable, 500);

        FacebookUtils.getInstance().addAdListener(this);

        // The ad may already be cached, for example by the manager's preload in onReadTerminate.
        mNativeAd = FacebookUtils.nativeAdMap.get(getString(R.string.facebook_ad_unit_id));
        if (null == mNativeAd || !mNativeAd.isAdLoaded()) {
            FacebookUtils.getInstance().loadFacebookNativeAd(BatteryActivity.this, getString(R.string.facebook_ad_unit_id));
        } else {
            onNativeAdLoaded(mNativeAd);
        }

        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Added on every resume so the window shows over the keyguard, full screen, with the
        // screen kept on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with onPause, so battery updates arrive only while visible.
        registerReceiver(batteryReceiver, intentFilter);
        if (mCircleProgressBar != null) {
            mCircleProgressBar.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(batteryReceiver);
        if (mCircleProgressBar != null) {
            mCircleProgressBar.stop();

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Also clears isStarted and fades out. The ad is unregistered unless it was clicked while
        // locked.
        FacebookUtils.getInstance().destroy(this);
        isStarted = false;
        if (!isAdClickBeforeLockScreen && null != mNativeAd) {
            mNativeAd.unregisterView();
        }
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public void onTrigger(int status) {
        // Sliding to the ad action does not close the screen; any other status logs an unlock and
        // finishes.
        if (status != AdSlideView.AD_ACTION) {
            Tracker.onEvent(this,TrackConstants.LAYOUT,TrackConstants.SLIDE_UNLOCK);
            finish();
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {

    }
    @Override
    public void onAdLoaded(Ad ad) {
        // Reads the ad from the shared map rather than the callback argument, and shows it only if
        // loaded.
        mNativeAd = FacebookUtils.nativeAdMap.get(getString(R.string.facebook_ad_unit_id));
        if (null != mNativeAd && mNativeAd.isAdLoaded()) {
            onNativeAdLoaded(mNativeAd);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        Tracker.onEvent(this,TrackConstants.LAYOUT,TrackConstants.LOCK_AD_CLICK);
        // When the keyguard is locked, the ad view and click flag pass to the manager before
        // finishing; otherwise it just finishes.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            BatteryLockScreenManager.getInstance().setFacebookAdView(mAdView);
            BatteryLockScreenManager.getInstance().setAdClickBeforeUnlock(true);
            isAdClickBeforeLockScreen = true;
            finish();
        } else {
                finish();
        }
    }


    /**
     * Looks up the host app's app_name and ic_icon by name at runtime. A missing name gives id 0,
     * and getString(0) throws, which the catch absorbs. Example: app_name "Cleaner" shows "Cleaner
     * Fast Charge".
     */
    private void initResources() {
        TextView textView = (TextView) findViewById(R.id.app_name_ic);
        ImageView iconView = (ImageView) findViewById(R.id.app_icon);
        try {
            int strId = getResources().getIdentifier("app_name", "string", getPackageName());
            int iconId = getResources().getIdentifier("ic_icon", "drawable", getPackageName());
            String appName = getString(strId);
            appName = appName + " Fast Charge";
            textView.setText(appName);
            iconView.setBackgroundResource(iconId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // Scales to a percentage with integer division: level 150 of scale 200 gives
                    // 75; level 57 of 100 gives 57.
                    level = level * 100 / scale;
                    mWaveLoadingView.setProgressValue(level);
                    // Below 45 the centre text uses the wave colour, otherwise the full-text
                    // colour; the else-if test is always true when reached.
                    if (level < 45) {
                        mWaveLoadingView.setTopTitle("");
                        mWaveLoadingView.setCenterTitle(level + "%");
                        mWaveLoadingView.setCenterTitleColor(getResources().getColor(R.color.battery__wave));
                        mWaveLoadingView.setBottomTitle("");
                    } else if (level >= 45) {
                        mWaveLoadingView.setCenterTitle(level + "%");
                        mWaveLoadingView.setTopTitle("");
                        mWaveLoadingView.setCenterTitleColor(getResources().getColor(R.color.battery__full_text));
                        mWaveLoadingView.setBottomTitle("");
                    }
                } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                    // Unplugging the charger closes the screen.
                    finish();
                }


            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for KEYCODE_HOME to consume it; other keys take the default handling.
        return keyCode == KeyEvent.KEYCODE_HOME ? true:super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the bubble loop so the runnable no longer touches this activity's layout.
        mHandler.removeCallbacks(mBubbleRunnable);
        if (mInstance == this) {
            mInstance = null;
        }
    }



    private void initTextClock() {
        DigitalClock textClock = (DigitalClock) findViewById(R.id.text_clock);
        // Both formats are "h:mm", so time shows in 12-hour style without AM/PM whatever the
        // system setting; the second clock gets month/day and short weekday.
        textClock.setFormat12Hour("h:mm");
        textClock.setFormat24Hour("h:mm");
        DigitalClock textClock2 = (DigitalClock) findViewById(R.id.text_clock2);
        textClock2.setFormat24Hour("MM/dd E");
    }

    /**
     * Returns the system DATE_FORMAT setting string, which may be null when unset.
     */
    private String getDateFormat(Context context) {
        return android.provider.Settings.System.getString(context.getContentResolver(),
                android.provider.Settings.System.DATE_FORMAT);
    }

    public void onNativeAdLoaded(NativeAd nativeAd) {
        // The first call inflates the stub and caches its views; each call then refills text, icon
        // and media from the given ad.
        if (!isInflate) {
            mAdView = mViewStub.inflate();
            isInflate = true;
            nativeAdIcon = (ImageView) mAdView.findViewById(R.id.native_ad_icon);
            nativeAdTitle = (TextView) mAdView.findViewById(R.id.native_ad_title);
            nativeAdBody = (TextView) mAdView.findViewById(R.id.native_ad_title_des);
            nativeAdMedia = (MediaView) mAdView.findViewById(R.id.native_ad_media);
            nativeAdCallToAction = (TextView) mAdView.findViewById(R.id.nativeAdCallToAction);
        }
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Download and display the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        nativeAd.getAdCoverImage();
        nativeAdMedia.setNativeAd(nativeAd);

        // Add the AdChoices icon
        if (null == adChoicesView) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            FrameLayout fl = (FrameLayout) mAdView.findViewById(R.id.native_ad_media_bg);
            fl.addView(adChoicesView, 1);
        }

        // Makes the inflated ad view clickable for this ad, then logs one ad-show event per call.
        nativeAd.registerViewForInteraction(mAdView);
        Tracker.onEvent(BatteryActivity.this,TrackConstants.LAYOUT,TrackConstants.LOCK_AD_SHOW);

    }

    private void showSettingDialog() {
        // Built once and reused. Close turns the lock screen off through the manager, which writes
        // CLOSE and notifies the service, then finishes.
        if (null == mDialog) {
            mDialog = new Dialog(this, R.style.Dialog);
            final View view = View.inflate(this, R.layout.setting_dialog, null);
            mDialog.setContentView(view);
            view.findViewById(R.id.close_lock_screen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BatteryLockScreenManager.getInstance().setOpen(false);
                    Tracker.onEvent(BatteryActivity.this,TrackConstants.LAYOUT,TrackConstants.SETTING_DIALOG_CLOSE);
                    mDialog.dismiss();
                    finish();
                }
            });

            view.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        // Shows only when not already showing, setting isAfterDialog so the focus return is not
        // logged.
        if (null != mDialog && !mDialog.isShowing()) {
            Tracker.onEvent(BatteryActivity.this,TrackConstants.LAYOUT,TrackConstants.SETTING_DIALOG_SHOW);
            isAfterDialog = true;
            mDialog.show();
        }
    }

    /**
     * Lets code without an activity reference close the current screen; does nothing when none is
     * running.
     */
    public static void finishSelf() {
        if (null != mInstance) {
            mInstance.finish();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Logs a page show on each focus gain except the one right after the settings dialog. The
        // flag is reset on every focus gain.
        if (hasFocus && !isAfterDialog) {
            Tracker.onEvent(BatteryActivity.this, TrackConstants.LAYOUT,
                            TrackConstants.LC_PAGE_SHOW);
        }
        if (hasFocus) {
            isAfterDialog = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
