/*
 * Stand-in for the Audience Network native ad, which is not rebuilt here: a title, a call to
 * action and an icon without URL, and the views registered for its clicks.
 */
package com.facebook.ads;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd {
	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private final String title;
	private final String callToAction;
	private final Image icon = new Image(null);
	private final List<View> clickableViews = new ArrayList<View>();

	public NativeAd(String title, String callToAction) {
		this.title = title;
		this.callToAction = callToAction;
	}

	public Image getAdIcon() {
		return icon;
	}

	public String getAdTitle() {
		return title;
	}

	public String getAdCallToAction() {
		return callToAction;
	}

	public void registerViewForInteraction(View view) {
		registerViewForInteraction(view, Collections.singletonList(view));
	}

	/**
	 * Only keeps the views; the real ad makes them clickable.
	 */
	public void registerViewForInteraction(View view, List<View> clickViews) {
		clickableViews.clear();
		clickableViews.addAll(clickViews);
	}
}
