/*
 * Shows a web-based video ad inside a RelativeLayout, with a countdown close button on top.
 * loadISVideoAd builds a WebView whose page reports impression, completion, click and error
 * through the JSInteraction bridge. It loads the ad URL with the app version, advertising id and
 * package name, and schedules a timeout check. A flag, set before loading and cleared by the
 * page's impression or error, decides whether that check reports a timeout failure. When the
 * bridge's listener gets onSuccess, VideoCloseCountDownTimer counts five seconds down on the
 * button and then lets it hide the view and destroy the WebView.
 */
package com.zalrara.pluto.ad;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalrara.pluto.constants.KoalaErrorCode;
import com.zalrara.pluto.util.KoalaNotification;
import com.zendanex.adsdk.constants.ADConst;
import com.zendanex.adsdk.datacollect.ADData;
import com.zendanex.adsdk.nativeads.ADFactory;
import com.zendanex.adsdk.nativeads.NativeAdListener;
import com.zendanex.adsdk.utils.Log;
import com.zendanex.adsdk.utils.ThreadManager;
import com.zendanex.adsdk.utils.Util;

public class KoalaVideoAdView extends RelativeLayout {
	private static final String IS_VIDEO_URL = "https://api.adserver.example/api/video";
	private Context mContext;
	private Button mCloseBtn;
	private WebView mWebView;
	/**
	 * True only between starting the page load and the page's first impression or error callback.
	 */
	private boolean adLoadTimeoutFlag = false;
	
	public KoalaVideoAdView(Context context) {
		super(context);
		mContext = context;
	}
	
	public KoalaVideoAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	private boolean isAdLoadTimeout() {
		return adLoadTimeoutFlag;
	}
	
	private void setAdLoadTimeoutFlag(boolean flag) {
		this.adLoadTimeoutFlag = flag;
	}
	
	public void loadISVideoAd(ADFactory.ADRequestSetting adRequestSetting,
			final NativeAdListener.RequestVideoAdListener requestVideoAdListener) {
		try {
			mCloseBtn = new Button(mContext);
			// Transparent background with white text, so only the countdown or close label shows
			// over the video.
			mCloseBtn.getBackground().setAlpha(0);
			mCloseBtn.setTextColor(Color.parseColor("#FFFFFF"));
			LayoutParams closeBtnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
	        // 5000 ms in total with 1000 ms ticks, which gives about five one-second label updates
	        // before the button becomes a close button.
	        final VideoCloseCountDownTimer closeTimer = new VideoCloseCountDownTimer(5000, 1000, mCloseBtn, 
	        		"close", this, requestVideoAdListener);
	        // Fails the load only if neither an impression nor an error has cleared the flag by
	        // the time it runs. It is not cancelled on success; it still runs then but does
	        // nothing.
	        final Runnable checkTimeoutTask = new Runnable() {
	            @Override
				public void run() {
					if (isAdLoadTimeout()) {
						requestVideoAdListener.onFailure("video ad time out", KoalaErrorCode.KOALA_VIDEO_AD_LOAD_FAILED);
					}
				}
	        };
	        
			mWebView = new WebView(mContext);
			WebSettings settings = mWebView.getSettings();
			settings.setJavaScriptEnabled(true);
	        // Page events reach the caller through this wrapper via KoalaNotification, and its
	        // onSuccess also starts the close countdown. The page reaches the bridge under the
	        // JavaScript name videoListener.
	        mWebView.addJavascriptInterface(new JSInteraction(
	        		new NativeAdListener.RequestVideoAdListener() {
						@Override
						public void onSuccess() {
							KoalaNotification.notifyVideoAdLoaded(requestVideoAdListener);
							closeTimer.start();
						}
						
						@Override
						public void onFailure(String msg, int errorCode) {
							KoalaNotification.notifyVideoAdFailed(requestVideoAdListener, "video no fill", KoalaErrorCode.KOALA_VIDEO_AD_LOAD_FAILED);
						}
						
						@Override
						public void onComplete() {
							KoalaNotification.notifyVideoAdComplete(requestVideoAdListener);
						}
						
						@Override
						public void onClick() {
							KoalaNotification.notifyVideoAdClick(requestVideoAdListener);
						}

						@Override
						public void onClosed() {
						}
	        }), "videoListener");
	        mWebView.setWebViewClient(new WebViewClient() {
	        	@Override
	        	public boolean shouldOverrideUrlLoading(WebView view,String url) {
	        		return super.shouldOverrideUrlLoading(view, url);
	        	}
	        	
	        	@Override
	        	public void onPageFinished(WebView view, String url) {
	        		super.onPageFinished(view,url);
	        	}
	        });
			String versionName = "";
			String bundleId = "";
			// If the package lookup throws, the version and bundle id stay empty and the load goes
			// on.
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				versionName = pi.versionName;
				bundleId = pi.packageName;
			} catch (Exception e) {}
			String gaid = Util.getGaid(mContext);
			// Null becomes empty so that the query never contains the text null.
			if (gaid == null) {
				gaid = "";
			}
			// For example, version 1.2, an empty gaid and package a.b give
			// ?version_code=1.2&gaid=&bundle_id=a.b after the base URL.
			String videoUrl = IS_VIDEO_URL + "?" + "version_code=" + versionName + "&gaid=" + gaid + "&bundle_id=" + bundleId;
			// cleared again by the page's impression or error callback
			setAdLoadTimeoutFlag(true);
			mWebView.loadUrl(videoUrl);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mWebView.setLayoutParams(layoutParams);
			addView(mWebView);
			
	    	// The check fires after ADConst.PRELOAD_TIMEOUT on the shared normal handler.
	    	ThreadManager.getNormalHandler().postDelayed(
	    			checkTimeoutTask, ADConst.PRELOAD_TIMEOUT);

			// Added after the WebView, so the button is drawn above it.
			addView(mCloseBtn, closeBtnLayoutParams);
		} catch (Exception e) {
			if (Log.isLoggable()) {
				Log.e(ADData.errorStackToString(e));
			}
			KoalaNotification.notifyVideoAdFailed(requestVideoAdListener, "video no fill", KoalaErrorCode.KOALA_VIDEO_AD_LOAD_FAILED);
		}
	}
	
	@SuppressLint("NewApi")
	public void destroyVideoView() {
		if (mWebView != null) {
			mWebView.onPause();
			mWebView.destroy();
		}
	}
	
	public class JSInteraction {
		private NativeAdListener.RequestVideoAdListener requestVideoAdListener;
		
		public JSInteraction(NativeAdListener.RequestVideoAdListener requestVideoAdListener) {
			this.requestVideoAdListener = requestVideoAdListener;
		}
		
		@JavascriptInterface
		public void notifyVideoImpression() {
			if (Log.isLoggable()) {
				Log.d("video ad is impressioned");
			}
			setAdLoadTimeoutFlag(false);
			KoalaNotification.notifyVideoAdLoaded(requestVideoAdListener);
		}
		
		@JavascriptInterface
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void notifyVideoComplete() {
			if (Log.isLoggable()) {
				Log.d("video ad is completed");
			}
			KoalaNotification.notifyVideoAdComplete(requestVideoAdListener);
		}
		
		@JavascriptInterface
		public void notifyVideoClick() {
			if (Log.isLoggable()) {
				Log.d("video ad is clicked");
			}
			KoalaNotification.notifyVideoAdClick(requestVideoAdListener);
		}
		
		@JavascriptInterface
		public void notifyVideoError() {
			if (Log.isLoggable()) {
				Log.d("video ad is error");
			}
			setAdLoadTimeoutFlag(false);
			KoalaNotification.notifyVideoAdFailed(requestVideoAdListener, "video no fill", KoalaErrorCode.KOALA_VIDEO_AD_LOAD_FAILED);
		}
	}
	
	/**
	 * Turns the close button into a countdown label and then into the control that closes the
	 * view.
	 */
	public class VideoCloseCountDownTimer extends CountDownTimer {
    	private Button mCountDownBtn;
    	// view to be closed or hided when countdown completed
    	private KoalaVideoAdView mVideoAdView;
    	private String mCloseText;
    	private NativeAdListener.RequestVideoAdListener requestVideoAdListener;
    	
		public VideoCloseCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
    	public VideoCloseCountDownTimer(long millisInFuture,
				long countDownInterval, Button btn, String buttonText, 
				KoalaVideoAdView videoAdView, NativeAdListener.RequestVideoAdListener requestVideoAdListener) {
			super(millisInFuture, countDownInterval);
			this.mCountDownBtn = btn;
			this.mCloseText = buttonText;
			this.mVideoAdView = videoAdView;
			this.requestVideoAdListener = requestVideoAdListener;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mCountDownBtn.setEnabled(false);
			// Whole seconds left, truncated: 4200 ms shows 4s.
			mCountDownBtn.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			mCountDownBtn.setEnabled(true);
			mCountDownBtn.setText(mCloseText);
			// The click listener is attached only when the countdown ends, so the view cannot be
			// closed through this button any earlier.
			mCountDownBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Notifies the caller before hiding the view and destroying its WebView.
					KoalaNotification.notifyVideoAdClosed(requestVideoAdListener);
					mVideoAdView.setVisibility(View.GONE);
					mVideoAdView.destroyVideoView();
				}
			});
		}
		
	}
}
