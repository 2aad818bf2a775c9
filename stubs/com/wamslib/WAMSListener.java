/*
 * Stand-in for the listener interface of the WAMS ad library, which is not rebuilt here: the
 * callbacks through which WAMS answers the app.
 */
package com.wamslib;

public interface WAMSListener {
	void onWAMSReady(boolean okay);

	void onAppStartReady(boolean okay);

	void onInterstitialClose(String action);

	void onWAMSNativeReady(String action);

	void onWAMSBannerReady(String action);
}
