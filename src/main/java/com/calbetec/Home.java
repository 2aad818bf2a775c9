/*
 * Home screen that lets the user pick a photo from the gallery or take one with the camera, then
 * opens Editor with the image path, request code and URI. A camera capture writes to a file
 * created before launch, and its path is kept in _SelectedImagePath (and in the saved state) so
 * the result handler can have it scanned into the media store. Launching the editor sets
 * startingEditor, onPause turns that into editorUsed, and the next onResume shows a native ad in
 * nativeAdHolder. WAMS drives the ads: interstitials at start and on exit, and native ads through
 * onWAMSNativeReady or ShowNative. Back opens an exit dialog whose confirm button closes the app
 * either at once or after the exit interstitial closes.
 */
package com.calbetec;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblevio.helper.Helper;
import com.wamslib.WAMS;

import java.io.File;

@SuppressLint("ResourceAsColor")
public class Home extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Gallery pick URI, passed to Editor as imageUri on both paths, so a camera launch sends
	 * whatever was picked last, or null if nothing was picked yet.
	 */
	private Uri _ChosenImageUri;
	/**
	 * Absolute path of the image handed to Editor: the camera target file, set before capture, or
	 * the path resolved from a gallery URI.
	 */
	private String _SelectedImagePath;
	private ImageView _Gallery, _MoreApps, _Camera;
	Dialog dialog;
	/**
	 * editorUsed and startingEditor work as a pair: startingEditor is set right after the editor
	 * is launched, onPause moves it into editorUsed, and onResume consumes editorUsed to show a
	 * native ad once per return from the editor.
	 */
	boolean editorUsed = false;
	boolean startingEditor = false;
	RelativeLayout nativeAdHolder;
	ImageLoader imageLoader;
	NativeAd nativeAd = null;
	boolean appStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WAMS.getInstance().init(this, this);
		WAMS.getInstance().setShowLog(true);
		// If the system brought an existing Home to the front instead of creating one, this new
		// instance closes itself and skips the layout and loader setup.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			// Stored in the inherited context field, which onClick passes to openGallery.
			context = getApplicationContext();
			setContentView(R.layout.home);
			initImageLoader();
			initLayouts();
		}
	}

	/**
	 * Sets up the global image loader used here to fetch native ad icons: disc cache, images
	 * stretched to the view, RGB_565 bitmaps at two bytes per pixel instead of four, and a
	 * weak-reference memory cache. It must run before any native ad view is built.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	private void initLayouts() {
		nativeAdHolder = (RelativeLayout) findViewById(R.id.native_ad_holder);
		_Gallery = (ImageView) findViewById(R.id.Gallery);
		_Gallery.setOnClickListener(this);
		// Each button gets both listeners: onTouch recolours it while pressed and returns false so
		// the click still reaches onClick.
		_Gallery.setOnTouchListener(this);
		_Camera = (ImageView) findViewById(R.id.Camera);
		_Camera.setOnClickListener(this);
		_Camera.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, but only the gallery branch checks that storage is mounted; its
		// dialog appends the raw state string to the message.
		String externalState = Environment.getExternalStorageState();
		switch (v.getId()) {
		case R.id.Gallery:
			if (externalState.equals(Environment.MEDIA_MOUNTED)) {
				openGallery(context);
			} else {
				new AlertDialog.Builder(this).setMessage(getString(R.string.external_storage_message) + externalState).setCancelable(true).create()
						.show();
			}
			break;
		case R.id.Camera:
			if (hasCamera(this)) {
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// The target file is created and its path stored before the camera starts, because
				// onActivityResult for request 0 rebuilds the File from this path rather than from
				// the result data.
				File f = Helper.createImageFile();
				_SelectedImagePath = f.getAbsolutePath();
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
				startActivityForResult(cameraIntent, 0);
			} else {
				Toast.makeText(this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and the screen stays as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.messageSaved), Toast.LENGTH_LONG).show();
				// Asks the media scanner to index the new photo so it shows up in the media store
				// and gallery apps.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File f = new File(_SelectedImagePath);
				Uri contentUri = Uri.fromFile(f);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
				// The ad is hidden while the editor runs; onResume shows a fresh one when the user
				// comes back.
				nativeAdHolder.setVisibility(View.GONE);
				Intent i = new Intent(this, Editor.class);
				i.putExtra("selectedImagePath", _SelectedImagePath);
				i.putExtra("imageUri", _ChosenImageUri);
				i.putExtra("requestCode", requestCode);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				startingEditor = true;
				break;
			}
			// Request code 1 carries the picked image URI in data; the path is resolved from it,
			// and a path that checkIfImageIsURL flags is refused with a toast instead of being
			// sent to the editor.
			case 1:
				_ChosenImageUri = data.getData();
				try {
					_SelectedImagePath = getPath(_ChosenImageUri);
					if (!checkIfImageIsURL(_SelectedImagePath)) {
						nativeAdHolder.setVisibility(View.GONE);
						Intent i = new Intent(this, Editor.class);
						i.putExtra("selectedImagePath", _SelectedImagePath);
						i.putExtra("requestCode", requestCode);
						i.putExtra("imageUri", _ChosenImageUri);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						startingEditor = true;
					} else {
						Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the capture path in case Home is recreated while the camera is in front.
		outState.putString("selectedImagePath", _SelectedImagePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the capture path so a result for request 0 still finds the file after the
		// activity was recreated.
		_SelectedImagePath = savedInstanceState.getString("selectedImagePath");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressed state is shown by switching to the dark orange background on down and back to
		// the light one on up.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == R.id.Gallery) {
				_Gallery.setBackgroundColor(getResources().getColor(R.color.orange_dark));
			}
			if (v.getId() == R.id.Camera) {
				_Camera.setBackgroundColor(getResources().getColor(R.color.orange_dark));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (v.getId() == R.id.Gallery) {
				_Gallery.setBackgroundColor(getResources().getColor(R.color.orange_lite));
			}
			if (v.getId() == R.id.Camera) {
				_Camera.setBackgroundColor(getResources().getColor(R.color.orange_lite));
			}
			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so click handling still runs.
		return false;
	}

	@Override
	public void onBackPressed() {
		// A new dialog is built on each back press and kept in the field so onStop can cancel it
		// when the activity finishes.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exit);
		ImageView no, yes;
		no = (ImageView) dialog.findViewById(R.id.CancelButton);
		yes = (ImageView) dialog.findViewById(R.id.OkButton);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// When showInterstitial returns false the app closes at once; otherwise closing
				// waits for onInterstitialClose with the Exit action.
				if (!WAMS.getInstance().showInterstitial(Home.this, getString(R.string.Exit), Home.this)) {
					WAMS.getInstance().finish();
					finish();
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		appStart = false;
		// An open exit dialog is cancelled and dropped only when the activity is finishing, not on
		// an ordinary stop.
		if (isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pause that follows an editor launch marks the editor as used; the flag is cleared so a
		// later, unrelated pause does not mark it again.
		if (startingEditor) {
			editorUsed = true;
			startingEditor = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows a native ad only when returning from the editor, and clears the flag so other
		// resumes do not reload it.
		if (editorUsed) {
			Log.v("RESUME", "Koriscen");
			ShowNative();
			editorUsed = false;
		} else {
			Log.v("RESUME", "Nekoriscen");
		}
	}

	@Override
	public void onWAMSReady(boolean okay) {
	}

	@Override
	public void onInterstitialClose(String action) {
		// Only the exit interstitial closes the app; other actions leave Home running.
		if (action.equalsIgnoreCase(getString(R.string.Exit))) {
			WAMS.getInstance().finish();
			finish();
		}
	}

	@Override
	public void onAppStartReady(boolean okay) {
		// When WAMS reports the start ad ready, the start interstitial is shown over Home.
		if (okay) {
			WAMS.getInstance().showInterstitialAtStart(this, this);
		}
	}

	@Override
	public void onWAMSNativeReady(String action) {
		// Reuses an ad already held and asks WAMS for one only when none is cached.
		if (nativeAd == null) {
			nativeAd = WAMS.getInstance().getNativeAd(this, getString(R.string.Native));
		}
		if (nativeAd != null) {
			Log.v("NATIVE_TEST", "object received");
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, filled from the ad, then swapped in as the holder's only
			// child.
			RelativeLayout nativeContainer = (RelativeLayout) inflater.inflate(R.layout.native_ad_view_home, null);
			ImageView nativeIcon = (ImageView) nativeContainer.findViewById(R.id.native_ad_icon);
			// Icon loading failures are logged and the rest of the ad still shows.
			try {
				imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), nativeIcon);
			} catch (Exception e) {
				Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
			}
			TextView nativeText = (TextView) nativeContainer.findViewById(R.id.native_ad_text);
			nativeText.setText(nativeAd.getAdTitle());
			Button nativeButton = (Button) nativeContainer.findViewById(R.id.native_ad_button);
			nativeButton.setText(nativeAd.getAdCallToAction());
			RelativeLayout nativeAdClick = (RelativeLayout) nativeContainer.findViewById(R.id.native_ad_click_button);
			// Only the click area container is registered with the ad for interaction.
			nativeAd.registerViewForInteraction(nativeAdClick);
			View nativeChoiseView = new AdChoicesView(this, nativeAd, true);
			RelativeLayout chView = (RelativeLayout) nativeContainer.findViewById(R.id.native_ad_choise_view);
			if (nativeChoiseView != null) {
				chView.removeAllViews();
				chView.addView(nativeChoiseView);
			}
			// Clearing first keeps a single ad view in the holder across repeated calls.
			nativeAdHolder.removeAllViews();
			nativeAdHolder.setVisibility(View.VISIBLE);
			nativeAdHolder.addView(nativeContainer);
		} else {
			Log.v("NATIVE_TEST", "object NOT received");
		}
	}

	/**
	 * Builds the same ad view as onWAMSNativeReady, but always asks WAMS for a new ad instead of
	 * reusing the held one; onResume calls it after a return from the editor.
	 */
	public void ShowNative() {
			nativeAd = WAMS.getInstance().getNativeAd(this, getString(R.string.Native));
	if (nativeAd != null) {
		Log.v("NATIVE_TEST", "object received");
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout nativeContainer = (RelativeLayout) inflater.inflate(R.layout.native_ad_view_home, null);
		ImageView nativeIcon = (ImageView) nativeContainer.findViewById(R.id.native_ad_icon);
		try {
			imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), nativeIcon);
		} catch (Exception e) {
			Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
		}
		TextView nativeText = (TextView) nativeContainer.findViewById(R.id.native_ad_text);
		nativeText.setText(nativeAd.getAdTitle());
		Button nativeButton = (Button) nativeContainer.findViewById(R.id.native_ad_button);
		nativeButton.setText(nativeAd.getAdCallToAction());
		RelativeLayout nativeAdClick = (RelativeLayout) nativeContainer.findViewById(R.id.native_ad_click_button);
		nativeAd.registerViewForInteraction(nativeAdClick);
		View nativeChoiseView = new AdChoicesView(this, nativeAd, true);
		RelativeLayout chView = (RelativeLayout) nativeContainer.findViewById(R.id.native_ad_choise_view);
		if (nativeChoiseView != null) {
			chView.removeAllViews();
			chView.addView(nativeChoiseView);
		}
		nativeAdHolder.removeAllViews();
		nativeAdHolder.setVisibility(View.VISIBLE);
		nativeAdHolder.addView(nativeContainer);
	} else {
		Log.v("NATIVE_TEST", "object NOT received");
	}
	}
}
