/*
 * Opens a 400x800 portrait photo in the Editor before each test. It then saves the photo through
 * the save button and shares it through the share dialog, checking the files that land in the
 * app's album under the public Pictures folder. Share targets are registered with the package
 * manager as ACTION_SEND activities. The tests read the intents the Editor starts to see where the
 * picture went.
 */
package com.calbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 13: saving the photo with its text, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
	private Editor editor;
	private File album;

	@Before
	public void openPortraitPhoto() throws Exception {
		editor = Pictures.openPortraitInEditor();
		// The album is a folder named by the albumName string; the missing-apps test relies on it
		// not existing until something is saved.
		album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), editor.getString(R.string.albumName));
	}

	@Test
	public void savedJpegHoldsThePictureAndItsText() throws Exception {
		editor.findViewById(R.id.OpenSave).performClick();
		// Both clicks, in this order, lead to the save and its toast.
		editor.findViewById(R.id.EditorSave).performClick();
		assertEquals("Image saved!", ShadowToast.getTextOfLatestToast());
		File[] saved = album.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));

		Bitmap jpeg;
		try (FileInputStream in = new FileInputStream(saved[0])) {
			jpeg = BitmapFactory.decodeStream(in);
		}
		// The saved JPEG is the full 320x470 screen, not the 235x470 picture alone.
		assertEquals(320, jpeg.getWidth());
		assertEquals(470, jpeg.getHeight());
		// The point (160,300) lies inside the picture. The checks allow 8 either way around 0x33
		// and 0x66 for JPEG loss.
		int picture = jpeg.getPixel(160, 300);
		assertEquals(0x33, Color.red(picture), 8);
		assertEquals(0x66, Color.green(picture), 8);
		int whiteTextPixels = 0;
		// Columns 42 to 276 are 235 wide, the picture's width within the 320 px image. In its top
		// 30 rows, near-white pixels count as the text drawn over it.
		for (int y = 0; y < 30; y++) {
			for (int x = 42; x < 277; x++) {
				int p = jpeg.getPixel(x, y);
				whiteTextPixels += Color.red(p) > 220 && Color.green(p) > 220 && Color.blue(p) > 220 ? 1 : 0;
			}
		}
		// The count is the failure message, so a failed check shows how many were found.
		assertTrue(String.valueOf(whiteTextPixels), whiteTextPixels > 50);
	}

	private static void install(String packageName) {
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
		packages.addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		packages.addIntentFilterForActivity(share, filter);
	}

	private void shareTo(int app) {
		editor.findViewById(R.id.Share).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(app).performClick();
	}

	private void assertSavedPictureIn(Intent send) {
		File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(album, sent.getParentFile());
		// Sharing saves the picture first: the streamed file must sit in the album and be
		// non-empty.
		assertTrue(sent.length() > 0);
	}

	@Test
	public void installedAppsGetTheSavedPicture() {
		install("com.facebook.katana");
		install("com.twitter.android");
		install("com.instagram.android");

		shareTo(R.id.facebook);
		ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// Facebook goes through a chooser under request code 3, whose EXTRA_INTENT is pinned to
		// the app's package; Twitter uses a chooser as well.
		assertEquals(3, chooser.requestCode);
		Intent toFacebook = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.facebook.katana", toFacebook.getPackage());
		assertSavedPictureIn(toFacebook);

		shareTo(R.id.twitter);
		Intent toTwitter = shadowOf(editor).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", toTwitter.getPackage());
		assertSavedPictureIn(toTwitter);

		shareTo(R.id.instagram);
		// Instagram gets the send intent itself, with no chooser.
		Intent toInstagram = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, toInstagram.getAction());
		assertEquals("com.instagram.android", toInstagram.getPackage());
		assertEquals("image/*", toInstagram.getType());
		assertSavedPictureIn(toInstagram);
	}

	@Test
	public void missingAppsAskToBeInstalled() {
		shareTo(R.id.twitter);
		assertEquals(editor.getString(R.string.install_twitter), ShadowToast.getTextOfLatestToast());
		shareTo(R.id.instagram);
		assertEquals(editor.getString(R.string.install_instagram), ShadowToast.getTextOfLatestToast());
		shareTo(R.id.facebook);
		// Null means none of the three taps started an activity. A null listing means the album
		// folder was never made, so nothing was saved.
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertNull(album.listFiles());
	}
}
