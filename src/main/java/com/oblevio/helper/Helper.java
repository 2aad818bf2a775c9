package com.oblevio.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for photos, saving a view as a picture, installed apps, and the geometry of two-finger
 * gestures.
 */
public class Helper {

	/** A new, uniquely named, empty .jpg file in the public Pictures folder, for the camera to fill. */
	public static File createImageFile() {
		File folder = createFileForSaving();
		try {
			return newJpeg(folder);
		} catch (IOException e) {
			// The failure becomes unchecked, so callers never get a null file.
			throw new IllegalStateException("Can not create a photo file in " + folder, e);
		}
	}

	/** The folder under which pictures are saved: the public Pictures folder. */
	public static File createFileForSaving() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * Draws the view into a bitmap of its size, writes it as a new JPEG in the folder (made if
	 * missing) and tells the media scanner about it.
	 * 
	 * @return the saved file's path, or null when it could not be written
	 */
	public static String SavePic(String folder, View view, Context c) {
		// The view must be laid out: a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try {
			File file = newJpeg(new File(folder));
			OutputStream out = new FileOutputStream(file);
			try {
				// Quality 95 on the 0 to 100 scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} finally {
				// The stream is closed even if compress throws.
				out.close();
			}
			// The scan broadcast lets galleries list the new file without waiting for a full scan.
			c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e("Helper", "Can not save the picture in " + folder, e);
			return null;
		}
	}

	public static boolean facebookInstalledOrNot(Context c) {
		try {
			c.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Distance between the first two pointers. */
	public static float spacing(MotionEvent event) {
		// Indices 0 and 1 are read, so the event must hold two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Sets point to the middle of the first two pointers. */
	public static void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** Angle in degrees of the line between the first two pointers. */
	public static float rotation(MotionEvent event) {
		// atan2 gives -180..180, so two readings can differ by about 360 across the seam.
		double deltaX = event.getX(0) - event.getX(1);
		double deltaY = event.getY(0) - event.getY(1);
		return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
	}

	/** A new, uniquely named, empty .jpg file in the folder, which is made if missing. */
	private static File newJpeg(File folder) throws IOException {
		// The result of mkdirs is not checked; if the folder can't be made, createTempFile throws
		// IOException.
		folder.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// createTempFile makes the empty file and adds a unique part, so two saves in the same
		// second still get different names.
		return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", folder);
	}
}
