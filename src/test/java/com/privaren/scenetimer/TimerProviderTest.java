/*
 * Tests the timer ContentProvider through the app's ContentResolver and the Timers helpers built
 * on it. Each test starts from the six timers the store begins with, numbered from 1, so the next
 * insert gets id 7. On an item URI, delete only narrows to that row with the caller's selection,
 * while update ignores the selection entirely. URIs or operations that the provider does not serve
 * throw.
 */
package com.privaren.scenetimer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.privaren.volume.util.Timers;
import com.privaren.volume.util.Timers.TimerColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The timer store at content://com.privaren.scenetimer/timer. */
@RunWith(RobolectricTestRunner.class)
public class TimerProviderTest {
	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

	private static Uri timer(int id) {
		return ContentUris.withAppendedId(TimerColumns.CONTENT_URI, id);
	}

	@Test
	public void queriesInsertsUpdatesDeletesAndTypes() {
		Cursor all = Timers.getTimersCursor(mResolver);
		assertEquals(6, all.getCount());
		all.moveToLast();
		// importFromCursor reads the row at the cursor's current position; the last of the six is
		// Lunch.
		assertEquals("Lunch", Timers.importFromCursor(all, 0).mName);
		all.close();
		Timers.TimerInfo sleep = Timers.createTimerInfo(RuntimeEnvironment.getApplication(), 5);
		assertEquals(22, sleep.mHour);
		assertEquals(127, sleep.mDaysOfWeek);

		int id = Timers.addTimer(mResolver, "Gym");
		assertEquals(7, id);
		// addTimer leaves these two columns at their defaults, which read back as an empty string
		// and 0.
		Cursor added = mResolver.query(timer(id), new String[] { "rev_str1", "rev_int3" }, null, null, null);
		added.moveToFirst();
		assertEquals("", added.getString(0));
		assertEquals(0, added.getInt(1));
		added.close();
		Timers.TimerInfo gym = Timers.createTimerInfo(RuntimeEnvironment.getApplication(), id);
		// A new timer starts on scene 1.
		assertEquals(1, gym.mSceneID);
		gym.mHour = 6;
		Timers.exportToResolver(mResolver, gym);
		assertEquals(6, Timers.createTimerInfo(RuntimeEnvironment.getApplication(), id).mHour);
		Timers.deleteTimer(RuntimeEnvironment.getApplication(), id);
		// After a delete, getTimerCursor returns null rather than an empty cursor.
		assertNull(Timers.getTimerCursor(mResolver, id));

		assertEquals("vnd.android.cursor.dir/scenes", mResolver.getType(TimerColumns.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/scenes", mResolver.getType(timer(3)));
	}

	@Test
	public void deleteKeepsCallersWhereToItsRowAndUpdateGoesByIdOnly() {
		// Matching "Weekday morning" excludes row 2, so nothing is deleted. An always-true
		// selection still deletes only row 2, leaving five rows.
		assertEquals(0, mResolver.delete(timer(2), "name=?", new String[] { "Weekday morning" }));
		assertEquals(1, mResolver.delete(timer(2), "1=1 OR 1=1", null));
		assertEquals(5, Timers.getTimersCursor(mResolver).getCount());
		ContentValues values = new ContentValues();
		values.put(TimerColumns.COL_HOUR, 5);
		// name=? matches no row, yet row 3 is updated. Row 1 keeping hour 8 shows that the change
		// stayed on row 3.
		assertEquals(1, mResolver.update(timer(3), values, "name=?", new String[] { "nobody" }));
		assertEquals(5, Timers.createTimerInfo(RuntimeEnvironment.getApplication(), 3).mHour);
		assertEquals(8, Timers.createTimerInfo(RuntimeEnvironment.getApplication(), 1).mHour);
	}

	@Test
	public void unknownUrlsAreRefused() {
		Uri other = Uri.parse("content://com.privaren.scenetimer/other");
		// Each entry is one refused case: an unknown path, an insert on an item URI, an update on
		// the whole table, a delete on an unknown path and a type query for an unknown path.
		Runnable[] calls = {
			() -> mResolver.query(other, null, null, null, null),
			() -> mResolver.insert(timer(3), new ContentValues()),
			() -> mResolver.update(TimerColumns.CONTENT_URI, new ContentValues(), null, null),
			() -> mResolver.delete(other, null, null),
			() -> mResolver.getType(other),
		};
		for (Runnable call : calls) {
			try {
				call.run();
				// fail throws an AssertionError, which the catch does not take, so a call that is
				// accepted fails the test.
				fail("accepted");
			} catch (IllegalArgumentException | UnsupportedOperationException expected) {
			}
		}
	}
}
