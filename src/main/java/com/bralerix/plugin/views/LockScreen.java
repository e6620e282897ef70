/*
 * Full-screen view that shows a wallpaper, clock, date and battery level. It is used either as the
 * lock screen itself or as a promotion offering to turn the locker on. After inflation it reads
 * its views and preferences, starts a one-second clock loop and loads the wallpaper; the caller
 * then picks a mode with asLocker or asAd. In locker mode every touch passes through a gesture
 * detector that slides the text frame sideways and unlocks once the shift passes a threshold. A
 * single static BannerProvider loads a banner ad and moves it into the ad container of whichever
 * screen asked last, reusing it for up to twelve hours.
 */
package com.bralerix.plugin.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdView;
import com.bralerix.plugin.R;
import com.bralerix.plugin.activities.WallpaperActivity;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.kika.utils.BitmapUtils;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.managers.App;
import com.bralerix.plugin.utils.LockScreenInterstitial;
import com.elrotix.app.Tracker;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.afpro.lockerbase.LockConfig;
import net.afpro.lockerbase.utils.PhoneUtil;

public class LockScreen extends FrameLayout {

    /**
     * Static, so one loaded banner outlives each screen instance and is shared by all of them.
     */
    private static final BannerProvider bannerProvider;

    static {
        bannerProvider = new BannerProvider();
    }

    private ImageView background;
    private RelativeLayout textFrame;
    private TextView battery;
    private TextView timeWeek;
    private TextView timeDate;
    private TextView timeTime;
    private TextView hint;
    private View action;
    private ImageView wallpapers;
    private ImageView close;
    private GestureDetector gestureDetector;

    public LockScreen(Context context) {
        super(context);
    }

    public LockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The view with id root in the lock_screen layout must be a LockScreen, otherwise the cast
     * fails.
     */
    public static LockScreen inflateToContent(Activity activity) {
        activity.setContentView(R.layout.lock_screen);
        return (LockScreen) activity.findViewById(R.id.root);
    }

    public static LockScreen inflate(Context context) {
        // Inflated with no parent, so the caller must attach the returned view itself.
        return (LockScreen) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.lock_screen, null, false);
    }

    private SharedPreferences spLock;
    private String[] dayOfWeek;
    private String[] monthOfYear;

    // Calendar day of week -> index into locker_day_of_week (Monday first)
    private static final Map<Integer, Integer> dayOfWeekMap = new HashMap<>();

    static {
        // Calendar numbers the days from SUNDAY = 1 to SATURDAY = 7; this map shifts them so
        // Monday is 0 and Sunday is 6, e.g. SUNDAY (1) gives index 6.
        dayOfWeekMap.put(Calendar.MONDAY, 0);
        dayOfWeekMap.put(Calendar.TUESDAY, 1);
        dayOfWeekMap.put(Calendar.WEDNESDAY, 2);
        dayOfWeekMap.put(Calendar.THURSDAY, 3);
        dayOfWeekMap.put(Calendar.FRIDAY, 4);
        dayOfWeekMap.put(Calendar.SATURDAY, 5);
        dayOfWeekMap.put(Calendar.SUNDAY, 6);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These reads happen here rather than in the constructors because the child views only
        // exist once inflation has finished.
        spLock = getContext().getSharedPreferences("locker", Context.MODE_PRIVATE);
        dayOfWeek = getResources().getStringArray(R.array.locker_day_of_week);
        monthOfYear = getResources().getStringArray(R.array.locker_month_of_year);

        background = (ImageView) findViewById(R.id.background);
        textFrame = (RelativeLayout) findViewById(R.id.text_frame);
        battery = (TextView) findViewById(R.id.battery);
        timeWeek = (TextView) findViewById(R.id.time_week);
        timeDate = (TextView) findViewById(R.id.time_date);
        timeTime = (TextView) findViewById(R.id.time_time);
        hint = (TextView) findViewById(R.id.hint);
        action = findViewById(R.id.action);
        wallpapers = (ImageView) findViewById(R.id.wallpapers);
        close = (ImageView) findViewById(R.id.close);

        // Fills the clock at once, then keeps rescheduling itself every second.
        updateTime.run();

        // The close button only hides the container; the banner stays inside it.
        findViewById(R.id.ads_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.ads_container).setVisibility(View.GONE);
            }
        });

        loadWallpaper();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // center the background at full display size
        int pw = PhoneUtil.getDisplayWidth(getContext());
        int ph = PhoneUtil.getDisplayHeight(getContext());
        // Example: a 1080×1800 view on a 1080×1920 display gives left 0 and top (1800 − 1920) / 2
        // = −60, so the image spills 60 px past the top and bottom equally.
        int w = right - left;
        int h = bottom - top;
        background.layout((w - pw) / 2, (h - ph) / 2, (w - pw) / 2 + pw, (h - ph) / 2 + ph);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering and the battery text is filled without waiting for a change.
        getContext().registerReceiver(batteryReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the registration in onAttachedToWindow, so each attach registers the
        // receiver once and each detach removes it.
        getContext().unregisterReceiver(batteryReceiver);
        // The static provider keeps the banner; taking it out of this screen lets the screen go.
        ((ViewGroup) findViewById(R.id.ads_container)).removeView(bannerProvider.view);
    }

    public LockScreen asLocker() {
        // Used as the event category for every Tracker call, which keeps lock screen events apart
        // from the promotion's.
        layout = "LockScreen";
        LockScreenInterstitial.instance.load();
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    // Swipe threshold in pixels, read from the locker_th dimension.
                    int th = getResources().getDimensionPixelSize(R.dimen.locker_th);
                    // Limits the unlock and its tracking event to one per detector, even though
                    // scroll events keep arriving after the threshold is passed.
                    boolean alreadyUnlock = false;

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        if (!alreadyUnlock) {
                            // The scroll distance (previous minus current) is subtracted from the
                            // current margin, so the text follows the finger until the total shift
                            // passes the locker_th dimension in either direction.
                            float offset = getTextFrameMarginLeft() - distanceX;
                            // Example with th = 100 and a current margin of 80: distanceX = −30
                            // (finger moved 30 px right) gives 110 and unlocks, while distanceX =
                            // 10 gives 70 and only moves the frame.
                            if (offset > th || offset < -th) {
                                LockConfig.locker.unlock();
                                Tracker.onEvent(getContext(), layout, "Unlock");
                                // Tells onTouchEvent not to snap the frame back on the ACTION_UP
                                // that follows.
                                ignoreUp = true;
                                alreadyUnlock = true;
                            } else {
                                setTextFrameMarginLeft(offset);
                            }
                        }
                        // Returning false never reports the scroll as consumed.
                        return false;
                    }
                }
        );
        hint.setVisibility(VISIBLE);
        wallpapers.setVisibility(VISIBLE);
        // The wallpaper entrance icon is tinted with the lock screen font color so it matches the
        // text.
        wallpapers.setBackgroundDrawable(BitmapUtils.getColoredDrawable(getContext(), R.drawable.wallpaper_entrance, R.color.lock_screen_font_color));
        wallpapers.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onEvent(getContext(), layout, "ClickWallpaper");
                showWallpaperList();
            }
        });

        WallpaperActivity.Fetcher.initLoad(getContext());
        // Reuses the shared banner or starts loading it into this screen's container; see
        // BannerProvider.fill.
        bannerProvider.fill((ViewGroup) findViewById(R.id.ads_container));
        Tracker.onEvent(getContext(), layout, "Show");
        return this;
    }

    private String layout;

    /**
     * Promotion mode: tapping anywhere on the screen tries to turn the locker on. onSet is run
     * without a null check, so it must not be null; onClose may be null.
     */
    public LockScreen asAd(final Runnable onSet, final Runnable onClose) {
        layout = "LockScreenPromote";
        Tracker.onEvent(getContext(), layout, "Show");

        action.setVisibility(VISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 on, drawing over other apps needs a grant in settings. This
                // opens that settings page for this package and shows a guide toast. The locker
                // stays off until a later tap finds the permission granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                    Intent setting = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    setting.setData(Uri.parse("package:" + getContext().getPackageName()));
                    // The view's context need not be an Activity, and starting an activity from a
                    // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                    setting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(setting);
                    Toast.makeText(getContext(), R.string.locker_setting_guide, Toast.LENGTH_LONG).show();
                } else {
                    Tracker.onEvent(getContext(), layout, "SetLocker");
                    // Order: enable the locker, then show the interstitial or lock at once, then
                    // notify the caller.
                    LockConfig.setLockerEnabled(true);
                    showAd();
                    onSet.run();
                }
            }
        });
        battery.setVisibility(GONE);
        close.setVisibility(VISIBLE);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClose != null) {
                    onClose.run();
                }
                Tracker.onEvent(getContext(), layout, "Close");
            }
        });

        // The ad hint appears only when a string resource with the banner unit id name exists and
        // is non-empty; getIdentifier returns 0 when there is none.
        if (getResources().getIdentifier(BannerProvider.AD_ID_NAME, "string", getContext().getPackageName()) != 0) {
            String adId = getResources().getString(getResources().getIdentifier(BannerProvider.AD_ID_NAME, "string", getContext().getPackageName()));
            if (!TextUtils.isEmpty(adId)) {
                findViewById(R.id.ads_hint).setVisibility(VISIBLE);
            }
        }
        return this;
    }

    private void showAd() {
        // Set before trying the interstitial; when no interstitial can be shown, the locker locks
        // right away instead.
        App.waitAdForLock = true;
        if (!LockScreenInterstitial.instance.show()) {
            LockConfig.locker.lock();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeds the detector every event before normal dispatch, so it sees swipes that start on a
        // child such as a button, while the children still receive their events.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Active only in locker mode, where asLocker created the detector.
        if (gestureDetector != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new touch starts with snap-back allowed again.
                    ignoreUp = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (!ignoreUp) {
                        // Releasing before the threshold is reached returns the text frame to its
                        // resting position.
                        setTextFrameMarginLeft(0);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Kept as a float because scroll distances are fractional; reading back only the int layout
     * margin would lose the fraction on every step.
     */
    private float textFrameMarginLeft = 0;

    private float getTextFrameMarginLeft() {
        return textFrameMarginLeft;
    }

    private void setTextFrameMarginLeft(float val) {
        textFrameMarginLeft = val;
        ((MarginLayoutParams) textFrame.getLayoutParams()).leftMargin = (int) val;
        textFrame.requestLayout();
    }

    private boolean ignoreUp = false;

    private void loadWallpaper() {
        // When bg_path is empty, the app drawable named locker is used if it exists, otherwise
        // plain black.
        String bg = spLock.getString("bg_path", null);
        int res = getResources().getIdentifier("locker", "drawable", getContext().getPackageName());
        if (TextUtils.isEmpty(bg)) {
            if (res != 0) {
                background.setBackgroundResource(res);
            } else {
                background.setBackgroundColor(Color.BLACK);
            }
        } else {
            // A gray color shows while the image loads and if it fails; SOURCE caches the original
            // image data on disk.
            Glide.with(getContext()).load(bg).placeholder(R.color.default_gray).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.color.default_gray).into(background);
        }
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw level extra is shown as it is; -1, used when the intent lacks the extra,
            // leaves the text blank.
            int level = intent.getIntExtra("level", -1);
            if (level < 0) {
                battery.setText("");
            } else {
                battery.setText(getResources().getString(R.string.locker_battery_fmt, level));
            }
        }
    };

    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            doUpdate();
            pend();
        }

        private void doUpdate() {
            Calendar cal = Calendar.getInstance();
            // DAY_OF_WEEK goes through the map above; MONTH is zero-based, so it indexes
            // monthOfYear directly.
            timeWeek.setText(dayOfWeek[dayOfWeekMap.get(cal.get(Calendar.DAY_OF_WEEK))]);
            timeDate.setText(getResources().getString(R.string.locker_date_fmt, monthOfYear[cal.get(Calendar.MONTH)], cal.get(Calendar.DAY_OF_MONTH)));
            // HOUR_OF_DAY is the 24-hour field, from 0 to 23.
            timeTime.setText(getResources().getString(R.string.locker_time_fmt, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        }

        private void pend() {
            // In the layout editor the loop stops after the first update.
            if (!isInEditMode()) {
                // Reposts this same runnable on the view's handler, giving a tick about once a
                // second.
                postDelayed(this, 1000);
            }
        }
    };

    private void showWallpaperList() {
        LockConfig.locker.unlock();

        Context ctx = getContext();
        Intent intent = new Intent(ctx, WallpaperActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ctx.startActivity(intent);
    }

    private static class InterstitialProvider {

        public void load() {

        }

        public void show() {

        }

    }

    /**
     * Moves through three states: INIT (nothing loaded), LOADING and LOADED. fill keeps only the
     * latest container, so a banner that finishes loading goes to whichever screen asked last.
     */
    private static class BannerProvider {

        public static final String AD_ID_NAME = "ad_lock_ad_unit_id_banner";

        private AdView view = null;
        /**
         * Weak, so the static provider does not keep a finished screen and its views in memory.
         */
        private WeakReference<ViewGroup> container = null;

        private static final int STEP_INIT = 0;
        private static final int STEP_LOADING = 1;
        private static final int STEP_LOADED = 2;

        private int step = STEP_INIT;
        private long loadTime = 0;

        public void fill(ViewGroup container) {
            this.container = new WeakReference<>(container);

            // A fill during LOADING only swaps the container; the pending load's onAdLoaded then
            // adds the banner there.
            switch (step) {
                case STEP_INIT:
                    step = STEP_LOADING;
                    loadTime = System.currentTimeMillis();
                    doLoad();
                    break;
                case STEP_LOADED:
                    // reuse the loaded banner for up to 12 hours
                    if (loadTime > System.currentTimeMillis() - 12 * 3600 * 1000) {
                        addToContainer();
                    } else {
                        step = STEP_LOADING;
                        loadTime = System.currentTimeMillis();
                        doLoad();
                    }
                    break;
                default:
                    break;
            }
        }

        private void doLoad() {
            // Without the string resource the provider goes straight back to INIT, so every later
            // fill tries again.
            int adIdResId = App.getContext().getResources().getIdentifier(BannerProvider.AD_ID_NAME, "string", App.getContext().getPackageName());
            if (adIdResId == 0) {
                resetToInitStep();
            } else {
                // Built on the application context rather than a screen's context, so it can move
                // between screens.
                final AdView adMobAd = new AdView(App.getContext());
                AdManager.getInstance().loadAdmobBannerAd(AdConstants.AdUnit.Banner_locker.ordinal(),adMobAd,new AdListener() {
                    @Override
                    public void onAdStartLoad(boolean firstLoad) {

                    }

                    @Override
                    public void onAdLoaded() {
                        // LOADED is set before adding, so later fills within twelve hours reuse
                        // this view.
                        step = STEP_LOADED;
                        addToContainer();
                    }

                    @Override
                    public void onAdLoadFailed() {
                        // A failed load returns to INIT, and the next fill starts a new load.
                        resetToInitStep();
                    }

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdClicked() {
                        // A click drops the banner so the next fill loads a fresh one, and it also
                        // unlocks.
                        resetToInitStep();
                        LockConfig.locker.unlock();
                    }
                });
                // Stored so addToContainer and resetToInitStep can reach the banner.
                view = adMobAd;
            }
        }

        private void addToContainer() {
            ViewGroup container = this.container.get();
            if (container != null) {
                ViewParent curParent = view.getParent();
                // A view can have only one parent, so the banner is taken out of the previous
                // container before being added here; addView would throw otherwise.
                if (curParent != container) {
                    if (curParent instanceof ViewManager) {
                        ((ViewManager) curParent).removeView(view);
                    }
                    // Index 0 puts the banner before the container's other children.
                    container.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // Shows the container again, since its close button may have hidden it on an
                // earlier screen.
                container.setVisibility(VISIBLE);
            }
        }

        private void resetToInitStep() {
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewManager) {
                    ((ViewManager) parent).removeView(view);
                }
            }
            // Dropping the reference makes the next load create a new AdView.
            view = null;
            step = STEP_INIT;
        }

    }
}
