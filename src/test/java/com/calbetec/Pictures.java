package com.calbetec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Test pictures: JPEGs written for the app to open, and views drawn into bitmaps. */
final class Pictures {
	private Pictures() {
	}

	/** Writes a single-colour JPEG, with the EXIF orientation tag when orientation is not 0. */
	static File writeJpeg(File file, int width, int height, int color, int orientation) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The public Pictures folder may not exist yet. The result of mkdirs is not checked, so a
		// failure shows up as an exception from the stream.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// 0 is ExifInterface.ORIENTATION_UNDEFINED, so no tag is written.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			// saveAttributes rewrites the JPEG file with the new tag.
			exif.saveAttributes();
		}
		return file;
	}

	/** The intent with which Home starts the Editor for a picture picked from the gallery. */
	static Intent editorIntent(File picture) {
		// A Home is set up only to serve as the intent's context. requestCode 1 matches the
		// gallery's.
		return new Intent(Robolectric.setupActivity(Home.class), Editor.class)
				.putExtra("selectedImagePath", picture.getAbsolutePath())
				.putExtra("requestCode", 1)
				.putExtra("imageUri", Uri.fromFile(picture));
	}

	/** The Editor as Home starts it for a picture picked from the gallery. */
	static Editor openInEditor(File picture) {
		return Robolectric.buildActivity(Editor.class, editorIntent(picture)).setup().get();
	}

	/**
	 * A mounted storage and a 400x800 photo in the Editor, ads and all: it fills the 470 px high
	 * screen as 235x470, with the text view over it.
	 */
	static Editor openPortraitInEditor() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.jpg");
		Editor editor = openInEditor(writeJpeg(photo, 400, 800, 0xFF336633, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	static Bitmap render(View view) {
		// The view must already be laid out: a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
