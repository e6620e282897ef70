/*
 * Shows a native ad as a full-screen interstitial, picking it by the integer index passed in the
 * "facebook" intent extra. onCreate uses that index to fetch both the native ad and its tracking
 * record from the ad manager. Only when the native ad reports itself loaded does it bind the ad's
 * icon, text, media and call-to-action, scale the margins to the screen and listen for clicks. A
 * click records the event and closes the screen. Every close in the class goes through the
 * overridden finish, which asks the manager to load the same unit again and tells the record's
 * listener that the ad closed.
 */
package com.bralerix.plugin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.bralerix.plugin.R;
import com.bralerix.plugin.ad.Ad;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.managers.AdManager;
import com.elrotix.app.LOG;

import java.util.LinkedList;
import java.util.List;

public class FacebookInterstitialActivity extends Activity {
    /**
     * Filled only in onCreate when mAdId is not negative. getWidth and getHeight read it, and they
     * are reached only through reLayout inside that same branch.
     */
    DisplayMetrics mDm;

    /**
     * Index into AdConstants.AdUnit and the key for the ad manager's lookups. It is -1 when the
     * intent carries no "facebook" extra.
     */
    private int mAdId;

    private NativeAd mNativeAd;
    private Ad mAd;

    private ImageView mNativeAdIcon;
    private TextView mNativeAdTitle;
    private TextView mNativeAdBody;
    private MediaView mNativeAdMediaView;
    private TextView mNativeAdCallToAction;
    private AdChoicesView mAdChoicesView;
    private ImageView mCancelView;
    private LinearLayout mNativeAdBodyView;
    private LinearLayout mNativeAdStarRating;
    /**
     * Set after registerViewForInteraction and cleared after unregisterView, so a back press
     * unregisters at most once.
     */
    private boolean isAdRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_facebook_interstitial);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        Intent intent = getIntent();
        mAdId = intent.getIntExtra("facebook", -1);
        LOG.e(mAdId);

        if (mAdId >= 0) {
            // The index is used as an AdUnit ordinal, so it must be below the number of units.
            LOG.e(AdConstants.AdUnit.values()[mAdId].name());
            mNativeAd = AdManager.getInstance().getFbAd(mAdId);
            // May be null. finish checks for that before notifying a listener.
            mAd = AdManager.mAdMap.get(mAdId);
            LOG.e(mNativeAd == null ? null : mNativeAd.getAdTitle());
            mDm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDm);
            // An ad that is missing or not loaded leaves the layout unbound, and onResume then
            // closes the screen.
            if (mNativeAd != null && mNativeAd.isAdLoaded()) {
                inflateView();
                reLayout();
                Log.e("facebook", mAdId + "*" + mNativeAd.toString());
                // Replaces whatever listener the shared NativeAd had, so only clicks made while
                // this screen is shown reach the code below.
                mNativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {
                        // Marks the record as clicked and tags it with the Facebook ad type before
                        // it is sent as an "adIns"/"click" event.
                        mAd.setState(true);
                        mAd.setAdType(AdConstants.AdType.Facebook.name());
                        AdManager.getInstance().track("adIns", "click", mAd);
                        finish();
                    }
                });
            }
        }

        // Wired whether or not an ad was bound, so the user can always close the screen.
        mCancelView = (ImageView) findViewById(R.id.nativeAdCancel);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checks the same three conditions onCreate needed for binding. Failing any one closes
        // the screen instead of leaving an empty layout.
        if (mAdId < 0 || mNativeAd == null || !mNativeAd.isAdLoaded()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every close, including when mAdId is -1, and asks the manager to refill this
        // unit.
        AdManager.getInstance().loadAd(mAdId);
        if (mAd != null && mAd.getAdListener() != null) {
            mAd.getAdListener().onAdClosed();
        }
    }

    /**
     * Looks up the ad views and fills them from mNativeAd: the icon is downloaded, the text is set
     * and the media view gets the ad. It then adds one AdChoices view to the body container.
     * Finally it registers the ad_unit root with the media, body and call-to-action views, so taps
     * on those three reach the SDK and fire onAdClicked; the icon and title are not in the list.
     * It must run after setContentView and only with a loaded ad.
     */
    public void inflateView() {
        View adUnit = findViewById(R.id.ad_unit);
        mNativeAdMediaView = (MediaView) findViewById(R.id.nativeAdMedia);
        mNativeAdIcon = (ImageView) findViewById(R.id.nativeAdIcon);
        mNativeAdTitle = (TextView) findViewById(R.id.nativeAdTitle);
        mNativeAdBody = (TextView) findViewById(R.id.nativeAdBody);
        mNativeAdCallToAction = (Button) findViewById(R.id.nativeAdCallToAction);
        mNativeAdBodyView = (LinearLayout) findViewById(R.id.nativeAdBodyView);
        mNativeAdStarRating = (LinearLayout) findViewById(R.id.nativeAdStarRating);
        // Download and display the ad icon.
        NativeAd.Image adIcon = mNativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, mNativeAdIcon);
        mNativeAd.getAdCoverImage();

        // Set the Text.
        mNativeAdMediaView.setNativeAd(mNativeAd);
        mNativeAdTitle.setText(mNativeAd.getAdTitle());
        mNativeAdBody.setText(mNativeAd.getAdBody());
        mNativeAdBody.setLineSpacing(0, 1.2f);
        mNativeAdCallToAction.setText(mNativeAd.getAdCallToAction());

        // Add the AdChoices icon
        if (mAdChoicesView == null) {
            // The null check keeps a second call from adding another AdChoices view.
            mAdChoicesView = new AdChoicesView(this, mNativeAd, true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            mNativeAdBodyView.addView(mAdChoicesView);
        }

        // Register the media, body and CTA views to listen for clicks.
        List<View> clickableViews = new LinkedList<>();
        clickableViews.add(mNativeAdMediaView);
        clickableViews.add(mNativeAdBodyView);
        clickableViews.add(mNativeAdCallToAction);
        mNativeAd.registerViewForInteraction(adUnit, clickableViews);
        isAdRegistered = true;
        Log.e("Facebook", "inflate");
    }

    /**
     * Rescales the margins and the icon size from a 1080x1920 reference layout to the real screen.
     * On a 720x1280 screen, for example, the side margins are getWidth(54) = 36 px and the top and
     * bottom margins are getHeight(108) = 72 px. The casts need the body view's parent to be a
     * FrameLayout and the other views' parents to be LinearLayouts.
     */
    public void reLayout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mNativeAdBodyView.getLayoutParams();
        lp.setMargins(getWidth(54), getHeight(108), getWidth(54), getHeight(108));
        mNativeAdBodyView.setLayoutParams(lp);
        mNativeAdIcon.setMaxHeight(getHeight(192));
        // The width cap also uses the height scale, so the icon's bound stays square: 128 x 128 px
        // on a 1280-high screen.
        mNativeAdIcon.setMaxWidth(getHeight(192));
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mNativeAdTitle.getLayoutParams();
        ll.bottomMargin = getHeight(48);
        ll.topMargin = getHeight(60);
        mNativeAdTitle.setLayoutParams(ll);
        ll = (LinearLayout.LayoutParams) mNativeAdStarRating.getLayoutParams();
        ll.setMargins(0, 0, 0, getHeight(48));
        mNativeAdStarRating.setLayoutParams(ll);
        ll = (LinearLayout.LayoutParams) mNativeAdCallToAction.getLayoutParams();
        ll.leftMargin = ll.rightMargin = getWidth(30);
        ll.topMargin = getHeight(168);
        ll.bottomMargin = getHeight(108);
        mNativeAdCallToAction.setLayoutParams(ll);
        Log.e("Facebook", "reLayout");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The SDK releases the views only when they were registered and the ad is still loaded.
        if (isAdRegistered && mNativeAd != null && mNativeAd.isAdLoaded()) {
            mNativeAd.unregisterView();
            isAdRegistered = false;
        }
        finish();
    }

    /**
     * width / 1080 is computed in float and the product is then cut down to an int. For example,
     * 30 on a 1440 px wide screen gives 40.
     */
    public int getWidth(float width) {
        return (int) (mDm.widthPixels * (width / 1080));
    }

    /**
     * Same scaling against 1920. For example, 168 on a 1920 px tall screen stays 168, and on a
     * 1280 px one it gives 112.
     */
    public int getHeight(float height) {
        return (int) (mDm.heightPixels * (height / 1920));
    }
}
