/*
 * Exercises Editor's panels and its ways in and out under Robolectric: menu buttons that change
 * which panel is visible, a gallery pick and a camera shot that replace the shown picture, a web
 * address given as the start path, and the back-button dialog. picture writes test JPEGs into the
 * cache folder, and shownPicture reads back the bitmap in the image view, whose size shows how a
 * new picture was scaled.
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
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The editor screen: its panels, opening another photo from it, refusing a URL, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class EditorScreenTest {

	private static File picture(String name, int width, int height) throws Exception {
		return Pictures.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), width, height, 0xFF336633, 0);
	}

	/**
	 * The cast to BitmapDrawable makes the test fail if the view holds no picture or holds another
	 * kind of drawable.
	 */
	private static Bitmap shownPicture(Editor editor) {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	@Test
	public void menuButtonsOpenPanelsAndBackReturnsToEditMenu() throws Exception {
		Editor editor = Pictures.openInEditor(picture("p.jpg", 400, 800));
		View editMenu = editor.findViewById(R.id.EditLayout);
		View textPanel = editor.findViewById(R.id.EditTextOptionsLayout);
		View openSave = editor.findViewById(R.id.OpenSaveLayout);

		// Editor shows the edit menu. Each sub-panel hides that menu while it is open, and Back
		// shows the menu again.
		editor.findViewById(R.id.Editor).performClick();
		assertEquals(View.VISIBLE, editMenu.getVisibility());
		editor.findViewById(R.id.EditorEditTextButton).performClick();
		assertEquals(View.VISIBLE, textPanel.getVisibility());
		assertEquals(View.INVISIBLE, editMenu.getVisibility());
		editor.findViewById(R.id.BackToEditorButton).performClick();
		assertEquals(View.INVISIBLE, textPanel.getVisibility());
		assertEquals(View.VISIBLE, editMenu.getVisibility());

		editor.findViewById(R.id.OpenSave).performClick();
		assertEquals(View.VISIBLE, openSave.getVisibility());
		assertEquals(View.INVISIBLE, editMenu.getVisibility());
		// A second press on OpenSave hides the panel again, so the button toggles it.
		editor.findViewById(R.id.OpenSave).performClick();
		assertEquals(View.INVISIBLE, openSave.getVisibility());
	}

	@Test
	public void galleryFromOpenSaveReplacesThePicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Editor editor = Pictures.openInEditor(picture("wide.jpg", 2000, 1000));
		editor.findViewById(R.id.OpenSave).performClick();
		editor.findViewById(R.id.EditorGalleryButton).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Request code 1 is the one openGallery uses, so the result comes back to the editor's own
		// onActivityResult.
		assertEquals(1, pick.requestCode);

		File tall = picture("tall.jpg", 400, 800);
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tall)));
		// The 400 x 800 pick keeps its 1:2 shape at 470 high, so it is 400 * 470 / 800 = 235 wide,
		// and it replaces the 2000 x 1000 picture.
		assertEquals(235, shownPicture(editor).getWidth());
		assertEquals(470, shownPicture(editor).getHeight());
	}

	@Test
	public void cameraFromOpenSaveShowsTheNewPhotoEvenIfTheEditorIsRecreatedMeanwhile() throws Exception {
		ActivityController<Editor> controller = Robolectric.buildActivity(Editor.class, Pictures.editorIntent(picture("wide.jpg", 2000, 1000))).setup();
		// hasCamera reads this feature, so the test turns it on before pressing the camera button.
		shadowOf(controller.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		controller.get().findViewById(R.id.OpenSave).performClick();
		controller.get().findViewById(R.id.EditorCameraButton).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(0, capture.requestCode);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the file the editor named in EXTRA_OUTPUT, where a camera would
		// put it.
		Pictures.writeJpeg(new File(output.getPath()), 400, 800, 0xFF3366CC, 0);

		Editor recreated = controller.recreate().get();
		// The result reaches a new instance with null data. The editor therefore has to find the
		// photo from what it kept across recreation, not from the intent or the old instance's
		// fields.
		recreated.onActivityResult(0, Activity.RESULT_OK, null);
		assertEquals(235, shownPicture(recreated).getWidth());
		assertEquals(470, shownPicture(recreated).getHeight());
	}

	@Test
	public void webAddressIsRefused() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Editor.class)
				.putExtra("selectedImagePath", "https://example.com/photo.jpg").putExtra("requestCode", 1);
		// The extras give the start path and the request code. checkIfImageIsURL matches the https
		// address, and the test expects the failure toast and an empty image view.
		Editor editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
		assertEquals(editor.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) editor.findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void backAsksAndOnlyYesLeaves() throws Exception {
		Editor editor = Pictures.openInEditor(picture("p.jpg", 400, 800));
		editor.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancel must close the dialog and leave the editor running; only OK finishes it.
		ask.findViewById(R.id.CancelButton).performClick();
		assertFalse(ask.isShowing());
		assertFalse(editor.isFinishing());

		editor.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.OkButton).performClick();
		assertTrue(editor.isFinishing());
	}
}
