/*
 * Drives the rotation detector with one- and two-finger events built by Touches and records every
 * angle its listener receives. It then checks the finger spacing, midpoint and line angle that
 * Helper computes from a single event. JUnit builds a new instance for each test method, so the
 * detector and the recorded list start empty every time.
 */
package com.calbetec;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.oblevio.customComponents.RotateGestureDetector;
import com.oblevio.helper.Helper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The geometry that moving, pinching and turning rest on. */
@RunWith(RobolectricTestRunner.class)
public class GestureRulesTest {
	/**
	 * Angles in the order the detector reported them; the list's size counts the callbacks.
	 */
	private final List<Float> reported = new ArrayList<Float>();
	private final RotateGestureDetector detector = new RotateGestureDetector(new RotateGestureDetector.OnRotationGestureListener() {
		@Override
		public boolean OnRotation(RotateGestureDetector rotationDetector) {
			reported.add(rotationDetector.getAngle());
			return true;
		}
	});

	@Test
	public void rotationReportsTheTurnSinceTheLastMoveOnlyWhileTwoFingersAreDown() {
		detector.onTouchEvent(Touches.event(MotionEvent.ACTION_DOWN, 0, 0));
		detector.onTouchEvent(Touches.event(MotionEvent.ACTION_MOVE, 10, 10));
		// A lone finger's move gives no report.
		assertEquals(0, reported.size());

		detector.onTouchEvent(Touches.event(Touches.second(MotionEvent.ACTION_POINTER_DOWN), 0, 0, 100, 0));
		detector.onTouchEvent(Touches.event(MotionEvent.ACTION_MOVE, 0, 0, 100, 100));
		detector.onTouchEvent(Touches.event(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
		// Going from (100,0) to (100,100) and then to (0,100), the line between the fingers turns
		// 45 degrees each time. Both reports are -45, so each is the step since the previous move,
		// not the running total of -90. The pointer-down itself reports nothing.
		assertEquals(2, reported.size());
		assertEquals(-45f, reported.get(0), 0.01f);
		assertEquals(-45f, reported.get(1), 0.01f);

		detector.onTouchEvent(Touches.event(Touches.second(MotionEvent.ACTION_POINTER_UP), 0, 0, 0, 100));
		detector.onTouchEvent(Touches.event(MotionEvent.ACTION_MOVE, 5, 5));
		assertEquals(2, reported.size());
	}

	@Test
	public void rotationAcrossTheHalfTurnIsASmallStep() {
		// The line's angle goes from 179 to -179 degrees: a turn of 2 degrees, not of -358.
		detector.onTouchEvent(Touches.event(MotionEvent.ACTION_DOWN, 0, 0));
		// 100 times tan 1 degree is about 1.7455, so the fingers' line sits 1 degree off the
		// horizontal, first on one side and then on the other.
		detector.onTouchEvent(Touches.event(Touches.second(MotionEvent.ACTION_POINTER_DOWN), 0, 0, 100, -1.7455f));
		detector.onTouchEvent(Touches.event(MotionEvent.ACTION_MOVE, 0, 0, 100, 1.7455f));
		assertEquals(2f, Math.abs(reported.get(0)), 0.01f);
	}

	@Test
	public void spacingMidPointAndAngleOfTwoFingers() {
		MotionEvent twoFingers = Touches.event(MotionEvent.ACTION_MOVE, 10, 20, 40, 60);
		assertEquals(50f, Helper.spacing(twoFingers), 0.001f);
		PointF mid = new PointF();
		Helper.midPoint(mid, twoFingers);
		assertEquals(25f, mid.x, 0.001f);
		assertEquals(40f, mid.y, 0.001f);
		// With dx 30 and dy 40, the spacing is sqrt(900 + 1600) = 50 and the midpoint is the two
		// averages. The angle is atan2(20 - 60, 10 - 40) = -126.87, so it runs from the second
		// finger to the first.
		assertEquals(-126.87f, Helper.rotation(twoFingers), 0.01f);
	}
}
