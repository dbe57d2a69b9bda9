/*
 * Drives OlibTouchInterceptor, a list whose rows can be dragged and dropped, with touch events
 * built by hand, and logs its drag and drop callbacks in mEvents. show fills the list and lays it
 * out before init is called and the listeners are set. event aims each touch at the middle of a
 * row. The window manager's shadow shows the drag image as an added window view for as long as a
 * drag lasts. The second test counts pointToPosition calls, so a search that never ends fails
 * instead of hanging.
 */
package com.privaren.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dragging a row of the list by its dragger view and dropping it on another row. */
@RunWith(RobolectricTestRunner.class)
public class OlibTouchInterceptorTest {
	private final List<String> mEvents = new ArrayList<String>();

	private static MotionEvent event(int action, View row) {
		// Uses x 10 and the row's vertical middle, in the list's coordinates, so the touch lands
		// on that row; for example, a row at top 48 with height 48 gives y 72.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				10, row.getTop() + row.getHeight() / 2, 0);
	}

	/** Fills the list with rows, dragged by their text, and records what it reports. */
	private OlibTouchInterceptor show(Activity activity, OlibTouchInterceptor list, int rows) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			items.add("Row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		activity.setContentView(list);
		// Idling lays out the list, so getChildAt returns the rows that the tests aim at.
		shadowOf(getMainLooper()).idle();
		// text1 is the root view of simple_list_item_1, so each whole row acts as its own drag
		// handle.
		list.init(android.R.id.text1, Color.MAGENTA);
		list.setDragListener(new OlibTouchInterceptor.DragListener() {
			public void onDragBegin(int nBeginIndex) {
				mEvents.add("begin " + nBeginIndex);
			}

			public void onDragStop(int nCurIndex) {
				mEvents.add("stop " + nCurIndex);
			}

			public void onDragging(int from, int to) {
				mEvents.add("drag " + from + ">" + to);
			}
		});
		list.setDropListener(new OlibTouchInterceptor.DropListener() {
			public void onDrop(int from, int to) {
				mEvents.add("drop " + from + ">" + to);
			}
		});
		return list;
	}

	@Test
	public void dragShowsImageAndDropReportsBothRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OlibTouchInterceptor list = show(activity, new OlibTouchInterceptor(activity, null), 8);
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		// Counts the window views before the drag, so the drag image is the first view added after
		// them.
		int before = windows.getViews().size();

		list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, list.getChildAt(0)));
		View image = windows.getViews().get(before);
		// The drag image is an ImageView that has a drawable set.
		assertNotNull(((ImageView) image).getDrawable());
		list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, list.getChildAt(2)));
		list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, list.getChildAt(2)));
		// The count is back to where it started, so releasing removed the drag image.
		assertEquals(before, windows.getViews().size());
		// DOWN reports the begin and a drag from 0 to 0, the move over row 2 reports 0>2, and UP
		// stops at 2 and drops row 0 on row 2.
		assertEquals("[begin 0, drag 0>0, drag 0>2, stop 2, drop 0>2]", mEvents.toString());
	}

	@Test
	public void dragToTheTopOverAListWithNoRowMidwayAndNoDividerEnds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The count is kept in an array so that the anonymous subclass can raise it.
		final int[] probes = { 0 };
		OlibTouchInterceptor list = show(activity, new OlibTouchInterceptor(activity, null) {
			@Override
			public int pointToPosition(int x, int y) {
				// a search for the row midway that never ends fails here instead of hanging
				assertTrue(++probes[0] < 100000);
				return super.pointToPosition(x, y);
			}
		}, 2);
		// With no divider the rows touch each other, the case the test name says must still end.
		list.setDividerHeight(0);
		View row = list.getChildAt(0);
		list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, row));
		// A move to y 1, the list's top edge, over row 0.
		list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_MOVE, 10, 1, 0));
		list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, row));
		// Ending on the starting row gives a stop but no drop and no further drag report.
		assertEquals("[begin 0, drag 0>0, stop 0]", mEvents.toString());
	}
}
