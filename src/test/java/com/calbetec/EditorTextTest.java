/*
 * Drives the text laid over a portrait photo in Editor through touches, dialogs, buttons and seek
 * bars, and checks the results in what the text view draws. Each test starts from a freshly opened
 * editor, takes the first child of WatermarkLayout as the text, and renders it with drawnText
 * after each change. Touches builds and sends the events, while count and the painted bounds turn
 * a bitmap into numbers to compare.
 */
package com.calbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.oblevio.customComponents.PictureImageView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 to 11: the text over a photo, moved, edited and styled through the editor's controls. */
@RunWith(RobolectricTestRunner.class)
public class EditorTextTest {
	private Editor editor;
	private PictureImageView text;

	@Before
	public void openPortraitPhoto() throws Exception {
		editor = Pictures.openPortraitInEditor();
		// The text view is found by position, so it must stay the first child of WatermarkLayout.
		text = (PictureImageView) ((ViewGroup) editor.findViewById(R.id.WatermarkLayout)).getChildAt(0);
	}

	private Bitmap drawnText() {
		return Pictures.render(text);
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
	}

	private AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper after the positive button runs work the dialog posted, so the
		// change is drawn before the test renders.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(float x, float y, float dx, float dy) {
		Touches.send(editor, Touches.event(MotionEvent.ACTION_DOWN, x, y));
		Touches.send(editor, Touches.event(MotionEvent.ACTION_MOVE, x + dx, y + dy));
		// Down, one move and up, all sent through the editor, make a one-step drag of dx, dy.
		Touches.send(editor, Touches.event(MotionEvent.ACTION_UP, x + dx, y + dy));
	}

	@Test
	public void dragMovesTheTextAndAfterSwapThePicture() {
		Rect before = Touches.painted(drawnText());
		drag(150, 200, 20, 10);
		Rect moved = Touches.painted(drawnText());
		// The painted box must shift by exactly the drag: 20 right and 10 down.
		assertEquals(before.left + 20, moved.left);
		assertEquals(before.top + 10, moved.top);

		ImageView swap = (ImageView) editor.findViewById(R.id.swapImageTextButton);
		swap.performClick();
		// After the swap the button shows text_swap and gestures move the picture. Its matrix
		// translation becomes the drag, 30 and -15, while the text's painted box stays where the
		// first drag left it.
		assertEquals(R.drawable.text_swap, shadowOf(swap.getBackground()).getCreatedFromResId());
		ImageView picture = (ImageView) editor.findViewById(R.id.image);
		drag(150, 200, 30, -15);
		float[] values = new float[9];
		picture.getImageMatrix().getValues(values);
		assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(-15f, values[Matrix.MTRANS_Y], 0.01f);
		assertEquals(moved, Touches.painted(drawnText()));

		// Two fingers 100 px apart spread to 150 px: the picture grows by half.
		Touches.send(editor, Touches.event(MotionEvent.ACTION_DOWN, 100, 200));
		Touches.send(editor, Touches.event(Touches.second(MotionEvent.ACTION_POINTER_DOWN), 100, 200, 200, 200));
		Touches.send(editor, Touches.event(MotionEvent.ACTION_MOVE, 75, 200, 225, 200));
		picture.getImageMatrix().getValues(values);
		assertEquals(1.5f, values[Matrix.MSCALE_X], 0.01f);

		// A second swap brings back picture_swap, so the button toggles between the two targets.
		swap.performClick();
		assertEquals(R.drawable.picture_swap, shadowOf(swap.getBackground()).getCreatedFromResId());
	}

	@Test
	public void twoFingerTurnRotatesTheTextAboutItsMiddle() {
		// The first draw places the text; it is then dragged down, clear of the view's top.
		drawnText();
		drag(150, 200, 0, 100);
		Rect before = Touches.painted(drawnText());
		// The text is wider than it is tall before the turn, so a quarter turn must flip that.
		assertTrue(before.width() > before.height());
		Touches.send(editor, Touches.event(MotionEvent.ACTION_DOWN, 100, 200));
		Touches.send(editor, Touches.event(Touches.second(MotionEvent.ACTION_POINTER_DOWN), 100, 200, 200, 200));
		// The second finger starts 100 px right of the first and circles it in 15-degree steps,
		// each its own move event. At 90 degrees it ends at (100, 300), straight below the first.
		for (int degrees = 15; degrees <= 90; degrees += 15) {
			double a = Math.toRadians(degrees);
			Touches.send(editor, Touches.event(MotionEvent.ACTION_MOVE, 100, 200, 100 + 100 * (float) Math.cos(a), 200 + 100 * (float) Math.sin(a)));
		}
		Rect turned = Touches.painted(drawnText());
		assertTrue(turned + " from " + before, turned.height() > turned.width());
		// The centre may drift by at most 3 px, which shows the turn is about the text's middle
		// and not about a corner.
		assertEquals(before.centerX(), turned.centerX(), 3);
		assertEquals(before.centerY(), turned.centerY(), 3);
	}

	@Test
	public void textIsEditedOverSeveralLinesOrSetToTheDate() {
		click(R.id.EditTextOptionButton);
		AlertDialog edit = latestDialog();
		((EditText) shadowOf(edit).getView()).setText("First\nthe second line");
		ok(edit);
		// maxLine gives the longer line: the second line has 15 characters against 5 in the first.
		assertEquals("the second line", text.maxLine());

		click(R.id.EditTextOptionDateButton);
		// The date button replaces the text with digits in the form yyyy/MM/dd HH:mm.
		assertTrue(text.maxLine(), text.maxLine().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
	}

	@Test
	public void tappedFontIconSetsTheFontButScrollingDoesNot() {
		click(R.id.Editor);
		click(R.id.EditorTextFontButton);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.EditFontPickerLayout).getVisibility());
		View icon = editor.findViewById(R.id.traka).findViewById(2);
		Bitmap before = drawnText();

		// Icon id 2 is the second font. A down at (5, 5) and an up at (25, 15) make a 20 by 10
		// move, which is treated as a scroll and leaves the drawn text unchanged.
		icon.dispatchTouchEvent(Touches.event(MotionEvent.ACTION_DOWN, 5, 5));
		icon.dispatchTouchEvent(Touches.event(MotionEvent.ACTION_MOVE, 25, 15));
		icon.dispatchTouchEvent(Touches.event(MotionEvent.ACTION_UP, 25, 15));
		assertTrue(before.sameAs(drawnText()));

		icon.dispatchTouchEvent(Touches.event(MotionEvent.ACTION_DOWN, 5, 5));
		// A down and up at the same point is a tap, which changes the font and so changes the
		// drawn bitmap.
		icon.dispatchTouchEvent(Touches.event(MotionEvent.ACTION_UP, 5, 5));
		assertFalse(before.sameAs(drawnText()));
	}

	private static int count(Bitmap bitmap, int color) {
		// Counts pixels exactly equal to the colour, so antialiased edges that blend it are not
		// counted.
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				n += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void outlineIsDrawnInItsColourAndItsWidthStepsRound() {
		// With no outline set, no pixel is pure opaque black.
		assertEquals(0, count(drawnText(), 0xFF000000));
		click(R.id.EditOutlineOptionsBlackButton);
		Bitmap width2 = drawnText();
		assertTrue(count(width2, 0xFF000000) > 0);

		// Each press applies the next width: 2, 3, 4, then 1, then 2 again.
		click(R.id.EditOutlineOptionsButton);
		assertTrue(width2.sameAs(drawnText()));
		click(R.id.EditOutlineOptionsButton);
		Bitmap width3 = drawnText();
		assertTrue(count(width3, 0xFF000000) > count(width2, 0xFF000000));
		click(R.id.EditOutlineOptionsButton);
		click(R.id.EditOutlineOptionsButton);
		// After widths 4 and then 1, width 1 leaves fewer black pixels than width 2.
		assertTrue(count(drawnText(), 0xFF000000) < count(width2, 0xFF000000));
		click(R.id.EditOutlineOptionsButton);
		assertTrue(width2.sameAs(drawnText()));

		click(R.id.EditOutlineOptionsNoneButton);
		assertEquals(0, count(drawnText(), 0xFF000000));
	}

	private SeekBar bar(AlertDialog picker, int id) {
		return (SeekBar) picker.findViewById(id);
	}

	@Test
	public void fillTakesWhiteBlackOrAPickedColour() {
		click(R.id.EditFillOptionsWBlackButton);
		assertTrue(count(drawnText(), 0xFF000000) > 0);
		// The black fill must leave no pure white pixel; the white button then brings white pixels
		// in.
		assertEquals(0, count(drawnText(), 0xFFFFFFFF));
		click(R.id.EditFillOptionsWhiteButton);
		assertTrue(count(drawnText(), 0xFFFFFFFF) > 0);

		click(R.id.EditFillColorPickerButton);
		AlertDialog picker = latestDialog();
		bar(picker, R.id.colorPickerSeekBarR).setProgress(255);
		bar(picker, R.id.colorPickerSeekBarG).setProgress(0);
		bar(picker, R.id.colorPickerSeekBarB).setProgress(0);
		// Bars at 255, 0 and 0 give opaque red, 0xFFFF0000, once OK is pressed.
		ok(picker);
		assertTrue(count(drawnText(), 0xFFFF0000) > 0);

		// The colour grid sets the bars to the colour of the cell picked.
		click(R.id.EditFillColorPickerButton);
		picker = latestDialog();
		picker.findViewById(R.id.colorPickerViewer).performClick();
		GridView grid = (GridView) latestDialog().findViewById(R.id.colorSelectGridView);
		// Clicking the viewer opens the grid as a new dialog. Cell 38, given as both position and
		// id, sets the first picker's bars to 0, 0 and 255, and OK there applies blue.
		grid.performItemClick(null, 38, 38);
		assertEquals(0, bar(picker, R.id.colorPickerSeekBarR).getProgress());
		assertEquals(0, bar(picker, R.id.colorPickerSeekBarG).getProgress());
		assertEquals(255, bar(picker, R.id.colorPickerSeekBarB).getProgress());
		ok(picker);
		assertTrue(count(drawnText(), 0xFF0000FF) > 0);
	}

	@Test
	public void eachColourBarReplacesOnlyItsOwnByte() {
		click(R.id.EditFillColorPickerButton);
		AlertDialog picker = latestDialog();
		View viewer = picker.findViewById(R.id.colorPickerViewer);
		// The picker opens on 0xFFE65100, and each bar swaps only its own byte. G = 0x80 gives
		// 0xFFE68000, B = 0x33 gives 0xFFE68033, R = 0 gives 0xFF008033, and alpha stays 0xFF
		// throughout.
		assertEquals(0xFFE65100, ((ColorDrawable) viewer.getBackground()).getColor());
		bar(picker, R.id.colorPickerSeekBarG).setProgress(0x80);
		assertEquals(0xFFE68000, ((ColorDrawable) viewer.getBackground()).getColor());
		bar(picker, R.id.colorPickerSeekBarB).setProgress(0x33);
		assertEquals(0xFFE68033, ((ColorDrawable) viewer.getBackground()).getColor());
		bar(picker, R.id.colorPickerSeekBarR).setProgress(0);
		assertEquals(0xFF008033, ((ColorDrawable) viewer.getBackground()).getColor());
	}

	@Test
	public void opacityBarSetsTheTextsAlpha() {
		((SeekBar) editor.findViewById(R.id.opacity_bar)).setProgress(100);
		Bitmap faded = drawnText();
		int maxAlpha = 0;
		for (int y = 0; y < faded.getHeight(); y++) {
			for (int x = 0; x < faded.getWidth(); x++) {
				maxAlpha = Math.max(maxAlpha, faded.getPixel(x, y) >>> 24);
			}
		}
		// At opacity 100, every pixel's alpha (the top byte) must be at most 100, while some text
		// is still drawn.
		assertTrue(String.valueOf(maxAlpha), maxAlpha > 0 && maxAlpha <= 100);
	}

	@Test
	public void shadowBarsCastAShadowBelowRight() {
		Rect plain = Touches.painted(drawnText());
		((SeekBar) editor.findViewById(R.id.set_r_bar)).setProgress(2);
		((SeekBar) editor.findViewById(R.id.set_x_bar)).setProgress(12);
		((SeekBar) editor.findViewById(R.id.set_y_bar)).setProgress(12);
		Rect shadowed = Touches.painted(drawnText());
		// With the x and y bars at 12 and the r bar at 2, the left edge may move by 2 at most,
		// while the right and bottom edges must grow by at least 10.
		assertEquals(plain.left, shadowed.left, 2);
		assertTrue(shadowed + " from " + plain, shadowed.right >= plain.right + 10);
		assertTrue(shadowed + " from " + plain, shadowed.bottom >= plain.bottom + 10);
	}
}
