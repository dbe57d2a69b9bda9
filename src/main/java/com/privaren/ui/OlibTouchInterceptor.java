/*
 * List view that lets the user reorder rows by dragging a handle view inside each row. A
 * touch-down on the handle, seen in onInterceptTouchEvent, snapshots the row into a translucent
 * floating window. onTouchEvent then moves that window with the finger, reports row changes to the
 * DragListener, and auto-scrolls when the finger nears the top or bottom. On release or cancel the
 * floating window and its bitmap are discarded, and the DropListener receives the start and end
 * positions if they differ. Dragging stays inactive until init() supplies the handle id and
 * snapshot colour and at least one listener is set.
 */
package com.privaren.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.privaren.util.BitmapUtil;

/* DragListView */
// Simple List View Item Dragging Slider
// init() must be called before dragging works,
// then set a drag and/or drop listener.

public class OlibTouchInterceptor extends ListView {
	private static final String TAG = "OlibTouchInterceptor";

	public interface DragListener {
		public void onDragBegin(int nBeginIndex);

		public void onDragStop(int nCurIndex);

		public void onDragging(int from, int to);
	}

	public interface DropListener {
		public void onDrop(int from, int to);
	}

	protected DragListener mDragListener = null;
	protected DropListener mDropListener = null;
	private WindowManager mWindowManager = null;

	protected boolean mbInit = false;
	/**
	 * Reused for every hit test, so a touch-down allocates no rectangle.
	 */
	protected Rect mTempRect = new Rect();
	protected int mnDraggerViewID = -1;
	protected int mnDraggerBackGroundColor = -1;
	// Moving DragView
	protected ImageView mDragView = null;
	protected Bitmap mDragBitmap = null;
	/**
	 * One layout object reused for the floating window, from its creation through every move.
	 */
	protected WindowManager.LayoutParams mlpDragView = new WindowManager.LayoutParams();
	// Relative height of DragView and touch point
	protected int mDragPoint = -1;
	/**
	 * Difference between screen Y and list Y, added to list coordinates to place the floating
	 * window on screen.
	 */
	protected int mCoordOffset = -1;
	// Start of drag List Item Position
	protected int mFirstDragPos = -1;
	// Current Touch List Item Position
	protected int mDragPos = -1;
	protected int mHeight = -1;
	protected int mTouchSlop = -1;
	/**
	 * Auto-scroll zones: above mUpperBound the list scrolls down, and below mLowerBound it scrolls
	 * up.
	 */
	protected int mUpperBound = -1;
	protected int mLowerBound = -1;
	protected int mItemHeight = -1;

	public OlibTouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWindowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void init(int nDraggerViewID, int nDraggerBackGroundColor) {
		mnDraggerViewID = nDraggerViewID;
		mnDraggerBackGroundColor = nDraggerBackGroundColor;
		mbInit = true;
	}

	public void setDragListener(DragListener dragListener) {
		mDragListener = dragListener;
	}

	public void setDropListener(DropListener dropListener) {
		mDropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mbInit) {
			Log.d(TAG, "Need to call init() first!!");
			return super.onInterceptTouchEvent(ev);
		}

		// Check Drag is...
		if (mDragListener == null && mDropListener == null)
			return super.onInterceptTouchEvent(ev);

		final int nAction = ev.getAction();
		switch (nAction) {
		case MotionEvent.ACTION_DOWN:
			int nEvX = (int) ev.getX();
			int nEvY = (int) ev.getY();
			int nEvPos = pointToPosition(nEvX, nEvY);
			if (nEvPos != INVALID_POSITION) {
				View vwEvItem = getChildAt(nEvPos - getFirstVisiblePosition());

				// Example: a touch at y 250 in a row whose top is 220 gives mDragPoint 30, which
				// keeps that spot of the row under the finger. Both values must be set before
				// startDragging, which uses them to place the window.
				mDragPoint = nEvY - vwEvItem.getTop();
				mCoordOffset = ((int) ev.getRawY()) - nEvY;

				// Each row must contain a view with the id given to init(); that view supplies the
				// hit area.
				View vwDragger = vwEvItem.findViewById(mnDraggerViewID);
				Rect rcDragger = mTempRect;
				vwDragger.getDrawingRect(rcDragger);

				// The hit area is the dragger's horizontal span over the full row height, in row
				// coordinates like the touch point checked below.
				rcDragger.offset(vwDragger.getLeft(), 0);
				rcDragger.bottom = vwEvItem.getHeight();

				Log.d(TAG, String.format("(%03d, %03d), (%s), (%03d, %03d)",
						nEvX, nEvY, rcDragger.toString(), vwDragger.getLeft(),
						vwDragger.getTop()));
				if (!rcDragger.contains(nEvX - vwEvItem.getLeft(), nEvY
						- vwEvItem.getTop())) {
					// Touch is outside the dragger area
					mDragView = null;
					return super.onInterceptTouchEvent(ev);
				}

				startDragging(vwEvItem, nEvY);
				mDragPos = nEvPos;
				mFirstDragPos = mDragPos;
				mHeight = getHeight();
				// Move Up. The screen moves down
				mUpperBound = Math.min(nEvY - mTouchSlop, mHeight / 3);
				// Move Down. The screen moves up
				mLowerBound = Math.max(nEvY + mTouchSlop, mHeight * 2 / 3);
				mItemHeight = vwEvItem.getHeight();

				if (mDragListener != null)
					mDragListener.onDragBegin(mFirstDragPos);
				// Returning false leaves the touch-down with the list and its rows. The drag then
				// continues in onTouchEvent, which acts only while mDragView is set.
				return false;
			}
		// An invalid position falls through to the superclass handling.
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mbInit) {
			Log.d(TAG, "Need to call init() first!!");
			return super.onTouchEvent(ev);
		}
		// Check Drag is...
		if (mDragListener == null && mDropListener == null)
			return super.onTouchEvent(ev);
		if (mDragView == null) {
			// no drag in progress
			return super.onTouchEvent(ev);
		}
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			dragView(x, y);
			int itemnum = pointToPosition(x, y);
			if (itemnum == INVALID_POSITION)
				break;
			// onDragging fires once on a touch-down and afterwards only when the row under the
			// finger changes.
			if (action == MotionEvent.ACTION_DOWN
					|| itemnum != mDragPos) {
				if (mDragListener != null)
					mDragListener.onDragging(mDragPos, itemnum);
				mDragPos = itemnum;
			}
			int speed = 0;
			adjustScrollBounds(y);
			// Example: with list height 900, mLowerBound 600 and row height 96, y 800 lies past
			// (900 + 600) / 2 = 750 and scrolls 32 px per event, while y 650 scrolls 12 px.
			if (y > mLowerBound) {
				// scroll the list up a bit
				speed = y > (mHeight + mLowerBound) / 2 ? mItemHeight / 3
						: mItemHeight / 8;
			} else if (y < mUpperBound) {
				// scroll the list down a bit
				speed = y < mUpperBound / 2 ? -mItemHeight / 3
						: -mItemHeight / 8;
			}
			Log.d(TAG, String.format("(%03d, %03d), %03d)", x, y, speed));
			
			// Screen Scrolling via setSelectionFromTop
			if (speed != 0) {
				// Get List View Item Position
				int nTmpY = mHeight / 2;
				int ref = pointToPosition(0, nTmpY);

				while (ref == -1) {
					// At least one pixel a step, so a list with no divider height still ends.
					nTmpY += Math.max(getDividerHeight(), 1);
					ref = pointToPosition(0, nTmpY);
					if (nTmpY >= mHeight)
						break;
				}
				Log.d(TAG,
						String.format("(%03d, %03d)", ref,
								getFirstVisiblePosition()));
				View v = getChildAt(ref - getFirstVisiblePosition());
				if (v != null) {
					// Get Y Pos
					int pos = v.getTop();
					// Placing that row at its current top minus speed shifts the content by speed
					// pixels; a positive speed moves the rows up.
					setSelectionFromTop(ref, pos - speed);
					Log.d(TAG,
							String.format("(%03d, %03d, %03d)", ref, pos, speed));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDragging();
			// onDragStop and onDrop fire only when mDragPos is a valid adapter position, and a
			// drop back onto the starting row is not reported.
			if( mDragListener != null && 
				mDragPos >= 0 && 
				mDragPos < getCount()) {
				mDragListener.onDragStop(mDragPos);
			}
			if (mDropListener != null && 
				mDragPos >= 0 && 
				mDragPos < getCount()) {
				if(mFirstDragPos != mDragPos) {
					mDropListener.onDrop(mFirstDragPos, mDragPos);
				}
			}
			// Cleared so the next drag starts fresh; stopDragging has already cleared mDragView,
			// so later events go to the superclass.
			mFirstDragPos = -1;
			mDragPos = -1;
		default:
			break;
		}
		// Every event is consumed while a floating row exists.
		return true;
	}

	/**
	 * The zones set at touch-down may be narrower so that the starting point does not scroll at
	 * once. They widen to the full top or bottom third once the finger has moved out of that
	 * third.
	 */
	private void adjustScrollBounds(int y) {
		if (y >= mHeight / 3) {
			mUpperBound = mHeight / 3;
		}
		if (y <= mHeight * 2 / 3) {
			mLowerBound = mHeight * 2 / 3;
		}
	}

	private void startDragging(View vwItem, int y) {
		// Removes any floating row left from an earlier drag before making a new one.
		stopDragging();

		vwItem.setDrawingCacheEnabled(true);

		Drawable drwOrg = vwItem.getBackground();
		// The colour is painted only for the snapshot; the original background is restored right
		// after.
		vwItem.setBackgroundColor(mnDraggerBackGroundColor);
		Bitmap bitmap = BitmapUtil.BitmapConverter.copyAlphabet(vwItem.getDrawingCache(), 
													 mnDraggerBackGroundColor, 
													 80);
		vwItem.setBackgroundDrawable(drwOrg);
		vwItem.setDrawingCacheEnabled(false);

		mlpDragView.gravity = Gravity.TOP;
		mlpDragView.x = 0;
		mlpDragView.y = y - mDragPoint + mCoordOffset;
		mlpDragView.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mlpDragView.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not touchable, so touch events keep reaching the list underneath the floating window;
		// keep-screen-on holds only while the window exists.
		mlpDragView.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mlpDragView.format = PixelFormat.TRANSLUCENT;
		mlpDragView.windowAnimations = 0; // No animation

		ImageView v = new ImageView(getContext());
		v.setImageBitmap(bitmap);
		mDragBitmap = bitmap;

		mWindowManager.addView(v, mlpDragView);
		mDragView = v;
	}

	private void stopDragging() {
		// The view leaves the window manager and drops its image before the bitmap is recycled, so
		// nothing is left drawing that bitmap.
		if (mDragView != null) {
			mDragView.setVisibility(View.GONE);
			mWindowManager.removeView(mDragView);
			mDragView.setImageDrawable(null);
			mDragView = null;
		}
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
	}

	private void dragView(int x, int y) {
		// Follow the touch point, clamped to the list bounds
		mlpDragView.y = y - mDragPoint + mCoordOffset;

		// Example: with mCoordOffset 150, list height 900 and row height 96, the window Y is held
		// between 150 and 954, so the row stays over the list.
		if (mlpDragView.y < mCoordOffset) {
			mlpDragView.y = mCoordOffset;
		}

		if (mlpDragView.y > (mHeight - mItemHeight + mCoordOffset)) {
			mlpDragView.y = (mHeight - mItemHeight + mCoordOffset);
		}
		mWindowManager.updateViewLayout(mDragView, mlpDragView);
	}
}
