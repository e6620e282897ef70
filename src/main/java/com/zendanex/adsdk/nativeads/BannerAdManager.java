/*
 * Builds a fixed-size banner in code and fills it from one native ad. loadBannerAd stops early
 * with a failure notice when there is no network. Otherwise it rebuilds the banner views, tags the
 * request with ad source "XM" and loads an ad through NativeAdManager. On success it reports an
 * impression, then on the ThreadManager back handler it loads the icon, trims the texts, fills the
 * views, wires a click that opens the ad and hands the banner to the caller's listener. A load
 * failure is forwarded with the banner load-failed code.
 */
package com.zendanex.adsdk.nativeads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrara.pluto.constants.KoalaErrorCode;
import com.zalrara.pluto.controller.KoalaADAgent;
import com.zalrara.pluto.util.KoalaNotification;
import com.zendanex.adsdk.utils.Log;
import com.zendanex.adsdk.utils.ThreadManager;
import com.zendanex.adsdk.utils.Util;

public class BannerAdManager {
	private Context mContext;
	/**
	 * These views are created anew by every initBannerWidget call, so a success callback fills
	 * whichever set the most recent loadBannerAd built.
	 */
	private KoalaBannerAdView mBannerAdView;
	private ImageView mIconImgView;
	private TextView mDescTxtView;
	private TextView mCtaTxtView;

	public BannerAdManager(Context context) {
		mContext = context;
	}

	/**
	 * 封装的横幅广告请求
	 * @param adRequestSetting
	 * @param requestBannerAdListener
	 */
	public void loadBannerAd(final ADFactory.ADRequestSetting adRequestSetting, final NativeAdListener.RequestBannerAdListener requestBannerAdListener) {
		if (!Util.isNetworkAvailable(mContext)) {
			// 没有网络
			KoalaNotification.notifyBannerAdFailed(requestBannerAdListener, "banner load failed > no network", KoalaErrorCode.KOALA_REQUEST_NETWORK_NOT_AVAILABLE);
			return;
		}

		//init widget
		initBannerWidget();

		adRequestSetting.setAdSource("XM");

		final NativeAdManager nativeAdManager = new NativeAdManager(mContext);
		nativeAdManager.loadAd(adRequestSetting, new NativeAdListener.RequestAdListener() {
			@Override
			public void onSuccess(final NativeAd nativeAd) {
				final String cta = "INSTALL";

				// report the banner impression
				nativeAdManager.impression(nativeAd);

				ThreadManager.getBackHandler().post(new Runnable() {
					@Override
					public void run() {
						Bitmap iconBitmap = Util.loadBitmap(nativeAd.getIcon());
						String title = nativeAd.getTitle();
						// Example: a 25-character title keeps its first 20 characters, and a
						// 40-character description keeps its first 30.
						if (title.length() > 20) {
							title = title.substring(0, 20);
						}
						String desc = nativeAd.getDescription();
						if (desc.length() > 30) {
							desc = desc.substring(0, 30);
						}

						if (Log.isLoggable()) {
							Log.d("koala banner ad load succeed");
							Log.d("banner ad cta > " + cta);
						}

						// Html.fromHtml renders the title in bold and the description in italics
						// on the next line, followed by a fixed more-detail hint.
						String adDescHtml = "<html><head></head><body><strong>" + title +
								"</strong><br/><em>" + desc + "<br/>[more detail...]</em></body></html>";

						mIconImgView.setImageBitmap(iconBitmap);
						mDescTxtView.setText(Html.fromHtml(adDescHtml));
						mCtaTxtView.setText(cta);

						mBannerAdView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								KoalaADAgent.openAd(nativeAd, null);
							}
						});

						KoalaNotification.notifyBannerAdLoaded(requestBannerAdListener, mBannerAdView);
					}
				});
			}

			@Override
			public void onFailure(String msg, int errorCode) {
				KoalaNotification.notifyBannerAdFailed(requestBannerAdListener, msg, KoalaErrorCode.KOALA_BANNER_AD_LOAD_FAILED);
			}
		});
	}

	/**
	 * 用代码构建横幅广告布局
	 */
	private void initBannerWidget() {
		Resources resources = mContext.getApplicationContext().getResources();
		float scale = resources.getDisplayMetrics().density;

		mBannerAdView = new KoalaBannerAdView(mContext);
		mIconImgView = new ImageView(mContext);
		mDescTxtView = new TextView(mContext);
		mCtaTxtView = new TextView(mContext);

		mBannerAdView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		mBannerAdView.setGravity(Gravity.CENTER);
		// Sizes are dp multiplied by density, so at density 2.0 the banner is 660 by 100 pixels.
		// The child widths 50 + 190 + 90 add up to the banner's 330.
		LinearLayout.LayoutParams layoutParamsForAdView = new LinearLayout.LayoutParams((int) (330 * scale), (int) (50 * scale));
		layoutParamsForAdView.gravity = Gravity.CENTER;

		mIconImgView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		mIconImgView.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams layoutParamsForIconImg = new LinearLayout.LayoutParams((int) (50 * scale), (int) (50 * scale));

		mDescTxtView.setTextColor(Color.parseColor("#5C5C5C"));
		mDescTxtView.setTextSize(12.0f);
		mDescTxtView.setMaxLines(3);
		// The height fills the parent, so the text uses the full 50 dp banner height for up to
		// three lines.
		LinearLayout.LayoutParams layoutParamsForDescText = new LinearLayout.LayoutParams((int) (190 * scale), LinearLayout.LayoutParams.FILL_PARENT);

		mCtaTxtView.setBackgroundColor(Color.parseColor("#29C6EC"));
		mCtaTxtView.setTextColor(Color.parseColor("#FFFFFF"));
		mCtaTxtView.setGravity(Gravity.CENTER);
		mCtaTxtView.setTextSize(16.0f);
		mCtaTxtView.getPaint().setFakeBoldText(true);
		LinearLayout.LayoutParams layoutParamsForCtaText = new LinearLayout.LayoutParams((int) (90 * scale), (int) (50 * scale));

		// LinearLayout defaults to horizontal, so the icon, text and call-to-action sit left to
		// right in this order.
		mBannerAdView.addView(mIconImgView, layoutParamsForIconImg);
		mBannerAdView.addView(mDescTxtView, layoutParamsForDescText);
		mBannerAdView.addView(mCtaTxtView, layoutParamsForCtaText);
		mBannerAdView.setLayoutParams(layoutParamsForAdView);
	}
}
