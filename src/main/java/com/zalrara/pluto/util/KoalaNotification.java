/*
 * Each notify method returns early on a null listener, otherwise wraps its one callback in a
 * Runnable and hands it to onMain, so a caller on any thread reaches the app's listener on the
 * main thread. Banner, native, preload and video events all take this same path; the arguments are
 * captured as final references when the call is made.
 */
package com.zalrara.pluto.util;

import android.os.Handler;
import android.os.Looper;

import com.zendanex.adsdk.nativeads.KoalaBannerAdView;
import com.zendanex.adsdk.nativeads.NativeAd;
import com.zendanex.adsdk.nativeads.NativeAdListener;

/**
 * Calls the app's listeners on the main thread (at once when already there); a null listener is
 * skipped.
 */
public class KoalaNotification {

	/**
	 * On the main thread the callback runs before the notify method returns; from any other thread
	 * it runs later, in posting order with other main-thread messages.
	 */
	private static void onMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			// Each post builds a new Handler on the main looper.
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	public static void notifyBannerAdLoaded(final NativeAdListener.RequestBannerAdListener listener,
			final KoalaBannerAdView bannerAdView) {
		// The check happens before posting, so nothing is queued for a missing listener.
		if (listener == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(bannerAdView);
			}
		});
	}

	/**
	 * The message and code go to onFailure unchanged.
	 */
	public static void notifyBannerAdFailed(final NativeAdListener.RequestBannerAdListener listener,
			final String msg, final int code) {
		if (listener == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(msg, code);
			}
		});
	}

	public static void notifyAdLoaded(final NativeAdListener.RequestAdListener listener, final NativeAd nativeAd) {
		if (listener == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(nativeAd);
			}
		});
	}

	public static void notifyAdLoadFailed(final NativeAdListener.RequestAdListener listener,
			final String msg, final int code) {
		if (listener == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(msg, code);
			}
		});
	}

	/**
	 * oid is passed straight through to onAdClosed.
	 */
	public static void notifyAdClosed(final NativeAdListener.PreloadAdListener listener, final String oid) {
		if (listener == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onAdClosed(oid);
			}
		});
	}

	public static void notifyAdPreloaded(final NativeAdListener.PreloadAdListener listener, final String msg) {
		if (listener == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onAdPreloaded(msg);
			}
		});
	}

	/**
	 * Video callbacks carry no data; only the event kind tells them apart.
	 */
	public static void notifyVideoAdLoaded(final NativeAdListener.RequestVideoAdListener listener) {
		if (listener == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess();
			}
		});
	}

	public static void notifyVideoAdFailed(final NativeAdListener.RequestVideoAdListener listener,
			final String msg, final int code) {
		if (listener == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(msg, code);
			}
		});
	}

	public static void notifyVideoAdComplete(final NativeAdListener.RequestVideoAdListener listener) {
		if (listener == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onComplete();
			}
		});
	}

	public static void notifyVideoAdClick(final NativeAdListener.RequestVideoAdListener listener) {
		if (listener == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onClick();
			}
		});
	}

	public static void notifyVideoAdClosed(final NativeAdListener.RequestVideoAdListener listener) {
		if (listener == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				listener.onClosed();
			}
		});
	}
}
