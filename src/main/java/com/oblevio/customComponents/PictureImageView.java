/*
 * Draws a movable, scalable and rotatable block of multi-line text in a view of fixed size given
 * at construction. Touch events feed a scale detector, a rotate detector and a one-finger drag,
 * which update _ScaleFactor, _LastAngle and _PosX/_PosY; each handled event ends with invalidate
 * so onDraw repaints with them. Setters change text, colour, outline, shadow, opacity, font and
 * alignment, and take effect on the next draw. onDraw applies a pending alignment once, then
 * translates, scales and rotates the canvas and paints an optional outline pass followed by the
 * fill pass.
 */
package com.oblevio.customComponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.calbetec.R;

public class PictureImageView extends View {
	/**
	 * Previous pointer position, used to turn each move into a position delta.
	 */
	private float _LastTouchX;
	private float _LastTouchY;
	/**
	 * Rotation in degrees, accumulated from the rotate detector and applied around the centre of
	 * the first line.
	 */
	private float _LastAngle = 0.f;
	private String _Text;
	private int _Color;
	/**
	 * Fixed view size from the constructor; onMeasure reports it whatever the parent allows, and
	 * the alignment positions are computed from _Width.
	 */
	private int _Width, _Height;
	private Style _Style;
	private boolean _OutlineOn;
	private Style _StyleOutline;
	private int _OutlineWidth, _ColorOutline;
	private int _Opacity;
	private float _Xshadow, _Yshadow, _Radius;
	/**
	 * Pending alignment: 1 left, 2 centre, 3 right; onDraw applies it once and resets it to 0 so a
	 * later drag is not undone on the next draw.
	 */
	private int _Alignment;
	private Typeface _Font;
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Pointer whose movement drives the drag; it passes to the other finger when it lifts.
	 */
	private int _ActivePointerId = INVALID_POINTER_ID;
	private float _ScaleFactor = 1.f;
	private RotateGestureDetector.OnRotationGestureListener _Listener;
	private ScaleGestureDetector _ScaleDetector;
	private RotateGestureDetector _RotateDetector;
	private boolean _NoTouch = false;
	Paint paint = new Paint();
	/**
	 * Bounds of the longest line, refreshed on each draw and used for alignment and the rotation
	 * pivot.
	 */
	private Rect _TextRect;
	private float _PosX, _PosY;
	Display _Display;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * DRAG while one finger is down, NONE after it lifts or the gesture ends.
	 */
	int mode = NONE;

	public PictureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		_ScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// The RotateListener passed here receives the detector's OnRotation callbacks, which
		// update _LastAngle.
		_RotateDetector = new RotateGestureDetector(new RotateListener(this._Listener));
	}

	public PictureImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only this constructor sets the text defaults, _TextRect and _Display, all of which onDraw
	 * reads.
	 */
	public PictureImageView(Context context, int w, int h, DisplayMetrics dm) {
		this(context, null, 0);
		_TextRect = new Rect();
		_Width = w;
		_Height = h;
		_Text = context.getString(R.string.defoultText);
		_Color = context.getResources().getColor(R.color.font_color);
		_OutlineOn = false;
		_Style = Style.FILL;
		_StyleOutline = Style.STROKE;
		_OutlineWidth = 2;
		_Opacity = 255;
		_Xshadow = 0;
		_Yshadow = 0;
		_Radius = 0;
		_Alignment = 2;
		// Physical screen size in inches, from pixels over dpi; a diagonal of 7 inches or more
		// picks the tablet font size. For example 4.5 by 7.5 inches gives a diagonal of about 8.7,
		// so the tablet size is used.
		float x = (dm.widthPixels / dm.xdpi);
		float y = (dm.heightPixels / dm.ydpi);
		int _Size;
		if (Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)) >= 7.0) {
			_Size = getResources().getDimensionPixelSize(R.dimen.FontSizeForTablet);
		} else {
			_Size = getResources().getDimensionPixelSize(R.dimen.FontSize);
		}
		paint.setTextSize(_Size);
		final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		_Display = wm.getDefaultDisplay();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (_NoTouch) {
			return false;
		}
		// Both detectors see every event before the drag logic, so scale and rotation update
		// alongside the drag.
		_ScaleDetector.onTouchEvent(ev);
		_RotateDetector.onTouchEvent(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			mode = DRAG;
			// Coordinates are truncated to whole pixels here, but not on later moves.
			_LastTouchX = (int) ev.getX(); // store pressed value;
			_LastTouchY = (int) ev.getY(); // store y coordinate of pressed
											// pixel
			_ActivePointerId = ev.getPointerId(0);
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			// Index of the finger that lifted; if it was the one driving the drag, the other of
			// the first two pointers takes over, and mode becomes NONE so the remaining finger
			// does not drag until a new down.
			final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == _ActivePointerId) {
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				_LastTouchX = ev.getX(newPointerIndex);
				_LastTouchY = ev.getY(newPointerIndex);
				_ActivePointerId = ev.getPointerId(newPointerIndex);
				mode = NONE;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			
			_ActivePointerId = INVALID_POINTER_ID;
			mode = NONE;
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			
			_ActivePointerId = INVALID_POINTER_ID;
			mode = NONE;
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				final int pointerIndex = ev.findPointerIndex(_ActivePointerId);
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);
				// Position changes only while no pinch is in progress, but the last point is still
				// updated so the text does not jump when the pinch ends. For example, last x 100
				// and new x 130 move _PosX by 30.
				if (!_ScaleDetector.isInProgress()) {
					final float dx = x - _LastTouchX;
					final float dy = y - _LastTouchY;
					_PosX += dx;
					_PosY += dy;
				}
				_LastTouchX = x;
				_LastTouchY = y;
			} else if (mode == ZOOM) {
				if (ev.getPointerCount() == 2) {
				}
			}
		}
		// Every handled event triggers a redraw and is consumed.
		invalidate();
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		paint.setColor(_Color);
		paint.setStyle(_Style);
		paint.setAlpha(_Opacity);
		paint.setTypeface(_Font);
		paint.setShadowLayer(_Radius, _Xshadow, _Yshadow, Color.BLACK);
		paint.setStrokeWidth(_OutlineWidth);
		// measure text width
		paint.getTextBounds(maxLine(), 0, maxLine().length(), _TextRect);

		// Alignment example: _Width 600 and a text width of 200 give a centre x of 300 - 100 = 200
		// and a right x of 400; the integer division drops any half pixel.
		if (_Alignment == 1) {
			_PosX = 0;
			_PosY = 0;
			_Alignment = 0;
		} else if (_Alignment == 2) {
			_PosX = _Width / 2 - _TextRect.width() / 2;
			_PosY = 0;
			_Alignment = 0;
		} else if (_Alignment == 3) {
			_PosX = _Width - _TextRect.width();
			_PosY = 0;
			_Alignment = 0;
		}

		// Order matters: translate by the drag offset, then scale, then rotate about the pivot, so
		// the scale also applies to the pivot and to the line spacing.
		canvas.translate(_PosX, _PosY);
		canvas.scale(_ScaleFactor, _ScaleFactor);

		// The first line's top sits at half the gap between display height and view height. The
		// pivot is the middle of that line, and both passes below start their baseline from it.
		int firstLineTop = (_Display.getHeight() - _Height) / 2;
		canvas.rotate(_LastAngle, _TextRect.right / 2, firstLineTop + _TextRect.height() / 2);

		// The outline pass is drawn first with the outline style and colour, so the fill pass that
		// follows paints on top of it.
		if (_OutlineOn) {
			paint.setStyle(_StyleOutline);
			paint.setColor(_ColorOutline);
			int _gX = 0;
			// The first baseline is the line's top less the text top, which is negative above the
			// baseline.
			int _gY = firstLineTop - _TextRect.top;
			for (String line : _Text.split("\n")) {
				canvas.drawText(line, _gX, _gY, paint);
				// ascent is negative, so each line moves down by its text height plus 20 px. For
				// example, ascent -30 and descent 8 give a step of 58.
				_gY -= paint.ascent() - paint.descent() - 20.f;
			}
		}

		// The fill settings are set again because the outline pass changed style and colour, and
		// setColor also resets the alpha, so opacity must follow it.
		paint.setColor(_Color);
		paint.setStyle(_Style);
		paint.setAlpha(_Opacity);
		paint.setTypeface(_Font);
		paint.setShadowLayer(_Radius, _Xshadow, _Yshadow, Color.BLACK);
		paint.setStrokeWidth(_OutlineWidth);

		int _gX = 0;
		int _gY = firstLineTop - _TextRect.top;
		for (String line : _Text.split("\n")) {
			canvas.drawText(line, _gX, _gY, paint);
			_gY -= paint.ascent() - paint.descent() - 20.f;
		}
		canvas.restore();
	}

	/**
	 * Returns the line with the most characters, the first one on ties; for example "ab\ncde"
	 * gives "cde". It picks by character count, not by measured width.
	 */
	public String maxLine() {
		String line = "";
		for (String s : _Text.split("\n")) {
			if (s.length() > line.length()) {
				line = s;
			}
		}
		return line;
	}

	/**
	 * Angle in degrees, from -180 to 180, of the line from the second pointer to the first; the
	 * event needs at least two pointers.
	 */
	protected float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	@SuppressLint("FloatMath")
	protected float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into point.
	 */
	protected void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(_Width, _Height);
	}

	/**
	 * While disabled, onTouchEvent returns false at once, so the detectors see no events and
	 * position, scale and angle stay fixed.
	 */
	public void RemoveTouchListener() {
		_NoTouch = true;
	}

	public void EnableTouchListener() {
		_NoTouch = false;
	}

	public void setText(String t) {
		this._Text = t;
	}

	/**
	 * Combines the typeface with style flags d for the next draw.
	 */
	public void setFont(Typeface t, int d) {
		this._Font = Typeface.create(t, d);
	}

	public void setOutlineColor(int c) {
		this._ColorOutline = c;
	}

	public void setStyleOutline(Style s) {
		this._StyleOutline = s;
	}

	public boolean isOutlineOn() {
		return _OutlineOn;
	}

	public void setOutlineOn(boolean _OutlineOn) {
		this._OutlineOn = _OutlineOn;
	}

	/**
	 * A width of 0 is ignored and the previous width kept.
	 */
	public void setOutlineWidth(int w) {
		if (w != 0) {
			this._OutlineWidth = w;
		}
	}

	public void setColor(int c) {
		this._Color = c;
	}

	/**
	 * 0 selects fill and 1 stroke; any other value keeps the current style.
	 */
	public void setStyle(int s) {
		if (s == 0) {
			_Style = Style.FILL;
		} else if (s == 1) {
			_Style = Style.STROKE;
		}
	}

	/**
	 * Applied as the paint alpha, 0 to 255.
	 */
	public void setOpacity(int op) {
		this._Opacity = op;
	}

	/**
	 * Shadow blur radius and offset, drawn in black; a radius of 0 draws no shadow.
	 */
	public void setShadow(int r, int x, int y) {
		this._Radius = r;
		this._Xshadow = x;
		this._Yshadow = y;
	}

	/**
	 * Takes effect once on the next draw, after which onDraw resets it.
	 */
	public void setAlignment(int a) {
		this._Alignment = a;
	}

	// Rotation
	private class RotateListener extends RotateGestureDetector implements RotateGestureDetector.OnRotationGestureListener {
		public RotateListener(OnRotationGestureListener listener) {
			super(listener);
		}

		@Override
		public boolean OnRotation(RotateGestureDetector rotateDetector) {
			// Each callback subtracts the detector's angle from the running total.
			_LastAngle -= rotateDetector.getAngle();
			return false;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor accumulates across gestures: 1.0 times 1.2 becomes 1.2, while 5.5 times
			// 1.2 would be 6.6 and is capped at 6.
			_ScaleFactor *= detector.getScaleFactor();
			// Don't let the object get too small or too large.
			_ScaleFactor = Math.max(0.1f, Math.min(_ScaleFactor, 6.0f));
			return true;
		}
	}
}
