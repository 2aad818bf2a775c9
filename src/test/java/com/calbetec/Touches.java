package com.calbetec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

/** Touch events with one or more fingers, and where a drawing has paint. */
final class Touches {
	private Touches() {
	}

	/** An event whose fingers stand at the x, y pairs given, finger i with pointer id i. */
	static MotionEvent event(int action, float... xy) {
		// An odd trailing value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The second finger (index 1) going down or up. */
	static int second(int pointerAction) {
		// ACTION_POINTER_DOWN is 5 and the shift is 8, so 5 | 256 = 261.
		return pointerAction | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/** Sends the event through the activity's window, as the screen does. */
	static void send(Activity activity, MotionEvent event) {
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
	}

	/** The bounds of the pixels that have any paint. */
	static Rect painted(Bitmap bitmap) {
		// Starts inverted, so a bitmap with no paint returns left > right.
		Rect bounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Only the alpha byte counts: any non-zero alpha is paint.
				if (bitmap.getPixel(x, y) >>> 24 != 0) {
					// right and bottom are exclusive, hence the + 1.
					bounds.set(Math.min(bounds.left, x), Math.min(bounds.top, y), Math.max(bounds.right, x + 1), Math.max(bounds.bottom, y + 1));
				}
			}
		}
		return bounds;
	}
}
