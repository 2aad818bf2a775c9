/*
 * Stand-in for the WAMS ad library, which is not rebuilt here. It lets the app's own ad code run:
 * it reports that ads are ready, hands out a stand-in native ad and a plain banner view, and never
 * has an interstitial to show.
 */
package com.wamslib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

public class WAMS {
	private static WAMS instance;
	private WAMSListener listener;
	private boolean showLog;

	public static synchronized WAMS getInstance() {
		if (instance == null) {
			instance = new WAMS();
		}
		return instance;
	}

	public void setShowLog(boolean showLog) {
		this.showLog = showLog;
	}

	/** Answers at once that the service and the app start are ready. */
	public void init(Activity activity, WAMSListener listener) {
		this.listener = listener;
		log("init by " + activity.getClass().getSimpleName());
		listener.onWAMSReady(true);
		listener.onAppStartReady(true);
	}

	/**
	 * Added by the stand-in: makes the listener the receiver of the ad callbacks and reports a
	 * native ad and a banner as ready, posted on the main looper as a network answer would come.
	 */
	public void setListener(final WAMSListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (WAMS.this.listener == listener) {
					log("native ad and banner ready");
					listener.onWAMSNativeReady("native");
					listener.onWAMSBannerReady("banner");
				}
			}
		});
	}

	/** There is no interstitial to show: always false, so the caller goes on at once. */
	public boolean showInterstitial(Activity activity, String action, WAMSListener listener) {
		log("no interstitial for " + action);
		return false;
	}

	public void showInterstitialAtStart(Activity activity, WAMSListener listener) {
		log("no interstitial at start");
	}

	public void finish() {
		log("finish");
		listener = null;
	}

	public NativeAd getNativeAd(Context context, String action) {
		return new NativeAd("Stand-in ad for " + action + " placement", "Open");
	}

	public View addBanner(Activity activity, String action) {
		TextView banner = new TextView(activity);
		banner.setText("Ad: " + action);
		banner.setContentDescription("ad");
		banner.setBackgroundColor(Color.rgb(0xFF, 0xF5, 0x9D));
		banner.setTextColor(Color.BLACK);
		return banner;
	}

	private void log(String message) {
		if (showLog) {
			Log.d("WAMS", message);
		}
	}
}
