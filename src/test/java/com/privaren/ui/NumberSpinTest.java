/*
 * Checks NumberSpin's stepping through its plus and minus child views, logging every reported
 * change as old>new in mChanges. A range of (min, -1) has no upper end, while a closed range wraps
 * at both ends. A tap reports its step at once, but a hold repeats steps and reports them as one
 * change after release. Held presses are timed by idling the paused main looper for a set
 * duration.
 */
package com.privaren.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The spin rules that the hourglass rests on. */
@RunWith(RobolectricTestRunner.class)
public class NumberSpinTest {
	private final List<String> mChanges = new ArrayList<String>();
	private NumberSpin mSpin;
	private View mPlus;
	private View mMinus;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mSpin = new NumberSpin(activity);
		activity.setContentView(mSpin);
		mSpin.setOnChangeListener(new NumberSpin.OnChangedListener() {
			public void onNumberSpinChanged(NumberSpin spinner, int oldValue, int newValue) {
				// Logging the changes in order lets one string comparison check both how many were
				// reported and their values.
				mChanges.add(oldValue + ">" + newValue);
			}
		});
		mPlus = mSpin.findViewById(com.privaren.scenetimer.R.id.btn_plus);
		mMinus = mSpin.findViewById(com.privaren.scenetimer.R.id.btn_minus);
	}

	@Test
	public void wrapsAtBothEndsOfARange() {
		mSpin.setRange(0, 24);
		mMinus.performClick();
		// The value starts at 0, so minus wraps to the top of the range and plus wraps back from
		// it, as the log shows.
		assertEquals(24, mSpin.getValue());
		mPlus.performClick();
		assertEquals(0, mSpin.getValue());
		assertEquals("[0>24, 24>0]", mChanges.toString());
	}

	@Test
	public void openEndGrowsAndStopsAtTheStart() {
		// With -1 as the top there is no upper end: 99 steps to 100, and minus at the start value
		// 1 stays at 1 instead of wrapping.
		mSpin.setRange(1, -1);
		mSpin.setValue(99);
		mPlus.performClick();
		assertEquals(100, mSpin.getValue());
		mSpin.setValue(1);
		mMinus.performClick();
		assertEquals(1, mSpin.getValue());
	}

	/**
	 * Touches at (1,1) in the button's own coordinates with no meta state, so the event lands
	 * inside the view.
	 */
	private void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				action, 1, 1, 0));
	}

	@Test
	public void tapReportsOnceAndReleaseOfLongPressAddsNoStep() {
		mSpin.setRange(0, 59);
		touch(mPlus, MotionEvent.ACTION_DOWN);
		touch(mPlus, MotionEvent.ACTION_UP);
		// The tap's single step and its report must be done by now, giving exactly one change 0>1.
		shadowOf(getMainLooper()).idle();
		assertEquals("[0>1]", mChanges.toString());
		touch(mPlus, MotionEvent.ACTION_DOWN);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Read before release, so the later check shows that the UP adds no step of its own.
		int repeated = mSpin.getValue();
		touch(mPlus, MotionEvent.ACTION_UP);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(repeated, mSpin.getValue());
		// The whole hold is reported as one change, from 1 to the last repeated value.
		assertEquals("[0>1, 1>" + repeated + "]", mChanges.toString());
	}

	@Test
	public void longPressRepeatsAndReportsOneChange() {
		mSpin.setRange(0, 59);
		// performLongClick starts the repeat with no DOWN; the 250 ms idle lets it step before the
		// UP stops it.
		mPlus.performLongClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
		mPlus.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(3, mSpin.getValue());
		// Three steps and one report: the changes made during a repeat come out only when it ends.
		assertEquals("[0>3]", mChanges.toString());
	}
}
