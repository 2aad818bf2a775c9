/*
 * Checks the picture-reading helpers of BaseActivity on a Home instance: the sample-size ratio
 * against 272 by 470, the power-of-two test, the EXIF rotation, the URL check, and turning a
 * picked Uri into a file path.
 */
package com.calbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;

/** The rules that opening a photo rests on. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private BaseActivity activity;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(Home.class);
	}

	private int sampleSize(int width, int height) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.outWidth = width;
		bounds.outHeight = height;
		// Worked against 272 by 470: 2000 x 1000 gives min(7, 2) = 2, 816 x 1500 gives min(3, 3) =
		// 3, 2000 x 400 gives min(7, 0) raised to 1, and 100 x 100 gives 0 raised to 1.
		return activity.calculateInSampleSize(bounds, 272, 470);
	}

	@Test
	public void sampleSizeIsTheSmallerWholeRatioAndAtLeastOne() {
		assertEquals(2, sampleSize(2000, 1000));
		assertEquals(3, sampleSize(816, 1500));
		assertEquals(1, sampleSize(2000, 400));
		assertEquals(1, sampleSize(100, 100));
	}

	@Test
	public void powersOfTwo() {
		for (int n : new int[] { 1, 2, 4, 64 }) {
			assertTrue(String.valueOf(n), activity.isPowerOfTwo(n));
		}
		// 0 and -4 fail the n > 0 check. For 6 and 12, n & (n - 1) leaves 4 and 8, which are not
		// zero.
		for (int n : new int[] { 0, 3, 6, 12, -4 }) {
			assertFalse(String.valueOf(n), activity.isPowerOfTwo(n));
		}
	}

	@Test
	public void rotationAngleFollowsExifOrientation() throws Exception {
		// The last pair writes an orientation of 0, which takes the switch's default branch and
		// gives 0, the same as ORIENTATION_NORMAL.
		int[][] cases = { { ExifInterface.ORIENTATION_ROTATE_90, 90 }, { ExifInterface.ORIENTATION_ROTATE_180, 180 },
				{ ExifInterface.ORIENTATION_ROTATE_270, 270 }, { ExifInterface.ORIENTATION_NORMAL, 0 }, { 0, 0 } };
		for (int[] c : cases) {
			File photo = Pictures.writeJpeg(new File(activity.getCacheDir(), "o" + c[0] + ".jpg"), 8, 8, 0xFF000000, c[0]);
			assertEquals(c[1], activity.checkRotationAngle(photo.getAbsolutePath()));
		}
		// A file that does not exist makes the EXIF read throw; the catch logs it and returns 0.
		assertEquals(0, activity.checkRotationAngle(new File(activity.getCacheDir(), "missing.jpg").getPath()));
	}

	@Test
	public void onlyWebAddressesCountAsUrls() {
		assertTrue(activity.checkIfImageIsURL("http://example.com/a.jpg"));
		assertTrue(activity.checkIfImageIsURL("HTTPS://example.com/a.jpg"));
		assertFalse(activity.checkIfImageIsURL("/storage/emulated/0/Pictures/a.jpg"));
		assertFalse(activity.checkIfImageIsURL(null));
	}

	@Test
	public void pathComesFromFileUriOrMediaStoreDataColumn() {
		assertEquals("/sdcard/Pictures/a.jpg", activity.getPath(Uri.parse("file:///sdcard/Pictures/a.jpg")));

		// A gallery app's content Uri, answered with its DATA column.
		Uri picked = Uri.parse("content://gallery.example/images/7");
		// The cursor registered for this Uri answers getPath's query. moveToFirst is true, column
		// 0 is given only when DATA is asked for, and close does nothing, so the finally block can
		// call it.
		shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				assertEquals(MediaStore.Images.Media.DATA, column);
				return 0;
			}

			@Override
			public String getString(int column) {
				return "/sdcard/DCIM/Camera/b.jpg";
			}

			@Override
			public void close() {
			}
		});
		assertEquals("/sdcard/DCIM/Camera/b.jpg", activity.getPath(picked));
		// No cursor is registered for this Uri, so getPath must end in one of its null branches.
		assertNull(activity.getPath(Uri.parse("content://media/external/images/media/999")));
	}
}
