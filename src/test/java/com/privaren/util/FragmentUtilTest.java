/*
 * Shows FmDgAbout and plain fragments through FragmentUtil in a support FragmentActivity, then
 * checks the FragmentManager. Each helper call is followed by idling the main looper, so the
 * transaction it commits has run before the assertions. showAbout passes the icon, name and thanks
 * resource ids as arguments, and the dialog reads what to show from them.
 */
package com.privaren.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.privaren.Keys;
import com.privaren.R;
import com.privaren.ui.FmDgAbout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about dialog fragment and the fragment helpers, in a caller's activity. */
@RunWith(RobolectricTestRunner.class)
public class FragmentUtilTest {
	private FragmentActivity mActivity;
	private FragmentManager mManager;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		mManager = mActivity.getSupportFragmentManager();
	}

	private FmDgAbout showAbout() {
		FmDgAbout about = new FmDgAbout();
		Bundle args = new Bundle();
		args.putInt(FmDgAbout.APP_ICON_ID, com.privaren.scenetimer.R.drawable.icon);
		args.putInt(FmDgAbout.APP_NAME_ID, com.privaren.scenetimer.R.string.app_name);
		args.putInt(FmDgAbout.THANKS_ID, com.privaren.scenetimer.R.string.thanks_caption);
		about.setArguments(args);
		// Shown under Keys.TAG_DIALOG, the tag that the replace test looks up.
		FragmentUtil.ShowDialog(mManager, about, Keys.TAG_DIALOG);
		shadowOf(getMainLooper()).idle();
		return about;
	}

	@Test
	public void aboutFragmentShowsAppOpensWebPageAndClosesOnOk() {
		FmDgAbout about = showAbout();
		View view = about.getView();
		// The name view holds the app name and its version on two lines.
		assertEquals("Scene Timer\nv1.0", ((TextView) view.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals(mActivity.getString(com.privaren.scenetimer.R.string.thanks_caption),
				((TextView) view.findViewById(R.id.tv_thanks)).getText().toString());
		// There is one back-stack entry because ShowDialog's transaction goes on the back stack,
		// which OK later pops.
		assertEquals(1, mManager.getBackStackEntryCount());
		view.findViewById(R.id.btn_more).performClick();
		// The more button starts an activity for a web page; the shadow keeps the intent instead
		// of launching it.
		Intent web = shadowOf(mActivity).getNextStartedActivity();
		assertEquals("http://apps.example/application-list.html", web.getDataString());
		view.findViewById(R.id.btn_ok).performClick();
		shadowOf(getMainLooper()).idle();
		// After OK and idling, the dialog is removed and the back stack is empty again.
		assertFalse(about.isAdded());
		assertEquals(0, mManager.getBackStackEntryCount());
	}

	@Test
	public void showDialogReplacesTheOneUnderSameTag() {
		FmDgAbout first = showAbout();
		FmDgAbout second = showAbout();
		// Showing a second dialog under the same tag removes the first, so the tag finds the newer
		// one.
		assertFalse(first.isAdded());
		assertSame(second, mManager.findFragmentByTag(Keys.TAG_DIALOG));
	}

	@Test
	public void showFragmentOnBackStackAndClearBackStack() {
		Fragment one = new Fragment();
		// Passing true makes each call add a back-stack entry, and the second fragment replaces
		// the first in the content view.
		FragmentUtil.ShowFragment(mManager, one, android.R.id.content, true);
		FragmentUtil.ShowFragment(mManager, new Fragment(), android.R.id.content, true);
		shadowOf(getMainLooper()).idle();
		assertEquals(2, mManager.getBackStackEntryCount());
		assertFalse(one.isAdded());
		FragmentUtil.ClearBackStack(mManager);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, mManager.getBackStackEntryCount());
		// ClearBackStack pops every entry, which leaves no fragment in the content view.
		assertTrue(mManager.findFragmentById(android.R.id.content) == null);
	}
}
