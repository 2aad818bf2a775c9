package com.oblevio.customComponents;

import android.view.MotionEvent;

/**
 * Follows the first two fingers on the screen. While both are down, every move reports to the
 * listener, and {@link #getAngle()} gives how many degrees the line between the two fingers has
 * turned since the last report, counter-clockwise on the screen being positive.
 */
public class RotateGestureDetector {
	private static final int INVALID_POINTER_ID = -1;
	private final OnRotationGestureListener _Listener;
	/**
	 * Ids are kept, not indices, because indices shift as other fingers lift.
	 */
	private int _FirstPointerId = INVALID_POINTER_ID;
	private int _SecondPointerId = INVALID_POINTER_ID;
	private float _LineAngle;
	private float _Angle;

	public interface OnRotationGestureListener {
		boolean OnRotation(RotateGestureDetector rotationDetector);
	}

	public RotateGestureDetector(OnRotationGestureListener listener) {
		_Listener = listener;
	}

	/** Degrees that the line between the two fingers turned since the last report. */
	public float getAngle() {
		return _Angle;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			_FirstPointerId = event.getPointerId(event.getActionIndex());
			// A new gesture drops any second finger left from the last one.
			_SecondPointerId = INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the first two fingers count; a third is ignored.
			if (_SecondPointerId == INVALID_POINTER_ID) {
				_SecondPointerId = event.getPointerId(event.getActionIndex());
				// Taking the baseline here makes the first move report only the turn since the
				// second finger landed.
				_LineAngle = lineAngle(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (_FirstPointerId != INVALID_POINTER_ID && _SecondPointerId != INVALID_POINTER_ID) {
				float angle = lineAngle(event);
				// The difference is brought into -180..180, so crossing the atan2 seam is a small
				// turn and not a jump of a whole circle.
				_Angle = (_LineAngle - angle) % 360;
				if (_Angle > 180) {
					_Angle -= 360;
				} else if (_Angle < -180) {
					_Angle += 360;
				}
				_LineAngle = angle;
				if (_Listener != null) {
					_Listener.OnRotation(this);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			int pointerId = event.getPointerId(event.getActionIndex());
			if (pointerId == _FirstPointerId) {
				// The second finger becomes the first, and turning stops until another finger
				// lands and sets a new baseline.
				_FirstPointerId = _SecondPointerId;
				_SecondPointerId = INVALID_POINTER_ID;
			} else if (pointerId == _SecondPointerId) {
				_SecondPointerId = INVALID_POINTER_ID;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_FirstPointerId = INVALID_POINTER_ID;
			_SecondPointerId = INVALID_POINTER_ID;
			break;
		default:
			break;
		}
		// Every event is consumed, whether or not it fed a rotation.
		return true;
	}

	private float lineAngle(MotionEvent event) {
		// Called only while both ids are set; a lifted id would give index -1.
		int first = event.findPointerIndex(_FirstPointerId);
		int second = event.findPointerIndex(_SecondPointerId);
		double deltaY = event.getY(first) - event.getY(second);
		double deltaX = event.getX(first) - event.getX(second);
		return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
	}
}
