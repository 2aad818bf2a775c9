package com.calbetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.wamslib.WAMS;
import com.wamslib.WAMSListener;

/**
 * What Home and Editor share: the ad callbacks, opening the gallery, reading a picked picture and
 * sharing to apps that may not be installed.
 */
public class BaseActivity extends Activity implements WAMSListener {
	/**
	 * Both package names serve the install checks, and the Instagram one also aims the share
	 * intent.
	 */
	private static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

	/** Context that the screens hand on; Home sets it to the application context. */
	Context context;
	/** The view that shows the picture being edited. */
	ImageView _View;
	/** Request code of the share chooser that Editor starts, read back in its onResume. */
	int requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each screen receives the ad callbacks from the moment it is created.
		WAMS.getInstance().setListener(this);
	}

	/**
	 * FEATURE_CAMERA_ANY is true for a front or a back camera, not only a back one.
	 */
	public boolean hasCamera(Context c) {
		return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * Starts an image pick with request code 1 from this activity, so the result comes back here,
	 * whatever context is passed.
	 */
	public void openGallery(Context c) {
		Intent pick = new Intent(Intent.ACTION_PICK);
		pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 1 marks a gallery pick; the tests expect it, and the camera uses 0.
		startActivityForResult(pick, 1);
	}

	/** The file path of a picked image: the media store's DATA column, or a file Uri's own path. */
	public String getPath(Uri uri) {
		// A file Uri has no provider to query, so its own path is the answer.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		// No cursor means no path, so callers must handle null.
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result also gives null, and the cursor is closed on every path.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/** True for a web address, which can not be read as a local picture. */
	public boolean checkIfImageIsURL(String path) {
		// The match ignores case, covers only http and https, and counts null as no URL.
		return path != null && path.matches("(?i)^https?://.*");
	}

	/** The EXIF orientation of the picture file as 0, 90, 180 or 270 degrees. */
	public int checkRotationAngle(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			Log.w("BaseActivity", "No EXIF orientation for " + path + ": " + e);
			return 0;
		}
	}

	/**
	 * The whole-number ratio by which the bounds decoded into options exceed the requested size:
	 * the smaller of the width and height ratios, at least 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Integer division floors: 2000×1000 against 272×470 gives 7 and 2, so 2. A zero requested
		// side throws ArithmeticException.
		int widthRatio = options.outWidth / reqWidth;
		int heightRatio = options.outHeight / reqHeight;
		return Math.max(1, Math.min(widthRatio, heightRatio));
	}

	public boolean isPowerOfTwo(int n) {
		// n & (n - 1) clears the lowest set bit, so zero means a single bit. n > 0 keeps out 0 and
		// negatives, Integer.MIN_VALUE included.
		return n > 0 && (n & (n - 1)) == 0;
	}

	public boolean IsTwitterInstalled() {
		return isInstalled(TWITTER_PACKAGE);
	}

	/** Whether Instagram is installed. */
	public boolean appInstalledOrNot() {
		return isInstalled(INSTAGRAM_PACKAGE);
	}

	/** Sends the picture to Instagram. */
	public void shareInstagram(Uri uri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		// With the package set, startActivity throws ActivityNotFoundException when Instagram is
		// absent, so check appInstalledOrNot first.
		share.setPackage(INSTAGRAM_PACKAGE);
		startActivity(share);
	}

	/** Tells the user that Twitter (1) or Instagram (2) is not installed. */
	public void Info(int app) {
		// Any value but 1 shows the Instagram message.
		int message = app == 1 ? R.string.install_twitter : R.string.install_instagram;
		Toast.makeText(this, getString(message), Toast.LENGTH_LONG).show();
	}

	private boolean isInstalled(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The ad callbacks are empty here, so a screen overrides only those it acts on.
	 */
	@Override
	public void onWAMSReady(boolean okay) {
	}

	@Override
	public void onAppStartReady(boolean okay) {
	}

	@Override
	public void onInterstitialClose(String action) {
	}

	@Override
	public void onWAMSNativeReady(String action) {
	}

	@Override
	public void onWAMSBannerReady(String action) {
	}
}
