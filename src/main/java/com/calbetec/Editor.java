/*
 * Runs a photo editing screen. It loads a picture from the camera or the gallery, scales it
 * against a box of 85 percent of the screen width by the full screen height, and lays an editable
 * text watermark (a PictureImageView) over it. Clicks go to onClick, which opens and closes
 * animated option panels and passes font, outline, fill, opacity, shadow and text changes to the
 * watermark view. Touches go to onTouch, which pans, zooms and rotates the picture through one
 * shared Matrix or picks a font from the icon strip. The finished container can be saved to an
 * album or shared through a chosen app, and WAMS callbacks fill banner and native ad slots once
 * both the layouts and the ad are ready.
 */
package com.calbetec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblevio.customComponents.PictureImageView;
import com.oblevio.helper.Helper;
import com.wamslib.WAMS;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The lint suppression covers the SimpleDateFormat built without an explicit locale in
 * setTextToCurrentDate.
 */
@SuppressLint("SimpleDateFormat")
public class Editor extends BaseActivity implements OnClickListener,
		OnTouchListener, OnSeekBarChangeListener {
	
	/**
	 * File path of the current picture. It is set from the launching intent, by turnOnCamera
	 * before a capture, or from a gallery result, and it is read for EXIF orientation and for the
	 * media scan.
	 */
	private String 		_SelectedImagePath;
	/**
	 * The watermark overlay. initCustomDrawView replaces it whenever a new picture changes _Width
	 * and _Height, so any reference to an older instance points at a view no longer in the layout.
	 */
	private PictureImageView _WatermarkView;
	/** Notifies that we didn't touch anything */
	static final int 	NONE 		= 0;
	/** Drag and drop mode */
	static final int 	DRAG 		= 1;
	/** Zoom and rotate mode */
	static final int 	ZOOM 		= 2;
	/** Mode used for fonts */
	static final int 	FRAME		= 3;
	/** Mode used for scroll */
	static final int	 	SCROLL		= 4;
	static final int 	CLICKED_TEXT	= 5;
	static final int 	CLICKED_IMAGE	= 6;
	
	/** Used with image view to set the mode to picture mode */
	private int 		_State; 
	/**
	 * _CurrentText is the last text applied to the watermark; it seeds the edit dialog and is
	 * replaced by dialog input or by the date stamp.
	 */
	String 				_CurrentText, _StatusText;
	int clicked;
	/** Scaling parameters for image Case 1 for square image, Case 2 for image 
	 * that have width > 0.85*scrwidth and height = screight, Case 3 for width <=
	 * 0.85*scrwidth and height = scrheight, Case 4 for height > scrheight and 
	 * width = 0.85*screen width, Case 5 for height <= screen height and width = 
	 * 0.85*screen width
	 */
	int 				_Case;
	/**
	 * Display size in pixels, read once in initLayouts; every fitting rule measures against 0.85 ×
	 * _Scrwidth by _Scrheight.
	 */
	private int 		_Scrheight,_Scrwidth;
	/**
	 * Size of the scaled bitmap last shown in _View. It is passed to the PictureImageView
	 * constructor, so it must be set before initCustomDrawView runs; with no picture loaded both
	 * stay 0.
	 */
	int 				_Height, _Width;
	
	/** Typeface chosen for text view */
	private Typeface  _ChosenFont;
	
	/** Integer in range from 0 to 3 used for typefaces:
	 * <ul><li>0 - normal </li>
	 * <li>1 - italic</li> 
	 * <li>2 - bold</li></ul> 
	 */
	private int 		_ChosenFontTypefaceStyle = 0;
	
	/**
	 * The view handed to Helper.SavePic when saving and when building files to share.
	 */
	private RelativeLayout _ImageTextContainer;
	/** Uri for choosen image */
	Uri 				 			 _ChosenImageUri;
	/**
	 * Outline and fill colors as packed ARGB ints; the color picker edits one or the other
	 * depending on _FillOn.
	 */
	private int 		_OutlineColor, _Color;
	
	/**
	 * matrix is applied to _View after every touch event; savedMatrix holds its value at the start
	 * of a drag or pinch, so each move is computed from the gesture start instead of being added
	 * onto the previous move.
	 */
	Matrix matrix 		= new Matrix();
	Matrix savedMatrix 	= new Matrix();
	
	Matrix matrixTextView 		= new Matrix();
	Matrix savedMatrixTextView = new Matrix();
	/**
	 * Never modified, so it stays the identity; it clears matrix before the rotation for a newly
	 * loaded image is built.
	 */
	Matrix resetMatrix = new Matrix();
	
	/**
	 * d is the rotation reading taken when the second finger goes down, and during a pinch the
	 * picture turns by newRot − d on top of savedMatrix. lastEvent stays null until the first
	 * pinch starts; only whether it is null is read.
	 */
	float d 	 = 0f;
	float [] lastEvent = null;
	float newRot = 0f;
	
	/** mode 	- scroll, drag or zoom mode for picture
	 * modeScroll - scroll mode */
	int mode 	= NONE, modeScroll = NONE;
	/**
	 * Position of the first finger at ACTION_DOWN, truncated to whole pixels; drag offsets and the
	 * font-strip scroll test are measured from it.
	 */
	Point start 	= new Point();
	/**
	 * Pivot for pinch scaling, filled by Helper.midPoint when the second finger goes down.
	 */
	PointF mid 		= new PointF();
	/**
	 * Value of Helper.spacing at pinch start; it is the divisor for the zoom scale in ACTION_MOVE.
	 */
	float oldDist 	= 1f;
	private float _OldX 	= 0;
	private float _OldY 	= 0;
	private float _OldAngle = 0;
	private float _OldScale = 1;
	float tx = _OldX, ty = _OldY, r = _OldAngle, scale = _OldScale;
	/**
	 * Shared animation objects: _Ulaz is started when a panel appears, _Izlaz when a panel hides,
	 * _SelectionSubmenu on the main edit menu when a sub-panel replaces it, and _BackToAnim when
	 * returning to that menu.
	 */
	private Animation _SelectionSubmenu, _BackToAnim, _Ulaz, _Izlaz;
	/** Parent layout for all TextViews with watermark text */
	private LinearLayout _WatermarkLayout;
	/**Context on application - it is used at a lot of places */
	Context _Context; 
	
	/** Button for "Instagram" interface - which is connected to "Open/Save" menu */
	private Button 		_Instagram;
	/** Button for "Editor" interface, which shows "Edit menu" */
	private Button 		_Editor;
	/** Button for Share Menu */
	private Button 		_Share;
	/**
	 * _OpenSave and _Instagram both look up R.id.OpenSave, so they refer to the same button.
	 */
	private Button 		_OpenSave;
	private ImageView _SwapButton;
	/** Layout that shows when Open/Save menu is chosen */
	private LinearLayout _OpenSaveLayout; 
	/** "Edit" menu, layout that shows with basic options for 
	 * image/watermarks editing */
	private LinearLayout _EditorMenuLayout;
	/** "Right" menu when "Edit" button is chosen */
	private LinearLayout _EditorTextOptionsLayout;
	private ImageView _EditTextEditTextImageView, _EditTextDateImageView;
	private Button _EditTextBackToEditorFromTextButton;
	
	private ImageView _EditorSaveButton, _EditorCameraButton, _EditorGalleryButton;
	private Button _EditorBackFromOpenSave;
	
	private ImageView _EditorEditTextButton, _EditorTextFontButton;
	
	/** "Right" menu when "Outline" button is chosen */
	private LinearLayout _EditorOutlineOptionsLayout;
	private ImageView _EditTextOutlineImageView, _EditTextOutlineNoneImageView, 
		_EditTextOutlineWhiteImageView,_EditTextOutlineBlackImageView, _EditTextOutlineColorImageView;
	private Button _EditTextBackToEditorFromOutlineButton;
	
	/** "Right" menu when "Fill" button is chosen */
	private LinearLayout _EditorFillOptionsLayout;
	private ImageView _EditTextFillNoneImageView, _EditTextFillWhiteImageView, 
		_EditTextFillBlackImageView, _EditTextFillColorImageView;
	private Button _EditTextBackToEditorFromFillButton;
	
	/** "Right" menu when "Opacity" button is chosen */
	private LinearLayout _OpacityBarLayout;
	/** "Right" menu when "Shadow" button is chosen */
	private LinearLayout _EditorShadowOptionsLayout;
	
	/** Layout for selecting fonts for watermarks */
	private LinearLayout _FontChooserLayout;
	/** Strip holding font icons and native ads */
	private LinearLayout _Traka;
	private Button _EditTextBackToFontsFromPickerButton;
	
	/** Shadow properties */
	private int _ShadowX, _ShadowY, _ShadowRadius;
	
	private Button _EditTextBackToEditorFromOpacityButton, _EditTextBackToEditorFromShadowButton;
	private ImageView _EditorOutlineButton, _EditorFillButton, _EditorOpacityButton, _EditorShadowButton;
	
	/** Color picker */
	int[] COLOR_TABLE = {
			0xffffffff, 0xffc0c0c0, 0xff808080, 0xff000000, 0xffffc0c0,
			0xffff6060, 0xffff0000, 0xff800000, 0xffffe0c0, 0xffffb060,
			0xffff8000, 0xff804000, 0xffffffc0, 0xffffff60, 0xffffff00,
			0xff808000, 0xffe0ffc0, 0xffb0ff60, 0xff80ff00, 0xff408000,
			0xffc0ffc0, 0xff60ff60, 0xff00ff00, 0xff008000, 0xffc0ffe0,
			0xff60ffb0, 0xff00ff80, 0xff008040, 0xffc0ffff, 0xff60ffff,
			0xff00ffff, 0xff008080, 0xffc0e0ff, 0xff60b0ff, 0xff0080ff,
			0xff004480, 0xffc0c0ff, 0xff6060ff, 0xff0000ff, 0xff000080,
			0xffe0c0ff, 0xffb060ff, 0xff8000ff, 0xff400080, 0xffffc0ff,
			0xffff60ff, 0xffff00ff, 0xff800080, 0xffffc0e0, 0xffff60b0,
			0xffff0080, 0xff800040,
	};
	
	private boolean _Font_on;
	/**
	 * Starts at 1; setOutlineOption steps it so that successive presses send widths 2, 3, 4, 1, 2
	 * and so on to the watermark.
	 */
	private int _OutlineWidth	= 1;
	private int _OpacityValue;
	/**
	 * true when the color picker edits the fill color, false when it edits the outline color; the
	 * button that opens the picker sets it first.
	 */
	private boolean _FillOn;
	
	/**
	 * Shadow offset X, offset Y and radius bars; each writes one of _ShadowX, _ShadowY and
	 * _ShadowRadius in onProgressChanged.
	 */
	private SeekBar _SetXBar, _SetYBar, _SetRBar;
	private LinearLayout _ShadowSeekbarHolder;
	
	private SeekBar _OpacityBar;
	
	Activity _Activity;
	/**
	 * Back-confirmation dialog, held in a field so its button handlers can dismiss it.
	 */
	Dialog dialog;
	
	/**
	 * The inflated color picker layout from the latest colorDialog call; the grid dialog's item
	 * handler reaches that picker's swatch and sliders through it.
	 */
	View _DialogView;
	
	// Native Part
	ImageLoader imageLoader;
	/**
	 * A single native ad, fetched lazily by whichever of ShowNative, ShowNativeFill or
	 * ShowNativeFont runs first and reused by all three slots.
	 */
	NativeAd nativeAd;
	RelativeLayout nativeAdHolder, nativeAdHolderFill, bannerR;
	/**
	 * Click areas from every native ad card built so far; RegisterForNative passes the first as
	 * the ad's view and the whole list as its clickable views.
	 */
	List<View> nativeAdListeners;
	/**
	 * Set only when the user confirms leaving; onInterstitialClose then finishes the activity once
	 * the Save interstitial closes.
	 */
	boolean shouldExitAfterInterstitial = false;
	
	/**
	 * nativeReady is set by onWAMSNativeReady and menusReady by initLayouts; whichever runs second
	 * shows the ad slots. populated keeps PopulateFonts from building the font strip more than
	 * once.
	 */
	boolean nativeReady = false;
	boolean menusReady = false;
	boolean populated = false;
	/**
	 * Method called when activity is created. If request code is 1 that means
	 * that some picture was selected from the gallery; if request code is 0
	 * the picture was taken with the camera
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shouldExitAfterInterstitial=false;
		// The listener list must exist before initLayouts, which can call ShowNative and add click
		// views to it.
		InitializeList();
		// initLayouts reads colors and animations through _Context, so it is set first.
		_Context   = getApplicationContext();
		_Activity  = this;
		
		setContentView(R.layout.editor);
		
		initImageLoader();
		
		initLayouts();
		
		Intent intent = getIntent();
		
		// A missing extra defaults to 1, the gallery path; 0 means a camera capture whose file
		// path is already in the intent; any other value loads no picture.
		int requestCode = intent.getIntExtra("requestCode", 1);
		if(requestCode==1)
		{
			_SelectedImagePath = intent.getStringExtra("selectedImagePath");
			Uri uri = intent.getParcelableExtra("imageUri");
			
			// When checkIfImageIsURL reports the path as a URL, only the failure toast appears and
			// no picture is loaded.
			if(!checkIfImageIsURL(_SelectedImagePath))
				readImageFromGalleryOrCamera(uri);
			else
				Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
			
		}
		else
		{
			if(requestCode==0)
			{
				_SelectedImagePath = intent.getStringExtra("selectedImagePath");
				displayPhoto();
			}
		}
		// Runs after the picture is loaded so the watermark is created with the picture's scaled
		// size.
		initCustomDrawView();
	}

	/**
	 * Configures the shared ImageLoader that loads native ad icons, with disc caching, exact
	 * stretching, 16-bit RGB_565 bitmaps and a weakly referenced memory cache.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheOnDisc()
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.RGB_565).build();
		
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
        .defaultDisplayImageOptions(defaultOptions)
        .memoryCache(new WeakMemoryCache()); 
		
		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Creates a new watermark view sized to the current picture, gives it the chosen font and
	 * style, and adds it to _WatermarkLayout; callers that replace a picture remove the old view
	 * first.
	 */
	public void initCustomDrawView()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Both matrices are cleared so a gesture from the previous picture does not carry over.
		savedMatrix.reset();
		matrix.reset();
		 _WatermarkView = new PictureImageView(this, _Width, _Height, displaymetrics);
		 _WatermarkView.setFont(_ChosenFont, _ChosenFontTypefaceStyle);
		 _WatermarkLayout.addView(_WatermarkView);
	}
	
	/**
	 * Returns the uniform scale for the rotated bitmap. Cases 1 and 4 fit the height to the
	 * screen, case 2 fits the width, 3 and 5 keep the size, and any other value, including the
	 * initial 0, fits inside the 0.85 × width by height box. Example default case, screen
	 * 1080×1920, bitmap 1200×1600: min(918/1200, 1920/1600) = min(0.765, 1.2) = 0.765, giving
	 * 918×1224. Case 1 with a 1000×1000 bitmap on a 1920-high screen gives 1.92.
	 */
	private float calculateFactor(int c, Bitmap newbmp) {
		float scaleFactor = 1;
		switch (c) {
		case 1:
			scaleFactor = (float)_Scrheight/newbmp.getHeight();
			break;
		case 2:
			scaleFactor = (float)_Scrwidth/newbmp.getWidth();
			break;
		case 3:
			scaleFactor = 1;
			break;
		case 4:
			scaleFactor = (float)_Scrheight/newbmp.getHeight();
			break;
		case 5:
			scaleFactor = 1;
			break;
		default:
			// A square bitmap matches neither test in this branch and keeps the factor 1.
			if(newbmp.getWidth()>newbmp.getHeight())
				scaleFactor = Math.min((float)(0.85*_Scrwidth)/newbmp.getWidth(), (float)_Scrheight/newbmp.getHeight());
			else
				if (newbmp.getWidth()<newbmp.getHeight())
					scaleFactor = Math.min((float)(0.85*_Scrwidth)/newbmp.getWidth(), (float)_Scrheight/newbmp.getHeight());
			break;
		}
		return scaleFactor;
	}

	/**
    * Initialise all user interface components, sets modes for picture and for
    * watermark text, and sets up listener for image view
    */
	private void initLayouts() {
		nativeAdHolder = (RelativeLayout)findViewById(R.id.native_ad_holder);
		nativeAdHolderFill = (RelativeLayout)findViewById(R.id.native_ad_holder_fill);
		bannerR = (RelativeLayout)findViewById(R.id.bannerR);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen metrics are read before any image is loaded, because every later fitting step
		// uses them.
		_Scrheight 				     = displaymetrics.heightPixels;
		_Scrwidth  					 = displaymetrics.widthPixels;
		_CurrentText 				 = getString(R.string.defoultText);
		_ChosenFontTypefaceStyle     = Typeface.NORMAL;
		// font1.ttf is the same asset a tap on font icon 1 loads, since onTouch builds names as
		// font plus icon id plus .ttf.
		_ChosenFont = Typeface.createFromAsset(getAssets(), "font1.ttf");
		_ChosenFontTypefaceStyle = 0;
		// Default fill and outline colors come from resources; the picker later edits these fields
		// in place.
		_Color 						 = _Context.getResources().getColor(R.color.orange_dark);
		_OutlineColor 				 = _Context.getResources().getColor(R.color.outline_def_color);  
		
		_FillOn 					  =  true;
		_ShadowX 					  = 0;
		_ShadowY 					  = 0;
		_ShadowRadius				  = 0;
		_State 						  = NONE;
		savedMatrix.reset();
		matrix.reset();
		_WatermarkLayout = (LinearLayout) findViewById(R.id.WatermarkLayout);
		// onTouch acts only on ImageViews but returns true for this layout too, so touches on it
		// are consumed without changing anything.
		_WatermarkLayout.setOnTouchListener(this);
		
		// Animation for selection of submenu
		_SelectionSubmenu = AnimationUtils.loadAnimation(_Context, R.anim.selection_submenu);
		_BackToAnim = AnimationUtils.loadAnimation(_Context, R.anim.back_to);
		_Ulaz 		= AnimationUtils.loadAnimation(_Context, R.anim.ulaz);
		_Izlaz 		= AnimationUtils.loadAnimation(_Context, R.anim.izlaz);
		_Ulaz.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		_Instagram  = (Button) findViewById(R.id.OpenSave);
		_Instagram.setOnClickListener(this);
		_Instagram.bringToFront();
		
		_Editor  = (Button) findViewById(R.id.Editor);
		_Editor.setOnClickListener(this);
		
		_Share = (Button)findViewById(R.id.Share);
		_Share.setOnClickListener(this);
		
		_OpenSave = (Button) findViewById(R.id.OpenSave);
		_OpenSave.setOnClickListener(this);
		
		_SwapButton = (ImageView) findViewById(R.id.swapImageTextButton);
		_SwapButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.picture_swap));
		_SwapButton.setOnClickListener(this);
		_SwapButton.bringToFront();
		
		_OpenSaveLayout =(LinearLayout) findViewById(R.id.OpenSaveLayout);
		_OpenSaveLayout.setOnClickListener(this);
		// Every option panel starts INVISIBLE, and onClick compares against INVISIBLE to decide
		// whether to open or close one, so visibility must only be switched between VISIBLE and
		// INVISIBLE.
		_OpenSaveLayout.setVisibility(View.INVISIBLE);
		
		_EditorMenuLayout =(LinearLayout) findViewById(R.id.EditLayout);
		_EditorMenuLayout.setOnClickListener(this);
		_EditorMenuLayout.setVisibility(View.INVISIBLE);
		
		_EditorTextOptionsLayout =(LinearLayout) findViewById(R.id.EditTextOptionsLayout);
		_EditorTextOptionsLayout.setOnClickListener(this);
		_EditorTextOptionsLayout.setVisibility(View.INVISIBLE);
		
		_EditorOutlineOptionsLayout = (LinearLayout) findViewById(R.id.EditOutlineOptionsLayout);
		_EditorOutlineOptionsLayout.setOnClickListener(this);
		_EditorOutlineOptionsLayout.setVisibility(View.INVISIBLE);
		
		_EditorFillOptionsLayout =(LinearLayout) findViewById(R.id.EditFillOptionsLayout);
		_EditorFillOptionsLayout.setOnClickListener(this);
		_EditorFillOptionsLayout.setVisibility(View.INVISIBLE);
		
		_EditorShadowOptionsLayout = (LinearLayout) findViewById(R.id.EditShadowOptionsLayout);
		_EditorShadowOptionsLayout.setOnClickListener(this);
		_EditorShadowOptionsLayout.setVisibility(View.INVISIBLE);
		
		_OpacityBarLayout = (LinearLayout) findViewById(R.id.EditOpacityOptionsLayout);
		_OpacityBarLayout.setOnClickListener(this);
		_OpacityBarLayout.setVisibility(View.INVISIBLE);
		
		_FontChooserLayout = (LinearLayout) findViewById(R.id.EditFontPickerLayout);
		_FontChooserLayout.setOnClickListener(this);
		_FontChooserLayout.setVisibility(View.INVISIBLE);
		
		_ImageTextContainer =(RelativeLayout) findViewById(R.id.ImageTextContainer);
		
		_EditorSaveButton = (ImageView) findViewById(R.id.EditorSave);
		_EditorSaveButton.setOnClickListener(this);
		
		_EditorCameraButton = (ImageView) findViewById(R.id.EditorCameraButton);
		_EditorCameraButton.setOnClickListener(this);
		
		_EditorGalleryButton =(ImageView) findViewById(R.id.EditorGalleryButton);
		_EditorGalleryButton.setOnClickListener(this);
		
		_EditorBackFromOpenSave = (Button) findViewById(R.id.BackFromOpenSaveButton);
		_EditorBackFromOpenSave.setOnClickListener(this);
		
		_EditorEditTextButton =(ImageView) findViewById(R.id.EditorEditTextButton);
		_EditorEditTextButton.setOnClickListener(this);
		
		_EditorTextFontButton =(ImageView) findViewById(R.id.EditorTextFontButton);
		_EditorTextFontButton.setOnClickListener(this);
		
		_EditorOutlineButton =(ImageView) findViewById(R.id.EditorOutlineButton);
		_EditorOutlineButton.setOnClickListener(this);
		
		_EditorFillButton =(ImageView) findViewById(R.id.EditorFillButton);
		_EditorFillButton.setOnClickListener(this);
		
		_EditorOpacityButton =(ImageView) findViewById(R.id.EditorOpacityButton);
		_EditorOpacityButton.setOnClickListener(this);
		
		_EditorShadowButton =(ImageView) findViewById(R.id.EditorShadowButton);
		_EditorShadowButton.setOnClickListener(this);
		/**********************************BACK TO EDITOR**************************************/
		_EditTextBackToEditorFromTextButton =(Button) findViewById(R.id.BackToEditorButton);
		_EditTextBackToEditorFromTextButton.setOnClickListener(this);
		
		_EditTextEditTextImageView =(ImageView) findViewById(R.id.EditTextOptionButton);
		_EditTextEditTextImageView.setOnClickListener(this);
		
		_EditTextDateImageView =(ImageView) findViewById(R.id.EditTextOptionDateButton);
		_EditTextDateImageView.setOnClickListener(this);
		
		_EditTextBackToEditorFromOutlineButton =(Button) findViewById(R.id.BackToEditorFromOutlineButton);
		_EditTextBackToEditorFromOutlineButton.setOnClickListener(this);
		
		_EditTextOutlineImageView =(ImageView) findViewById(R.id.EditOutlineOptionsButton);
		_EditTextOutlineImageView.setOnClickListener(this);
		
		_EditTextOutlineNoneImageView =(ImageView) findViewById(R.id.EditOutlineOptionsNoneButton);
		_EditTextOutlineNoneImageView.setOnClickListener(this);
		
		_EditTextOutlineWhiteImageView =(ImageView) findViewById(R.id.EditOutlineOptionsWhiteButton);
		_EditTextOutlineWhiteImageView.setOnClickListener(this);
		
		_EditTextOutlineBlackImageView =(ImageView) findViewById(R.id.EditOutlineOptionsBlackButton);
		_EditTextOutlineBlackImageView.setOnClickListener(this);
		
		_EditTextOutlineColorImageView =(ImageView) findViewById(R.id.EditOutlineOptionsColorButton);
		_EditTextOutlineColorImageView.setOnClickListener(this);
		
		
		
		_EditTextBackToEditorFromFillButton =(Button) findViewById(R.id.BackToEditorFromFillButton);
		_EditTextBackToEditorFromFillButton.setOnClickListener(this);
		
		_EditTextFillNoneImageView =(ImageView) findViewById(R.id.EditFillOptionsNoneButton);
		_EditTextFillNoneImageView.setOnClickListener(this);
		
		_EditTextFillWhiteImageView =(ImageView) findViewById(R.id.EditFillOptionsWhiteButton);
		_EditTextFillWhiteImageView.setOnClickListener(this);
		
		_EditTextFillBlackImageView =(ImageView) findViewById(R.id.EditFillOptionsWBlackButton);
		_EditTextFillBlackImageView.setOnClickListener(this);
		
		_EditTextFillColorImageView =(ImageView) findViewById(R.id.EditFillColorPickerButton);
		_EditTextFillColorImageView.setOnClickListener(this);
		
		_OpacityBar = (SeekBar) findViewById(R.id.opacity_bar);
		_OpacityBar.setOnSeekBarChangeListener(this);
		
		_EditTextBackToEditorFromOpacityButton =(Button) findViewById(R.id.BackToEditorFromOpacityButton);
		_EditTextBackToEditorFromOpacityButton.setOnClickListener(this);
		
		_EditTextBackToEditorFromShadowButton =(Button) findViewById(R.id.BackToEditorFromShadowButton);
		_EditTextBackToEditorFromShadowButton.setOnClickListener(this);
		
		_SetXBar = (SeekBar) findViewById(R.id.set_x_bar);
		_SetXBar.setOnSeekBarChangeListener(this);
		
		_SetYBar = (SeekBar) findViewById(R.id.set_y_bar);
		_SetYBar.setOnSeekBarChangeListener(this);
		
		_SetRBar = (SeekBar) findViewById(R.id.set_r_bar);
		_SetRBar.setOnSeekBarChangeListener(this);
		
		_ShadowSeekbarHolder =(LinearLayout) findViewById(R.id.shadow_holder_layout);
		_ShadowSeekbarHolder.setOnClickListener(this);
		
		_EditTextBackToFontsFromPickerButton =(Button) findViewById(R.id.BackToEditorFromFontPickerButton);
		_EditTextBackToFontsFromPickerButton.setOnClickListener(this);
		
		_Traka =(LinearLayout) findViewById(R.id.traka);
		_Traka.setVisibility(View.VISIBLE);
		// Emptied here; PopulateFonts fills it once the menus and the native ad are both ready.
		_Traka.removeAllViews();

		_View = (ImageView) findViewById(R.id.image);
		_View.setOnTouchListener(this);
		// If the ad arrived before the layouts existed, its slots are shown now; otherwise
		// onWAMSNativeReady shows them later.
		menusReady = true;
		if(nativeReady)
		{
			ShowNative();
			ShowNativeFill();
		}
	}

	/**
	 * Builds the horizontal font strip with native ad cards between groups of icons. The work is
	 * posted to the main thread's Looper, so the view changes run on the UI thread whatever thread
	 * calls this.
	 */
	public void PopulateFonts()
	{
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Skipped until initLayouts has run and after the strip is built once.
				if(menusReady && !populated)
				{
					_Traka.removeAllViews();
					// numberOfFonts is a string resource parsed as an int. An ad card goes before
					// each icon i where i mod 3 is 1, except the first: with 7 fonts the strip is
					// icons 1, 2, 3, an ad, 4, 5, 6, an ad, 7.
					for(int i = 1; i <= Integer.parseInt(getString(R.string.numberOfFonts)); i++)
					{ 
						if(i%3 == 1 && i!=1)
						{
							// Returns null when no native ad is available, and that slot is then
							// left out.
							RelativeLayout rl = ShowNativeFont();
							if(rl != null)
								_Traka.addView(rl);
						}
						RelativeLayout hold = new RelativeLayout(Editor.this);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						ImageView image = new ImageView(Editor.this);
						image.setPadding(5, 5, 5, 5);
						// Each icon drawable is looked up by name font_icon_i in the app package.
						image.setImageResource(getResources().getIdentifier("font_icon_"+i, "drawable", getPackageName()));
						image.setOnTouchListener(Editor.this);
						// The view id i is how onTouch recognises a font icon and builds the asset
						// name to load.
						image.setId(i);
						hold.addView(image);
						
						_Traka.addView(hold);
					}
					// Registration follows the loop so the ad card click areas just added are
					// included.
					RegisterForNative();
					populated = true;
				}
			}
		});
	}

	/**
    * Handles {@link OnClickListener } interface method and switch with 
    * all possible buttons on editor screen.
    * @param <b>v - </b> calling interface element on Editor screen
    */
	@Override
	public void onClick(View v) {
		// Nearly every branch first asks WAMS to show an interstitial tagged Click, menuBackButton
		// or Save; the return value is ignored here.
		switch (v.getId()) {
		
		case R.id.Share:
			ShareDialog(this);
			break;
		/**
    	 * Setting on and off of "Save Action" menu, with appropriate animation
    	 */	
		case R.id.OpenSave:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			if(_OpenSaveLayout.getVisibility()==View.INVISIBLE)
			{
				_OpenSaveLayout.setVisibility(View.VISIBLE);
				_OpenSaveLayout.startAnimation(_Ulaz);
			}
			else
			{
				_OpenSaveLayout.setVisibility(View.INVISIBLE);
				_OpenSaveLayout.startAnimation(_Izlaz);
			}
			// Closes any other open panel so only the Open/Save panel can remain.
			hideOtherLayouts(_OpenSaveLayout);
			break;
		case R.id.EditorGalleryButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			turnOnGallery();	
			break;
			
		case R.id.EditorCameraButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			turnOnCamera();
			break;
			
		case R.id.BackFromOpenSaveButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.menuBackButton),this);
			_OpenSaveLayout.setVisibility(View.INVISIBLE);
			_OpenSaveLayout.startAnimation(_Izlaz);
			break;

		case R.id.EditorSave:
			// Returning to NONE re-labels the mode field only; touch listeners and the swap button
			// image are left as they are.
			_State=NONE;
			File path;
			// Saves under the public Pictures folder on Froyo and later and under DCIM before it,
			// in a sub-folder named by albumName.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO)
				path = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
			else
				path = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
			Helper.SavePic(path.getAbsolutePath()+"/"+getString(R.string.albumName), _ImageTextContainer,_Context);
			
			Toast.makeText(this, "Image saved!", Toast.LENGTH_SHORT).show();
			WAMS.getInstance().showInterstitial(this, getString(R.string.Save),this);
			break;
		case R.id.EditorEditTextButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			// Toggles the text options panel; opening it also hides the main edit menu with the
			// submenu animation.
			if(_EditorTextOptionsLayout.getVisibility()==View.INVISIBLE)
			{
				_EditorTextOptionsLayout.setVisibility(View.VISIBLE);
				_EditorTextOptionsLayout.startAnimation(_Ulaz);
				_EditorMenuLayout.startAnimation(_SelectionSubmenu);
				_EditorMenuLayout.setVisibility(View.INVISIBLE);
			}
			else
			{
				_EditorTextOptionsLayout.setVisibility(View.INVISIBLE);
				_EditorTextOptionsLayout.startAnimation(_Izlaz);
			}
			break;
		case R.id.EditTextOptionButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			openEditTextDialog(this);
			break;
		case R.id.EditTextOptionDateButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			setTextToCurrentDate();
			break;

		case R.id.EditorTextFontButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_FontChooserLayout.setVisibility(View.VISIBLE);
			_FontChooserLayout.startAnimation(_Ulaz);
			_EditorMenuLayout.startAnimation(_SelectionSubmenu);
			_EditorMenuLayout.setVisibility(View.INVISIBLE);
			
			break;
		case R.id.EditorOutlineButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_EditorOutlineOptionsLayout.setVisibility(View.VISIBLE);
			_EditorOutlineOptionsLayout.startAnimation(_Ulaz);
			_EditorMenuLayout.startAnimation(_SelectionSubmenu);
			_EditorMenuLayout.setVisibility(View.INVISIBLE);
	
			break;
		case R.id.EditorFillButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_EditorFillOptionsLayout.setVisibility(View.VISIBLE);
			_EditorFillOptionsLayout.startAnimation(_Ulaz);
			_EditorMenuLayout.startAnimation(_SelectionSubmenu);
			_EditorMenuLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.EditorOpacityButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_OpacityBarLayout.setVisibility(View.VISIBLE);
			_OpacityBarLayout.startAnimation(_Ulaz);
			_EditorMenuLayout.startAnimation(_SelectionSubmenu);
			_EditorMenuLayout.setVisibility(View.INVISIBLE);
		
			break;
		case R.id.EditorShadowButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_EditorShadowOptionsLayout.setVisibility(View.VISIBLE);
			_EditorShadowOptionsLayout.startAnimation(_Ulaz);
			_EditorMenuLayout.startAnimation(_SelectionSubmenu);
			_EditorMenuLayout.setVisibility(View.INVISIBLE);
		
			break;
			
		// Each back button hides its own sub-panel with the exit animation and brings the main
		// edit menu back.
		case R.id.BackToEditorFromFontPickerButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.menuBackButton),this);
			_FontChooserLayout.setVisibility(View.INVISIBLE);
			_FontChooserLayout.startAnimation(_Izlaz);
			_EditorMenuLayout.setVisibility(View.VISIBLE);
			_EditorMenuLayout.startAnimation(_BackToAnim);
			
			break;
		case R.id.BackToEditorButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.menuBackButton),this);
			_EditorTextOptionsLayout.setVisibility(View.INVISIBLE);
			_EditorTextOptionsLayout.startAnimation(_Izlaz);
			_EditorMenuLayout.setVisibility(View.VISIBLE);
			_EditorMenuLayout.startAnimation(_BackToAnim);
			
			break;
			
		case R.id.BackToEditorFromOutlineButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.menuBackButton),this);
			_EditorOutlineOptionsLayout.setVisibility(View.INVISIBLE);
			_EditorOutlineOptionsLayout.startAnimation(_Izlaz);
			_EditorMenuLayout.setVisibility(View.VISIBLE);
			_EditorMenuLayout.startAnimation(_BackToAnim);
			
			break;
		case R.id.BackToEditorFromFillButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.menuBackButton),this);
			_EditorFillOptionsLayout.setVisibility(View.INVISIBLE);
			_EditorFillOptionsLayout.startAnimation(_Izlaz);
			_EditorMenuLayout.setVisibility(View.VISIBLE);
			_EditorMenuLayout.startAnimation(_BackToAnim);

			break;
		case R.id.BackToEditorFromOpacityButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.menuBackButton),this);
			_OpacityBarLayout.setVisibility(View.INVISIBLE);
			_OpacityBarLayout.startAnimation(_Izlaz);
			_EditorMenuLayout.setVisibility(View.VISIBLE);
			_EditorMenuLayout.startAnimation(_BackToAnim);
			
			break;
		case R.id.BackToEditorFromShadowButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.menuBackButton),this);
			_EditorShadowOptionsLayout.setVisibility(View.INVISIBLE);
			_EditorShadowOptionsLayout.startAnimation(_Izlaz);
			_EditorMenuLayout.setVisibility(View.VISIBLE);
			_EditorMenuLayout.startAnimation(_BackToAnim);
			
			break;

		case R.id.EditFillColorPickerButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			// The picker must know which color it edits before colorDialog reads _FillOn.
			_FillOn = true;
			colorDialog();
			break;
			 
		case R.id.EditOutlineOptionsButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			// Each press steps the outline width; see setOutlineOption for the sequence.
			setOutlineOption();
		
			break;

		case R.id.EditOutlineOptionsColorButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_WatermarkView.setOutlineOn(true);
			// false points the picker at the outline color, and the outline is switched on first
			// so the picked color is visible.
			_FillOn		  = false;
			colorDialog();
			break;

		case R.id.EditOutlineOptionsWhiteButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_WatermarkView.setOutlineOn(true);
			_WatermarkView.setOutlineColor(Color.WHITE);
			_WatermarkView.invalidate();
			break;

		case R.id.EditOutlineOptionsBlackButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_WatermarkView.setOutlineOn(true);
			_WatermarkView.setOutlineColor(Color.BLACK);
			_WatermarkView.invalidate();
			break;

		case R.id.EditOutlineOptionsNoneButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_WatermarkView.setOutlineOn(false);
			// Turns the outline off and resets the watermark to the current fill color.
			_WatermarkView.setColor(_Color);
			_WatermarkView.invalidate();
			 
			break;

		case R.id.EditFillOptionsNoneButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_WatermarkView.setOutlineOn(false);
			// Fill "none" also switches the outline off and passes style 0 to the watermark.
			_WatermarkView.setStyle(0);
			_WatermarkView.setColor(_Color);
			_WatermarkView.invalidate();
			break;

		case R.id.EditFillOptionsWhiteButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_WatermarkView.setColor(Color.WHITE);
			_WatermarkView.invalidate();
			break;

		case R.id.EditFillOptionsWBlackButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			_WatermarkView.setColor(Color.BLACK);
			_WatermarkView.invalidate();
			break;
			
		case R.id.swapImageTextButton:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			// In state NONE the watermark takes touches. The first press removes the watermark's
			// and the layout's touch listeners so gestures reach the picture, switches the icon
			// and sets _State to 1; the next press re-enables only the watermark's listener and
			// returns to NONE.
			if(_State==NONE)
			{
				_WatermarkView.RemoveTouchListener();
				_WatermarkLayout.setOnTouchListener(null);
				_SwapButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_swap));
				_SwapButton.bringToFront();
				_State=1;
			} else {
				_SwapButton.bringToFront();
				_WatermarkView.EnableTouchListener();
				_SwapButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.picture_swap));
				_State=NONE;
			}
			break;
		
		case R.id.Editor:
			WAMS.getInstance().showInterstitial(this, getString(R.string.Click),this);
			
			// Toggles the main edit menu; when the native ad is ready the font strip is built on
			// first opening, and later calls do nothing because populated is set.
			if(_EditorMenuLayout.getVisibility()==View.INVISIBLE)
			{
				_EditorMenuLayout.setVisibility(View.VISIBLE);
				_EditorMenuLayout.startAnimation(_Ulaz);
				if(nativeReady)
					PopulateFonts();
			} 
			else
			{
				_EditorMenuLayout.setVisibility(View.INVISIBLE);
				_EditorMenuLayout.startAnimation(_Izlaz);
			}
			
			// Closes every other panel, including open sub-panels of the edit menu.
			hideOtherLayouts(_EditorMenuLayout);
			break;
		default:
			break;
		}
	}

	
	/**
    *	Opens a dialog for editing the watermark text.
    */
	public void openEditTextDialog(Context c)
   	{
   		// Shows an input prefilled with _CurrentText; Ok replaces the watermark text and
   		// _CurrentText and redraws, Cancel changes nothing.
   		AlertDialog.Builder alert = new AlertDialog.Builder(this);

   		alert.setTitle("Edit text");
   		
   		final EditText input = new EditText(this); 
   		input.setText(_CurrentText);
   		alert.setView(input);

   		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
   		public void onClick(DialogInterface dialog, int whichButton) {
   			
   			 String newText = input.getText().toString();
  		     _WatermarkView.setText(newText);
  		     _CurrentText = newText;
  		     _WatermarkView.invalidate();
   		  }

   		});

   		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
   			public void onClick(DialogInterface dialog, int which) {
   			    
   			  }
   			});

   		alert.show();
   		
   	}
	
	/**
    *Handling touch event on image view. There is 5 states: no touch 
    * (<code> NONE </code>),drag and drop (<code>DRAG</code>),
    * zoom and rotation (<code>ZOOM</code>), font selection 
    * (<code>FRAME</code>)and scrolling in font list (<code>SCROLL</code>).
    * @param <b>v</b> - the view on which the touch has occured
    * @param <b>event</b> - the motion event which happened to the view
    * @return always <code>true</code>
    */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 // Only ImageViews are handled: the picture _View and the font icons made by
		 // PopulateFonts.
		 if (v instanceof ImageView) {
		     ImageView view = (ImageView) v;
		     switch (event.getAction() & MotionEvent.ACTION_MASK) {
		     case MotionEvent.ACTION_DOWN:
		    	
		    	 //picture
		    	if(view.getId()>0 && view.getId()<=Integer.parseInt(getString(R.string.numberOfFonts)))
		    	{
		    		Log.d("KLIKNUTI FERJM", String.valueOf(view.getId()));
		    		mode=FRAME;	
		    	}
		    	else
		    	{
		    		if(_Font_on)
		    			_Font_on=false;
		    		// The drag is computed from this snapshot plus the finger offset from start.
		    		savedMatrix.set(matrix);
		    		mode 		 = DRAG;
		    	}
		    
		    	start.set((int) event.getX(), (int) event.getY());
		    	break;
		     case MotionEvent.ACTION_UP:
		     case MotionEvent.ACTION_POINTER_UP:
		    	 // A tap on a font icon that did not turn into SCROLL loads that icon's font asset
		    	 // and applies it with the current style.
		    	 if(mode==FRAME)
		    	 {
		    		   int idFont = view.getId();
		    		   String fontName = "font"+idFont+".ttf";
		    		   _ChosenFont = Typeface.createFromAsset(getAssets(), fontName);
		    		   _WatermarkView.setFont(_ChosenFont, _ChosenFontTypefaceStyle);
		    		   _WatermarkView.invalidate();
		    	 }
		    	// Lifting any finger ends the gesture, so lifting one finger of a pinch stops
		    	// zooming until a new pointer-down.
		    	mode 		 = NONE;
		    	
		
		        break;
		     case MotionEvent.ACTION_POINTER_DOWN:
		    	
		    	// A second finger starts ZOOM only when Helper.spacing reports more than 10, which
		    	// keeps the later scale from dividing by a tiny starting value.
		    	oldDist = Helper.spacing(event);
		        if (oldDist > 10f) {
		           savedMatrix.set(matrix);
		           Helper.midPoint(mid, event);
		           mode 	= ZOOM;
		           lastEvent = new float[4];
		           lastEvent[0] = event.getX(0);
		           lastEvent[1] = event.getX(1);
		           lastEvent[2] = event.getY(0);
		           lastEvent[3] = event.getY(1);
		           d = Helper.rotation(event);
		         } 
		    	break;
		     
		     case MotionEvent.ACTION_MOVE:
		         
		    	if (mode == DRAG) { //picture
		        	// The offset is added to the snapshot, not to the live matrix, so moves do not
		        	// accumulate: a finger 30 px right of start gives one 30 px translation.
		        	matrix.set(savedMatrix);
		        	matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
		         } else if (mode == ZOOM) { //picture
		        	   if(event.getPointerCount()==2)
		        	   {
		        		    float newDist = Helper.spacing(event);
		        	        if (newDist > 10f) {
		        	           matrix.set(savedMatrix);
		        	           // Example: if Helper.spacing gave 100 at pointer-down and 150 now,
		        	           // the picture is scaled 1.5 times around mid.
		        	           float scale   = newDist / oldDist;
		        	           matrix.postScale(scale, scale, mid.x, mid.y);
		        	         }
		        		   if (lastEvent != null) 
		        		   {
			        	          newRot = Helper.rotation(event);
			        	          float r = (newRot - d);
			        	             // Rotation pivots on the view's centre, not on the pinch
			        	             // midpoint, and is added after the scale.
			        	             matrix.postRotate(r, view.getMeasuredWidth() / 2, view.getMeasuredHeight()/ 2);
			        	     }
		        	   }
		        
		         }
		    	else if(mode==FRAME)
		    	 {
		    		 // Example: moving 12 px right and 6 px down from start turns the touch into
		    		 // SCROLL, so the release does not pick a font; moving 12 px right and 20 px
		    		 // up keeps FRAME.
		    		 if(event.getX() - start.x>10f && event.getY() - start.y>5f)
		    		 {
		    			 mode = SCROLL;
		    		 }
		    	 }
		         break;
		    }
		    // Runs for every ImageView event, so a font-icon touch re-applies the unchanged matrix
		    // to the picture.
		    _View.setImageMatrix(matrix); //picture
		    }
		 return true; // indicate event was handled
	}

	/**
	 * Decodes uri in two passes: a bounds-only pass reads the size, then a full decode uses a
	 * sample size chosen for the 0.85 × width by height box. Any exception yields null.
	 */
	private Bitmap returnScaledResource(Uri uri) {
		BitmapFactory.Options bmpFactoryOptions = null;
		int scale = 0;
		Bitmap bitmap = null;

		try {
			bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			// The bounds pass returns no pixels; a second stream is opened for the real decode
			// because this one has been read.
			BitmapFactory.decodeStream(getContentResolver().openInputStream(uri),
					   null, bmpFactoryOptions);

			bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions,
					(int)(0.85*_Scrwidth), _Scrheight);

			scale = calculateInSampleSize(bmpFactoryOptions,
										(int)(0.85*_Scrwidth),
										_Scrheight);
			
			
			// Only for an image at least as high or as wide as the screen, a sample size that
			// isn't a power of two is rounded up: 3 becomes 2^ceil(log2 3) = 4, and 5 becomes 8.
			if ((bmpFactoryOptions.outHeight >= _Scrheight ||
					bmpFactoryOptions.outWidth >= _Scrwidth) && 
					!isPowerOfTwo(scale))
				bmpFactoryOptions.inSampleSize = (int) Math.pow(
						2,
						Math.ceil(Math.log(scale) / Math.log(2)));
			

			bmpFactoryOptions.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(
							   getContentResolver().openInputStream(uri),
							   null, bmpFactoryOptions);
			
		} catch (Exception e){
			bitmap = null;
			Log.v("ERROR", e.toString());
		}

		return bitmap;
	}

	/*** Performing transformations on image and setting the edit options. Setting  of scaling factor.	 */
	void readImageFromGalleryOrCamera(Uri uri)
	{
		// Loads the chosen image, rotates it by the angle from checkRotationAngle, scales it with
		// calculateFactor, shows it in _View and records its size in _Width and _Height.
		Bitmap bmp = returnScaledResource(uri);
		int rotationAngle = checkRotationAngle(_SelectedImagePath);
			// matrix is reset to identity before it is reused for the image rotation.
			matrix.set(resetMatrix);
		
		float W = (float)(0.85*_Scrwidth);
		float H = _Scrheight;
		float h = bmp.getHeight();
		float w = bmp.getWidth();
		
		// For a side smaller than the box this gives half the side (W = 918, w = 600: 459 − 159 =
		// 300); for a larger side it gives W − w/2.
		float centarW = W/2 - Math.abs((W-w)/2);
		float centarH = H/2 - Math.abs((H-h)/2);
		
		if(rotationAngle != 0)
			matrix.postRotate(rotationAngle, centarW, centarH);	
		Bitmap newbmp = Bitmap.createBitmap 
				(bmp, 0, 0,
				 bmp.getWidth(), bmp.getHeight(),
				 matrix, true);
		
		// The tests run in order and a later match overrides an earlier one; when none match,
		// _Case keeps the value from the previous image, 0 on first load.
		if(newbmp.getWidth()==newbmp.getHeight())
			_Case = 1;
		if(newbmp.getWidth()>0.85*_Scrwidth && newbmp.getHeight() == _Scrheight)
			_Case = 2;
		if(newbmp.getWidth() <= 0.85*_Scrwidth && newbmp.getHeight() == _Scrheight)
			_Case = 3;
		// Cases 4 and 5 need the width to equal 0.85 × _Scrwidth exactly, compared as a double.
		if(newbmp.getWidth() == 0.85*_Scrwidth && newbmp.getHeight() > _Scrheight)
			_Case = 4;
		if(newbmp.getWidth() == 0.85*_Scrwidth && newbmp.getHeight() <= _Scrheight)
			_Case = 5;
		
		// The scale is built on a fresh matrix so the rotation used above is not applied twice.
		float scaleFactor = calculateFactor(_Case, newbmp);
		matrix.reset();
		matrix.postScale(scaleFactor,scaleFactor);
		
		Bitmap newbmp1 = Bitmap.createBitmap
				(newbmp, 0, 0,
						 newbmp.getWidth(), newbmp.getHeight(),
						 matrix, true);
		_View.setImageBitmap(newbmp1);
	    _Width = newbmp1.getWidth();
	    _Height= newbmp1.getHeight();

	    // Cleared so the next touch gesture starts from the unscaled, untranslated picture.
	    matrix.reset();
	}

	/****************** Seek Bar Functions ******************/

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		 // Each shadow bar writes one component and resends all three, so the other two keep their
		 // last values; the opacity bar passes its progress straight to the watermark.
		 switch(seekBar.getId())
		{
		case R.id.set_x_bar:
			_ShadowX = progress;
			_WatermarkView.setShadow(_ShadowRadius, _ShadowX, _ShadowY);
			_WatermarkView.invalidate();
			break;

		case R.id.set_y_bar:
			_ShadowY = progress;
			_WatermarkView.setShadow(_ShadowRadius, _ShadowX, _ShadowY);
			_WatermarkView.invalidate();
			break;

		case R.id.set_r_bar:
			_ShadowRadius = progress;
			_WatermarkView.setShadow(_ShadowRadius, _ShadowX, _ShadowY);
			_WatermarkView.invalidate();
			break;

		case R.id.opacity_bar:
			_OpacityValue = progress;
			_WatermarkView.setOpacity(_OpacityValue);
			_WatermarkView.invalidate();
			break;

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
 
	/**
	 * Builds a picker for the fill or outline color, chosen by _FillOn: a preview swatch that
	 * opens grid dialog 0 and three sliders for red, green and blue. Slider changes update the
	 * field and the swatch at once; the watermark only receives the color when OK is pressed.
	 */
	private void colorDialog() {

		_DialogView = LayoutInflater.from(this).inflate(R.layout.dialog_picker, null);
		final TextView viewer = (TextView) _DialogView.findViewById(R.id.colorPickerViewer);
		// The swatch starts with the color being edited.
		if(_FillOn)
			viewer.setBackgroundColor(_Color);
		else
			viewer.setBackgroundColor(_OutlineColor);
		
		viewer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});

		SeekBar seekBarR = (SeekBar) _DialogView.findViewById(R.id.colorPickerSeekBarR);
		if(_FillOn)
			seekBarR.setProgress((_Color & 0xff0000) >> 16);
		else
			seekBarR.setProgress((_OutlineColor & 0xff0000) >> 16);
		// All three callbacks apply the same update, so the color follows the thumb at touch
		// start, during the drag and on release.
		seekBarR.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				if(_FillOn)
				{
					// Clears the red byte and inserts the slider value: 0xff336699 with value 0x80
					// becomes 0xff806699, keeping alpha, green and blue.
					_Color = (_Color & 0xff00ffff) | (value << 16);
					viewer.setBackgroundColor(_Color);
 
				} else
				{
					_OutlineColor = (_OutlineColor & 0xff00ffff) | (value << 16);
					viewer.setBackgroundColor(_OutlineColor);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				if(_FillOn)
				{
					_Color = (_Color & 0xff00ffff) | (value << 16);
					viewer.setBackgroundColor(_Color);
				} else 
				{
					_OutlineColor = (_OutlineColor & 0xff00ffff) | (value << 16);
					viewer.setBackgroundColor(_OutlineColor);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = seekBar.getProgress();
				if(_FillOn)
				{
					_Color = (_Color & 0xff00ffff) | (value << 16);
					viewer.setBackgroundColor(_Color);
				} else
				{
					_OutlineColor = (_OutlineColor & 0xff00ffff) | (value << 16);
					viewer.setBackgroundColor(_OutlineColor);
				}
			}
		});


		SeekBar seekBarG = (SeekBar) _DialogView.findViewById(R.id.colorPickerSeekBarG);
		if(_FillOn)
			seekBarG.setProgress((_Color & 0xff00) >> 8);
		else
			seekBarG.setProgress((_OutlineColor & 0xff00) >> 8);
		seekBarG.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				if(_FillOn)
				{
					// Clears the green byte and inserts the value: 0xff336699 with value 0x10
					// becomes 0xff331099.
					_Color = (_Color & 0xffff00ff) | (value << 8);
					viewer.setBackgroundColor(_Color);

				} else 
				{
					_OutlineColor = (_OutlineColor & 0xffff00ff) | (value << 8);
					viewer.setBackgroundColor(_OutlineColor);
				}
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				if(_FillOn)
				{
					_Color = (_Color & 0xffff00ff) | (value << 8);
					viewer.setBackgroundColor(_Color);
				} else
				{
					_OutlineColor = (_OutlineColor & 0xffff00ff) | (value << 8);
					viewer.setBackgroundColor(_OutlineColor);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = seekBar.getProgress();
				if(_FillOn)
				{
					_Color = (_Color & 0xffff00ff) | (value << 8);
					viewer.setBackgroundColor(_Color);
				} else
				{
					_OutlineColor = (_OutlineColor & 0xffff00ff) | (value << 8);
					viewer.setBackgroundColor(_OutlineColor);
				}
			}
			});

		SeekBar seekBarB = (SeekBar) _DialogView.findViewById(R.id.colorPickerSeekBarB);
		if(_FillOn)
			seekBarB.setProgress(_Color & 0xff);
		else
			seekBarB.setProgress(_OutlineColor & 0xff);
		seekBarB	.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				if(_FillOn)
				{
					// Clears the blue byte and inserts the value: 0xff336699 with value 0x00
					// becomes 0xff336600.
					_Color = (_Color & 0xffffff00) | value;
					viewer.setBackgroundColor(_Color);

				} else 
				{
					_OutlineColor = (_OutlineColor & 0xffffff00) | value;
					viewer.setBackgroundColor(_OutlineColor);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				if(_FillOn)
				{
					_Color = (_Color & 0xffffff00) | value;
					viewer.setBackgroundColor(_Color);
				} else
				{
					_OutlineColor = (_OutlineColor & 0xffffff00) | value;
					viewer.setBackgroundColor(_OutlineColor);
				}
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = seekBar.getProgress();
				if(_FillOn)
				{
					_Color = (_Color & 0xffffff00) | value;
					viewer.setBackgroundColor(_Color);
				} else
				{
					_OutlineColor = (_OutlineColor & 0xffffff00) | value;
					viewer.setBackgroundColor(_OutlineColor);
				}
			}
			});

		AlertDialog.Builder alert = new AlertDialog.Builder(this); 

		alert.setView(_DialogView); 
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int idx) { 
				// OK sends whichever color was edited to the watermark and redraws it.
				if (_FillOn)
				{
					_WatermarkView.setColor(_Color);
				}else 
				{
					_WatermarkView.setOutlineColor(_OutlineColor);
				}
				_WatermarkView.invalidate();
			}
		});
		
		// Closing without OK leaves _Color or _OutlineColor changed but the watermark as it was,
		// and a later picker opens with the changed value.
		alert.show();
	}

	/**
	 * Builds managed dialog 0, the color grid that the preview swatch opens with showDialog(0);
	 * other ids go to the superclass. The activity keeps the dialog it created and shows the same
	 * one on later showDialog(0) calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {


		Dialog dialog = null;

		if (id == 0) {
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecter, null);

			GridView gridView = (GridView) dialogView.findViewById(R.id.colorSelectGridView);
			// Each cell's background is set to the table color at its position; the cell text
			// stays empty.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					view.setBackgroundColor(COLOR_TABLE[position]);
					return view;
				}
			};

			// One empty string per color gives the grid one cell per table entry.
			for (int i = 0; i < COLOR_TABLE.length; i++)
				adapter.add("");

			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped color replaces the whole value, alpha included, of the color
					// being edited.
					if(_FillOn)
					{
						_Color = COLOR_TABLE[position];
					} else {
						_OutlineColor = COLOR_TABLE[position];
					}
					// _DialogView is the picker from the latest colorDialog call, so the grid
					// updates that picker's swatch and sliders.
					TextView viewer = (TextView) _DialogView.findViewById(R.id.colorPickerViewer);
					if(_FillOn)
						viewer.setBackgroundColor(_Color);
					else
						viewer.setBackgroundColor(_OutlineColor);
					
					// Setting progress fires the slider's onProgressChanged, which writes the same
					// channel back, so the color is left as picked.
					SeekBar colorPickerSeekBarR = (SeekBar) _DialogView.findViewById(R.id.colorPickerSeekBarR);
					if(_FillOn)
						colorPickerSeekBarR.setProgress((_Color & 0xff0000) >> 16);
					else
						colorPickerSeekBarR.setProgress((_OutlineColor & 0xff0000) >> 16);
					
					SeekBar colorPickerSeekBarG = (SeekBar) _DialogView.findViewById(R.id.colorPickerSeekBarG);
					if(_FillOn)
						colorPickerSeekBarG.setProgress((_Color & 0xff00) >> 8);
					else
						colorPickerSeekBarG.setProgress((_OutlineColor & 0xff00) >> 8);

					SeekBar colorPickerSeekBarB = (SeekBar) _DialogView.findViewById(R.id.colorPickerSeekBarB);
					if(_FillOn)
						colorPickerSeekBarB.setProgress((_Color)& 0xff);
					else
						colorPickerSeekBarB.setProgress((_OutlineColor)& 0xff);

					// Only the grid closes; the picker stays open for adjusting or confirming with
					// OK.
					dismissDialog(0);
				}
			});

			dialog = new AlertDialog.Builder(this)
					.setView(dialogView)
					.setNegativeButton("Cancel", null)
					.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	} 
	
	/**
	 * Toggles the Open/Save panel with its enter or exit animation, like the OpenSave click but
	 * without an interstitial or closing other panels.
	 */
	public void changeVisibilityOfEditorOptions()
	{
		if(_OpenSaveLayout.getVisibility()==View.INVISIBLE)
		{
			_OpenSaveLayout.setVisibility(View.VISIBLE);
			_OpenSaveLayout.startAnimation(_Ulaz);
		}
		else
		{
			_OpenSaveLayout.setVisibility(View.INVISIBLE);
			_OpenSaveLayout.startAnimation(_Izlaz);
		}
	}
	
	/**
	 * Shows a dialog with Facebook, Twitter and Instagram targets; each saves the container to a
	 * new file and hands its path to a share path.
	 */
	public void ShareDialog(final Context c)
	{
		View shareDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_share_layout, null);
		
		final AlertDialog shareDialog = new AlertDialog.Builder(this).create();
		shareDialog.setView(shareDialogView);
		
		
		shareDialogView.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				File path;
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO)
					path = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
				else
					path = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
				// The Facebook button dismisses the dialog whether or not the app is installed;
				// Twitter and Instagram keep it open and call Info with 1 or 2 when their app is
				// missing.
				boolean facebookInstalled = Helper.facebookInstalledOrNot(c.getApplicationContext());
				if(facebookInstalled)
				{
					// The album folder is built under the file from Helper.createFileForSaving,
					// and the path SavePic returns is what gets shared.
					File f = Helper.createFileForSaving();
					String fileName = Helper.SavePic(f.getAbsolutePath()+"/"+getString(R.string.albumName), _ImageTextContainer, c.getApplicationContext());
					shareVia("facebook", fileName,"");
					
				}  

				shareDialog.dismiss();

			}
		});
		
		shareDialogView.findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(IsTwitterInstalled())
				{
					File f = Helper.createFileForSaving();
					String fileName = Helper.SavePic(f.getAbsolutePath()+"/"+getString(R.string.albumName), _ImageTextContainer, _Context);
					// "twi" is matched as a substring of package or activity names in shareVia.
					shareVia("twi", fileName, "");
					
					shareDialog.dismiss();
				}
				else
				{
					Info(1);
				}
			}
		});
		
		shareDialogView.findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(appInstalledOrNot())
				{
					File f = Helper.createFileForSaving();
					String pth = Helper.SavePic(f.getAbsolutePath()+"/"+getString(R.string.albumName), _ImageTextContainer, _Context);
					// Instagram receives a file Uri for the saved path through shareInstagram.
					shareInstagram(Uri.fromFile(new File(pth)));
				}
				else
				{
					Info(2);
				}
			}
		});
		
		shareDialog.show();
		
	}
	
	/**
	 * Replaces the watermark text and _CurrentText with the current local time as year/month/day
	 * hours:minutes on a 24-hour clock.
	 */
	public void setTextToCurrentDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String currentDateandTime = sdf.format(new Date());
		_WatermarkView.setText(currentDateandTime);
		_CurrentText = currentDateandTime;
		 _WatermarkView.invalidate();		
	}
	
	/**
	 * Steps the outline width and applies it. From the start value 1 the watermark receives 2, 3,
	 * 4; after 4 is sent the field is reset to 0, so the next press sends 1 and the cycle repeats.
	 */
	public void setOutlineOption()
	{
	     if (_OutlineWidth <4) 
	     {
	    	_OutlineWidth++;
	     }
	     _WatermarkView.setOutlineWidth(_OutlineWidth);
	     
	    if (_OutlineWidth==4)
	    {
	    	_OutlineWidth=0;
	    }
		_WatermarkView.invalidate();	 
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		 
	}
	/**
    * If device has camera, starts image capture into a new image file,
    * otherwise shows an appropriate toast
    * */
   public void turnOnCamera()
   {
	   // Request code 0 ties the result to the camera branch of onActivityResult; the file path is
	   // stored before launch so that branch, and onSaveInstanceState, can reach the capture.
	   if(hasCamera(this))
	   {
		   Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		   File f = Helper.createImageFile();
		   _SelectedImagePath = f.getAbsolutePath();
		   takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		   startActivityForResult(takePicture, 0);
		   }
	   else
	   {
		   Toast.makeText(this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
	   }
   } 
   /**
    * Opens the gallery if external storage is mounted
    */
   public void turnOnGallery()
   {
	   // When external storage is not mounted nothing happens and no message is shown.
	   if (Environment.getExternalStorageState().equals(
			   Environment.MEDIA_MOUNTED))
	   {
		   openGallery(context);
		   
	   }
   }
   
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
       // Only RESULT_OK is handled; a cancelled camera or gallery request leaves the current
       // picture and watermark untouched.
       super.onActivityResult(requestCode, resultCode, data);

       // -1 means positive result
       if (resultCode == RESULT_OK) {
           switch (requestCode) {

               case 0:
            	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.messageSaved), Toast.LENGTH_LONG).show();
     			   // The media scanner broadcast makes the new capture visible to other apps that
     			   // list media.
     			   Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
     			   File f = new File(_SelectedImagePath);
     			   Uri contentUri = Uri.fromFile(f);
     			   mediaScanIntent.setData(contentUri);
     			   this.sendBroadcast(mediaScanIntent);
     			   displayPhoto();
     			   // The old watermark is removed and rebuilt so its size matches the new picture;
     			   // text, colors and effects set on the old view are not copied, only the font
     			   // and style that initCustomDrawView passes.
     			   _WatermarkView = null;
     			   _WatermarkLayout.removeAllViews();
     			   initCustomDrawView();
                   break;

               case 1:
            	   
                       // The gallery result carries the chosen image as data; getPath turns it
                       // into the file path used for orientation.
                       _ChosenImageUri = data.getData();
                       
                       try {
                   			  _SelectedImagePath = getPath(_ChosenImageUri);

                   		  
                   			if(!checkIfImageIsURL(_SelectedImagePath))
                   				readImageFromGalleryOrCamera(_ChosenImageUri); 
                   			else{
                   				Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
                   			}
                				
                			// The watermark is rebuilt here too, so it is sized to the newly
                			// loaded picture.
                			_WatermarkLayout.removeAllViews();
                			readImageFromGalleryOrCamera(_ChosenImageUri);
                			initCustomDrawView();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
						}
                   		 
                   	
                 break;
           }
       }

      }

	/**
	 * Loads the image at _SelectedImagePath, rotates it by its EXIF orientation, scales it with
	 * calculateFactor, shows it in _View and records its size; it follows the same pipeline as
	 * readImageFromGalleryOrCamera except for where the angle comes from.
	 */
	public void displayPhoto()
	{
		int rotationAngle = 0;	
		try {
				ExifInterface ei		= new ExifInterface(_SelectedImagePath); 
				String orientString 	= ei.getAttribute(ExifInterface.TAG_ORIENTATION);
				// A missing orientation tag is treated as normal, giving no rotation.
				int orientation 		= orientString != null ? Integer.parseInt(orientString) :  
					 ExifInterface.ORIENTATION_NORMAL;
				
		
				// Other orientation values, such as the mirrored ones, leave the angle at 0.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
		} catch (IOException e1) { e1.printStackTrace(); }
		
			// An unreadable EXIF block only skips the rotation; loading continues.
			File file = new File(_SelectedImagePath);
			Uri imageUri = Uri.fromFile(file);
			Bitmap bmp = returnScaledResource(imageUri);
			matrix.set(resetMatrix);
			
			float W = (float)(0.85*_Scrwidth);
			float H = _Scrheight;
			float h = bmp.getHeight();
			float w = bmp.getWidth();
			
			// For a side smaller than the box this is half the side; see the same step in
			// readImageFromGalleryOrCamera.
			float centarW = W/2 - Math.abs((W-w)/2);
			float centarH = H/2 - Math.abs((H-h)/2);
			
			if(rotationAngle != 0)
				matrix.postRotate(rotationAngle, centarW, centarH);	
			Bitmap newbmp = Bitmap.createBitmap
					(bmp, 0, 0,
					 bmp.getWidth(), bmp.getHeight(),
					 matrix, true);
			
			// Same ordered case tests as readImageFromGalleryOrCamera; an unmatched image keeps
			// the previous _Case.
			if(newbmp.getWidth()==newbmp.getHeight())
				_Case = 1;
			if(newbmp.getWidth()>0.85*_Scrwidth && newbmp.getHeight() == _Scrheight)
				_Case = 2;
			if(newbmp.getWidth() <= 0.85*_Scrwidth && newbmp.getHeight() == _Scrheight)
				_Case = 3;
			if(newbmp.getWidth() == 0.85*_Scrwidth && newbmp.getHeight() > _Scrheight)
				_Case = 4;
			if(newbmp.getWidth() == 0.85*_Scrwidth && newbmp.getHeight() <= _Scrheight)
				_Case = 5;
			
			float scaleFactor = calculateFactor(_Case, newbmp);
			matrix.reset();
			matrix.postScale(scaleFactor,scaleFactor);
			
			Bitmap newbmp1 = Bitmap.createBitmap
				(newbmp, 0, 0,
						 newbmp.getWidth(), newbmp.getHeight(),
						 matrix, true);
			
			_View.setImageBitmap(newbmp1);
			
			_Width = newbmp1.getWidth();
			_Height= newbmp1.getHeight();
		    // Cleared so touch gestures start from the unscaled picture.
		    matrix.reset();
	}

	/*************************** Helper functions ********************************/
	
	/**
    * Hide other layouts which have the same "level" as the given one.
    * @param l - layout which should stay as it is
    */
   public void hideOtherLayouts(LinearLayout l)
   {
   	   // Each of the eight panels that is VISIBLE and is not l is hidden with the exit animation;
   	   // l is left as the caller set it.
   	   if(_EditorMenuLayout.getVisibility()==View.VISIBLE)
   	   {
   		   if(l!=_EditorMenuLayout)
   		   {
   			   _EditorMenuLayout.setVisibility(View.INVISIBLE);
   			   _EditorMenuLayout.startAnimation(_Izlaz);
   		   }
   	   }
   	
   	   if(_EditorTextOptionsLayout.getVisibility()==View.VISIBLE)
   	   {
   		   if(l!=_EditorTextOptionsLayout)
   		   {
   			   _EditorTextOptionsLayout.setVisibility(View.INVISIBLE);
   			   _EditorTextOptionsLayout.startAnimation(_Izlaz);
   		   }
   	   }
   	   
   	   if(_EditorShadowOptionsLayout.getVisibility()==View.VISIBLE)
   	   {
   		   if(l!=_EditorShadowOptionsLayout)
   		   {
   			   _EditorShadowOptionsLayout.setVisibility(View.INVISIBLE);
   			   _EditorShadowOptionsLayout.startAnimation(_Izlaz);
   		   }
   	   }
   	   
   	   if(_EditorOutlineOptionsLayout.getVisibility()==View.VISIBLE)
   	   {
   		   if(l!=_EditorOutlineOptionsLayout)
   		   {
   			   _EditorOutlineOptionsLayout.setVisibility(View.INVISIBLE);
   			   _EditorOutlineOptionsLayout.startAnimation(_Izlaz);
   		   }
   	   }
   	
   	   if(_OpacityBarLayout.getVisibility()==View.VISIBLE)
   	   {
   		   if(l!=_OpacityBarLayout)
   		   {
   			   _OpacityBarLayout.setVisibility(View.INVISIBLE);
   			   _OpacityBarLayout.startAnimation(_Izlaz);
   		   }
   	   }
   	   
   	   if(_OpenSaveLayout.getVisibility()==View.VISIBLE)
   	   {
   		   if(l!=_OpenSaveLayout)
   		   {
   			   _OpenSaveLayout.setVisibility(View.INVISIBLE);
   			   _OpenSaveLayout.startAnimation(_Izlaz);
   		   }
   	   }
   	
   	   if(_EditorFillOptionsLayout.getVisibility()==View.VISIBLE)
   	   {
   		   if(l!=_EditorFillOptionsLayout)
   		   {
   			   _EditorFillOptionsLayout.setVisibility(View.INVISIBLE);
   			   _EditorFillOptionsLayout.startAnimation(_Izlaz);
   		   }
   	   }
   	
   	   if(_FontChooserLayout.getVisibility()==View.VISIBLE)
   	   {
   		   if(l!=_FontChooserLayout)
   		   {
   			   _FontChooserLayout.setVisibility(View.INVISIBLE);
   			   _FontChooserLayout.startAnimation(_Izlaz);
   		   }
   	   }
   }

   /**
    * Function for sharing post on social network
    * @param nameApp - name of social network app
    * @param imagePath - image path of post that should be shared
    * @param text - text that should be shared
    */
   @SuppressLint("DefaultLocale")
   public void shareVia(String nameApp, String imagePath, String text)
   {
       // Builds one ACTION_SEND image/jpeg intent for each installed activity whose package or
       // class name, lowercased, contains nameApp, and offers them in a chooser.
       List<Intent> targetedShareIntents = new ArrayList<Intent>();
       Intent share = new Intent(android.content.Intent.ACTION_SEND);
       share.setType("image/jpeg");
       List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
       // With no activity able to receive images, nothing is started.
       if (!resInfo.isEmpty()){
           for (ResolveInfo info : resInfo) {
               Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
               targetedShare.setType("image/jpeg");
               // Matching is by substring, so a short key such as "twi" matches any package or
               // class containing it.
               if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
                   targetedShare.putExtra(Intent.EXTRA_TEXT, text);
                   targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                   targetedShare.setPackage(info.activityInfo.packageName);
                   targetedShareIntents.add(targetedShare);
               }
           }
           // The first match is the chooser's main intent and the rest become extra initial
           // intents; with one match the extras array is empty.
           Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
               chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
           // requestCode 3 makes onResume show the Save interstitial when the user returns from
           // sharing.
           requestCode = 3;
           startActivityForResult(chooserIntent, requestCode);
       }
   }
    @Override
    public void onBackPressed() {
			
			// Back asks for confirmation instead of leaving at once.
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_back_to_mainmenu);
			ImageView no = (ImageView)dialog.findViewById(R.id.CancelButton);
			ImageView yes = (ImageView)dialog.findViewById(R.id.OkButton);
			no.setOnClickListener(new View.OnClickListener()	{ public void onClick(View v) {dialog.dismiss();} });
			yes.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					dialog.dismiss();
					// If WAMS shows an interstitial, finishing waits for onInterstitialClose; if
					// not, the strip, the populated flag and the listener list are cleared and the
					// activity finishes now.
					shouldExitAfterInterstitial = true;
					if(!WAMS.getInstance().showInterstitial(Editor.this, getString(R.string.Save),Editor.this))
					{
						populated = false;
						_Traka.removeAllViews();
						nativeAdListeners.clear();
						Editor.this.finish();
					}
				}
			});
			dialog.show();
    }
    
    @Override
	public void onPause() 
	{
        super.onPause();
        // Only logs; no editor state is saved here.
        Log.v("SSSSSSSS", "Home pressed I went to pause state");
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Set only by shareVia; it is reset so the interstitial appears once per share.
    	if(requestCode == 3)
    	{
    		WAMS.getInstance().showInterstitial(this, getString(R.string.Save),Editor.this);
    		requestCode = 0;

    	}
    	
    	// Re-registers the collected native ad click views whenever any exist.
    	if(!nativeAdListeners.isEmpty())
    		RegisterForNative();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Keeps the capture path in case the editor is recreated while the camera is in front.
    	outState.putString("selectedImagePath", _SelectedImagePath);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Restores the capture path so the camera branch of onActivityResult finds the file after
    	// the activity is recreated.
    	_SelectedImagePath = savedInstanceState.getString("selectedImagePath");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Logs the home key code; every key, this one included, still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.d("Test","Home button pressed!");
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onInterstitialClose(String actionId) {
		// Finishes only for the Save interstitial after a confirmed exit; closing other
		// interstitials, or a Save one after saving or sharing, leaves the activity open.
		if(actionId.equalsIgnoreCase(getString(R.string.Save)) && shouldExitAfterInterstitial)
		{
			populated = false;
			_Traka.removeAllViews();
			nativeAdListeners.clear();
			Editor.this.finish();
		}
	}

	@Override
	public void onWAMSBannerReady(String actionID) {
		// A new banner replaces any earlier one; a null banner leaves the slot as it was.
		View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
		if(banner != null)
		{
			bannerR.removeAllViews();
			bannerR.addView(banner);
		}
	}

	@Override
	public void onWAMSNativeReady(String actionID) {
		// When the menus are not built yet only the flag is set, and initLayouts shows the ad
		// slots later.
		nativeReady  = true;
		if(menusReady)
		{
			Log.v("Native", "Spreman");
			ShowNative();
			ShowNativeFill();
			// The font strip and registration are done here as well, since the menus already
			// exist.
			PopulateFonts();
			RegisterForNative();
		}
	}
	
	/**
	 * Fills nativeAdHolder with a native ad card: an icon loaded by ImageLoader, the title, the
	 * call-to-action text and an AdChoices view; the card's click area is added to
	 * nativeAdListeners for RegisterForNative.
	 */
	public void ShowNative()
	{
		
		  if(nativeAd==null){
			 nativeAd = WAMS.getInstance().getNativeAd(this, getString(R.string.Native));
		  }

		  if(nativeAd != null)
		  {
			  Log.v("NATIVE_TEST", "object received");
			  RelativeLayout nativeContainer = (RelativeLayout)((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					  .inflate(R.layout.native_ad_view, null);
			  
			  ImageView 	nativeIcon 		= 	(ImageView)nativeContainer.findViewById(R.id.native_ad_icon);
			  try
			  {
				  // A failed icon load is logged and the card is still shown.
				  imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), nativeIcon);
			  }
			  catch(Exception e){ Log.e("NATIVE_TEST", "Can not load ad icon for error: " +e.toString()); }
			  
			  TextView 		nativeText 	= 	(TextView)nativeContainer.findViewById(R.id.native_ad_text);
			  String s = nativeAd.getAdTitle();
			  // Titles longer than 20 characters are cut to 20 plus "...": a 25-character title
			  // becomes 23 characters.
			  if(s.length()>20)
			  {
				  CharSequence cs = s.subSequence(0, 20);
				  s = cs.toString().concat("..."); 
			  }
			  nativeText.setText(s);
			  		  
			  Button 	nativeButton 	= 	(Button)nativeContainer.findViewById(R.id.native_ad_button);
			  nativeButton.setText(nativeAd.getAdCallToAction());
			  
			  RelativeLayout nativeAdClick = (RelativeLayout)nativeContainer.findViewById(R.id.native_ad_click_button);
			  AddToNativeListener(nativeAdClick);
			  
			  View nativeChoiseView = new AdChoicesView(this, nativeAd, true);
			  RelativeLayout chView = (RelativeLayout)nativeContainer.findViewById(R.id.native_ad_choise_view);
			  if(nativeChoiseView != null)
			  {
				  chView.removeAllViews();
				  chView.addView(nativeChoiseView);
			  }
			  
			  // Earlier content is removed so repeated calls do not stack cards.
			  nativeAdHolder.removeAllViews();
			  nativeAdHolder.setVisibility(View.VISIBLE);
			  nativeAdHolder.addView(nativeContainer);
		  }
		  else
			  Log.v("NATIVE_TEST", "object NOT received");
	}
	
	/**
	 * Builds the same card as ShowNative from native_ad_view_fill and places it in
	 * nativeAdHolderFill.
	 */
	public void ShowNativeFill()
	{
		
		  if(nativeAd==null){
			 nativeAd = WAMS.getInstance().getNativeAd(this, getString(R.string.Native));
		  }

		  if(nativeAd != null)
		  {
			  Log.v("NATIVE_TEST", "object received");
			  RelativeLayout nativeContainerFill = (RelativeLayout)((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					  .inflate(R.layout.native_ad_view_fill, null);
			  
			  ImageView 	nativeIconFill 		= 	(ImageView)nativeContainerFill.findViewById(R.id.native_ad_icon);
			  try
			  {
				  imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), nativeIconFill);
			  }
			  catch(Exception e){ Log.e("NATIVE_TEST", "Can not load ad icon for error: " +e.toString()); }
			  
			  TextView 		nativeTextFill 	= 	(TextView)nativeContainerFill.findViewById(R.id.native_ad_text);
			  String s = nativeAd.getAdTitle();
			  if(s.length()>20)
			  {
				  CharSequence cs = s.subSequence(0, 20);
				  s = cs.toString().concat("..."); 
			  }
			  nativeTextFill.setText(s);
			  		  
			  Button 	nativeButtonFill 	= 	(Button)nativeContainerFill.findViewById(R.id.native_ad_button);
			  nativeButtonFill.setText(nativeAd.getAdCallToAction());
			  
			  RelativeLayout nativeAdClickFill = (RelativeLayout)nativeContainerFill.findViewById(R.id.native_ad_click_button);
			  AddToNativeListener(nativeAdClickFill);
			  
			  View nativeChoiseViewFill = new AdChoicesView(this, nativeAd, true);
			  RelativeLayout chViewFill = (RelativeLayout)nativeContainerFill.findViewById(R.id.native_ad_choise_view);
			  if(nativeChoiseViewFill != null)
			  {
				  chViewFill.removeAllViews();
				  chViewFill.addView(nativeChoiseViewFill);
			  }
			  
			  // Earlier content is removed so repeated calls do not stack cards.
			  nativeAdHolderFill.removeAllViews();
			  nativeAdHolderFill.setVisibility(View.VISIBLE);
			  nativeAdHolderFill.addView(nativeContainerFill);
		  }
		  else
			  Log.v("NATIVE_TEST", "object NOT received");
	}
	
	/**
	 * Builds a card from native_ad_view_font for the font strip and returns it, or null when no
	 * native ad is available.
	 */
	public RelativeLayout ShowNativeFont()
	{
		RelativeLayout relativeLayout = null;
		  if(nativeAd==null)
		  {
			 nativeAd = WAMS.getInstance().getNativeAd(this, getString(R.string.Native));
		  }

		  if(nativeAd != null)
		  {
			  Log.v("NATIVE_TEST", "object received");
			  
			  relativeLayout = new RelativeLayout(Editor.this);
			  relativeLayout.setMinimumHeight(R.dimen._74sdp);
			  relativeLayout.setMinimumWidth(R.dimen._110sdp);
			  relativeLayout.setVisibility(View.VISIBLE);
			  relativeLayout = (RelativeLayout)((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					  .inflate(R.layout.native_ad_view_font, null);
			  
			  ImageView 	nativeIcon 		= 	(ImageView)relativeLayout.findViewById(R.id.native_ad_icon);
			  try
			  {
				  imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), nativeIcon);
			  }
			  catch(Exception e){ Log.e("NATIVE_TEST", "Can not load ad icon for error: " +e.toString()); }
			  
			  TextView 		nativeText 	= 	(TextView)relativeLayout.findViewById(R.id.native_ad_text);
			  String s = nativeAd.getAdTitle();
			  if(s.length()>20)
			  {
				  CharSequence cs = s.subSequence(0, 20);
				  s = cs.toString().concat("..."); 
			  }
			  nativeText.setText(s);
			  		  
			  Button 	nativeButton 	= 	(Button)relativeLayout.findViewById(R.id.native_ad_button);
			  nativeButton.setText(nativeAd.getAdCallToAction());
			  
			  RelativeLayout nativeAdClick = (RelativeLayout)relativeLayout.findViewById(R.id.native_ad_click_button);
			  // Each strip card adds its own click area, so the list grows by one per ad slot.
			  AddToNativeListener(nativeAdClick);
			  
			  View nativeChoiseView = new AdChoicesView(this, nativeAd, true);
			  RelativeLayout chView = (RelativeLayout)relativeLayout.findViewById(R.id.native_ad_choise_view);
			  if(nativeChoiseView != null)
			  {
				  chView.removeAllViews();
				  chView.addView(nativeChoiseView);
			  }		  
		  }
		return relativeLayout;
	}
	
	/** Adds a view to the list of clickable views of the native ad */
	public void AddToNativeListener(View v)
	{
		nativeAdListeners.add(v);
	}
	
	public void RegisterForNative()
	{
		// An empty list registers nothing. Views are added only while nativeAd is non-null and it
		// is never reset, so a non-empty list means the ad is set; the first click area is passed
		// as the ad's view and the whole list as its clickable views.
		if(!nativeAdListeners.isEmpty())
			nativeAd.registerViewForInteraction(nativeAdListeners.get(0), nativeAdListeners);
	}
	
	public void InitializeList()
	{
		// Starts a fresh empty list; onCreate calls this before any ad card can add a view.
		nativeAdListeners = new ArrayList<View>();
	}
}
