/*
 * Drives Home and then Editor under Robolectric, and checks the native ads, the banner and the ads
 * mixed into the font strip once the ad callbacks have run on the main looper. adTitleIn reads
 * each ad holder. Home is left through a gallery pick that starts Editor, and Home is brought back
 * at the end to show that its ad returns.
 */
package com.calbetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 15: the ads that the ad service's stand-in reports, shown where the app puts them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Asserts that the holder is visible and has exactly one child before reading that child's
	 * native_ad_text, so an empty, hidden or doubled holder fails before any title is compared.
	 */
	private static String adTitleIn(Activity activity, int holder) {
		ViewGroup shown = (ViewGroup) activity.findViewById(holder);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals(1, shown.getChildCount());
		return ((TextView) shown.getChildAt(0).findViewById(R.id.native_ad_text)).getText().toString();
	}

	@Test
	public void homeAndEditorShowTheNativeAdsAndTheBanner() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<Home> homeController = Robolectric.buildActivity(Home.class).setup();
		Home home = homeController.get();
		// Idling the main looper runs work posted during setup, so ad views added after onCreate
		// are in place before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Stand-in ad for Native placement", adTitleIn(home, R.id.native_ad_holder));

		File photo = Pictures.writeJpeg(new File(home.getCacheDir(), "p.jpg"), 400, 800, 0xFF336633, 0);
		home.findViewById(R.id.Gallery).performClick();
		// Answers Home's pending pick with a file Uri, as the gallery would. After this, Home
		// hides its native ad and has started Editor.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.GONE, home.findViewById(R.id.native_ad_holder).getVisibility());
		homeController.pause().stop();

		Editor editor = Robolectric.buildActivity(Editor.class, shadowOf(home).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The editor shows the same title cut to its first 20 characters, followed by three dots.
		assertEquals("Stand-in ad for Nati...", adTitleIn(editor, R.id.native_ad_holder));
		assertEquals("Stand-in ad for Nati...", adTitleIn(editor, R.id.native_ad_holder_fill));
		ViewGroup banner = (ViewGroup) editor.findViewById(R.id.bannerR);
		assertEquals("Ad: " + editor.getString(R.string.Banner), ((TextView) banner.getChildAt(0)).getText().toString());

		// The strip: 50 font icons with ids 1 to 50, and an ad after every three.
		ViewGroup strip = (ViewGroup) editor.findViewById(R.id.traka);
		int icons = 0, ads = 0;
		for (int i = 0; i < strip.getChildCount(); i++) {
			View place = strip.getChildAt(i);
			// A place counts as an ad when it holds native_ad_text. Otherwise it counts as an icon
			// only when its first child's id is the next one expected, so the ids must run from 1
			// to 50 in order.
			if (place.findViewById(R.id.native_ad_text) != null) {
				ads++;
			} else if (((ViewGroup) place).getChildAt(0).getId() == icons + 1) {
				icons++;
				assertEquals(ImageView.class, ((ViewGroup) place).getChildAt(0).getClass());
			}
		}
		assertEquals(50, icons);
		// 50 icons with an ad after each third one gives 50 / 3 = 16 ads, after icons 3, 6 and so
		// on up to 48.
		assertEquals(16, ads);

		// Back on Home after the editor, its native ad shows again.
		homeController.restart().resume();
		assertEquals("Stand-in ad for Native placement", adTitleIn(home, R.id.native_ad_holder));
	}
}
