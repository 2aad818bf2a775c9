/*
 * Opens Home under Robolectric with mounted external storage and checks its tiles, its exit dialog
 * and the two ways into the Editor: the gallery pick and the camera photo. The tests answer Home's
 * started-for-result intents through the activity shadow. They then build the Editor from the
 * intent Home starts next and read the size of the bitmap it shows. Test JPEGs come from Pictures,
 * with size and EXIF orientation chosen so the scaled sizes can be worked out by hand.
 */
package com.calbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4 from the home screen: the tiles, leaving the app, the gallery and the camera. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Home home;

	@Before
	public void openHome() {
		// Set before Home is created so the gallery and camera paths see mounted storage. The
		// storage test switches it to removed after setup, and that still takes effect at the
		// click.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home = Robolectric.setupActivity(Home.class);
	}

	@Test
	public void tilesAreDarkWhilePressed() {
		ImageView gallery = (ImageView) home.findViewById(R.id.Gallery);
		int dark = home.getResources().getColor(R.color.orange_dark);
		int lite = home.getResources().getColor(R.color.orange_lite);
		// The background must be a ColorDrawable for these casts to work. A press turns it dark
		// orange and the release turns it back to light orange.
		gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		assertEquals(dark, ((ColorDrawable) gallery.getBackground()).getColor());
		gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertEquals(lite, ((ColorDrawable) gallery.getBackground()).getColor());
	}

	@Test
	public void backAsksAndOnlyYesCloses() {
		home.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancel must close the dialog and leave Home running. The second back press opens a fresh
		// dialog, and its OK finishes Home.
		ask.findViewById(R.id.CancelButton).performClick();
		assertFalse(ask.isShowing());
		assertFalse(home.isFinishing());

		home.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.OkButton).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void pickedPhotoOpensScaledInEditor() throws Exception {
		File photo = Pictures.writeJpeg(new File(home.getCacheDir(), "wide.jpg"), 2000, 1000, 0xFF3366CC, 0);
		home.findViewById(R.id.Gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The camera test expects request code 0, so the two results come back under different
		// codes.
		assertEquals(1, pick.requestCode);

		// The picked file goes back as the result's data URI, as a gallery app returns it.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent toEditor = shadowOf(home).getNextStartedActivity();
		assertEquals(Editor.class.getName(), toEditor.getComponent().getClassName());
		Editor editor = Robolectric.buildActivity(Editor.class, toEditor).setup().get();

		// 2000x1000 on a 320x470 screen: decoded at half size, then fitted to 85% of the width.
		Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image)).getDrawable()).getBitmap();
		// The width is 0.85 x 320 = 272, and the height keeps the 2:1 shape: 272 / 2 = 136.
		assertEquals(272, shown.getWidth());
		assertEquals(136, shown.getHeight());
	}

	@Test
	public void cameraPhotoIsScannedAndOpensUprightInEditor() throws Exception {
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		home.findViewById(R.id.Camera).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(0, capture.requestCode);
		// Home chooses the output file itself and passes it as EXTRA_OUTPUT. The test then plays
		// the camera app by writing a 400x200 JPEG, tagged as turned 90 degrees, to that path.
		File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(photo.getName().endsWith(".jpg"));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
		Pictures.writeJpeg(photo, 400, 200, 0xFF3366CC, ExifInterface.ORIENTATION_ROTATE_90);

		// The data is null, as camera apps commonly return when given EXTRA_OUTPUT, so Home must
		// find the photo from the path it chose.
		shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals(home.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
		// The media scan for exactly that file is the first broadcast the app sends.
		Intent scan = shadowOf(home.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(photo), scan.getData());

		Editor editor = Robolectric.buildActivity(Editor.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Turned upright to 200x400, then fitted to the full screen height.
		Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image)).getDrawable()).getBitmap();
		// The width is 470 x 200 / 400 = 235.
		assertEquals(235, shown.getWidth());
		assertEquals(470, shown.getHeight());
	}

	@Test
	public void cameraPhotoStillOpensWhenHomeIsRecreatedMeanwhile() throws Exception {
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		// A separate Home from the one opened in openHome, so that it can be recreated. The camera
		// feature set above lives in the package manager both activities share.
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		controller.get().findViewById(R.id.Camera).performClick();
		Uri output = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		Home recreated = controller.recreate().get();
		// Calls onActivityResult directly on the new instance, with no data. The capture path must
		// outlive the instance that chose it, or the Editor would get no file to open.
		recreated.onActivityResult(0, Activity.RESULT_OK, null);
		assertEquals(output.getPath(), shadowOf(recreated).getNextStartedActivity().getStringExtra("selectedImagePath"));
	}

	@Test
	public void noCameraOnlyTellsSo() {
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
		home.findViewById(R.id.Camera).performClick();
		assertEquals(home.getString(R.string.noCamera), ShadowToast.getTextOfLatestToast());
		// Only the toast appears; no camera intent is started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void storageNotMountedShowsMessageInsteadOfGallery() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		home.findViewById(R.id.Gallery).performClick();
		// The message is the string resource followed directly by the raw storage state value.
		assertEquals(home.getString(R.string.external_storage_message) + Environment.MEDIA_REMOVED,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at (10,10) in the tile's own coordinates, with down time and
		// event time both now.
		return MotionEvent.obtain(now, now, action, 10, 10, 0);
	}
}
