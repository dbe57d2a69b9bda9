/*
 * Acts as an entry gate. It closes at once unless an account check passes, then asks the scene
 * provider for a cursor. When a cursor comes back it sets up the layout and banner, starts
 * SceneTimer and finishes. When the cursor is null it shows an alert whose OK button opens a web
 * page and closes the activity.
 */
package com.privaren.scenetimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.privaren.ui.AboutDialog;
import com.privaren.util_sdk5.EasyCheck;
import com.privaren.volume.util.Scenes;

public class VolumeTimer extends Activity {

	// constants..........................................................................

	//Dialog ids
	private static final int DIALOG_ABOUT = 1;

	//------------------------------------

	// member variables...................................................................
	private AdView mAdView = null;

	//------------------------------------

    //------------------------------------
    // public overrided methods..........................................................
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // When EasyCheck.GAccount.check fails, the activity finishes and returns before any layout
        // is set.
        if(!EasyCheck.GAccount.check(this)) {
            // Account를 확보할 수 없다.
            finish();
            return;
        }

		// Provider를 통해 저장된 Scene 정보를 구해온다.
		Cursor ret = Scenes.getScenesCursor(getContentResolver());
		// Only whether a cursor comes back matters; it is closed at once without being read.
		if(null != ret) {
			ret.close();
			setContentView(R.layout.volume_timer);

			//add ad and registration ad listener
			mAdView = (AdView)findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			// ad listener
			mAdView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			});

			//바로 Main화면으로~!
			Intent intent = new Intent(this, SceneTimer.class);
			// Hands off to SceneTimer and finishes, so this activity does not stay on the back
			// stack.
			startActivity(intent);
			finish();

		} else {
			//No Volume toggle scanned.
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.warning_no_volume_toggle))
			.setPositiveButton(android.R.string.ok, 
					new DialogInterface.OnClickListener() {
				// OK opens the apps web page in a browser and finishes this activity; the alert
				// has no other button.
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// no scene toggle.
					//여기에서도 우리의 App을 소개하는 Web으로 이동함과 동시에
					// 자신은 종료한다.
					Uri uri = Uri.parse("http://apps.example/2010/09/application-list.html");
					Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(launchIntent);
					VolumeTimer.this.finish();
				}
			})
			.show();        					
		}
    }
   //-----------------------------------

	@Override
	protected void onDestroy() {
		// Only the path that found scenes has a banner.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

    //------------------------------------
 	// Options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The string resource id doubles as the menu item id, so onOptionsItemSelected matches on
	    // R.string.menu_about_caption.
	    menu.add(0, R.string.menu_about_caption, 0, R.string.menu_about_caption).setIcon(R.drawable.ic_about);

	    return super.onCreateOptionsMenu(menu);
	}

	//------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
	    
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.string.menu_about_caption:
	    	// Shows the About dialog built in onCreateDialog; every other item goes to the
	    	// superclass.
	    	showDialog(DIALOG_ABOUT);
	    	break;
	    	
	    default:
	    	bRet = super.onOptionsItemSelected(item);
	    	break;
	    }
 	            
	    return bRet;
	}

    //------------------------------------
	// Dialogs
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
		case DIALOG_ABOUT:
			// Built on the first request for DIALOG_ABOUT; any other id falls back to the
			// superclass.
			dialog = new AboutDialog(this,
					R.drawable.icon,
					R.string.app_name,
					R.string.thanks_caption,
					R.string.history_caption);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

    //------------------------------------
}
