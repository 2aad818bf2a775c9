/*
 * Stand-in for the Audience Network AdChoices badge, which is not rebuilt here: a plain small
 * view.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdChoicesView extends View {
	public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
		super(context);
		// Ignores the ad; the real view shows its AdChoices icon.
		int size = (int) (16 * context.getResources().getDisplayMetrics().density);
		setLayoutParams(new ViewGroup.LayoutParams(size, size));
		setBackgroundColor(Color.rgb(0x90, 0xCA, 0xF9));
	}
}
