package com.privaren.actionbar;

import android.app.Activity;

/**
 * Base of the screens that show their options menu in the action bar; the bar is the platform's
 * own, given by the app theme.
 */
public class ActionBarActivity extends Activity {
}
