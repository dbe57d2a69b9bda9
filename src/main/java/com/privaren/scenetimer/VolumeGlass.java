/*
 * Runs the countdown screen. The user picks a scene, a duration in hours and minutes and a vibrate
 * flag, all kept in GlassPref, and the Run button starts or stops the countdown through Timers.
 * StatusPref.mGlassLong holds the countdown's end time in milliseconds, or -1L when none is
 * running. _updateTimeUI and _updateDisplayTime read it to switch the controls between editing and
 * countdown modes; while a countdown runs, the spinners show the time left instead of the saved
 * duration. The static mThis lets the nested UpdateReceiver refresh the live instance on tick and
 * end broadcasts.
 */
package com.privaren.scenetimer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.privaren.actionbar.ActionBarActivity;
import com.privaren.ui.AboutDialog;
import com.privaren.ui.NumberSpin;
import com.privaren.ui.VolumeModeButtonH;
import com.privaren.volume.util.Timers;
import com.privaren.volume.util.VolumeIntent;

//-----------------------------------------
// VolumeGlass
//-----------------------------------------
public class VolumeGlass extends ActionBarActivity implements View.OnClickListener, NumberSpin.OnChangedListener {

    // constants..........................................................................
    private static final String TAG = "VolumeGlass";
    /**
     * Request code for the scene picker; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    public static final int ACT_REQUEST_SCENE = 1;

    //Dialog ids
    private static final int DIALOG_ABOUT = 1;

    // member variables...................................................................
    static VolumeGlass mThis = null;
    /**
     * Stays false through onCreate, so the first onResume skips refreshing a scene button that
     * onCreate has just set; every later resume refreshes it.
     */
    private boolean mNeedUpdateUI = false;
    /**
     * Kept so that onDestroy can destroy the banner.
     */
    private AdView mAdView = null;

    // public methods.....................................................................
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mThis = this;

        setContentView(R.layout.volume_glass);
        // The banner is requested here, and the listener below makes it visible only once an ad
        // has loaded.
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

        // The controls are filled from the saved GlassPref, so the last chosen scene, duration and
        // vibrate flag reappear.
        TimerPrefs.GlassPref pref = TimerPrefs.getGlassPref(this);
        VolumeModeButtonH vmb = (VolumeModeButtonH) findViewById(R.id.vmb_scene);
        vmb.setValue(pref.mGlassScene);
        vmb.setOnClickListener(this);

        NumberSpin ns = (NumberSpin) findViewById(R.id.ns_hour);
        ns.setTitle(getString(R.string.hours_caption));
        ns.setRange(0, 24);
        ns.setValue(pref.mGlassHour);
        ns.setOnChangeListener(this);

        ns = (NumberSpin) findViewById(R.id.ns_minute);
        ns.setTitle(getString(R.string.minutes_caption));
        ns.setRange(0, 59);
        ns.setValue(pref.mGlassMinute);
        ns.setOnChangeListener(this);

        ImageButton imgBtn = (ImageButton) findViewById(R.id.btn_vibrate);
        imgBtn.setImageResource((pref.mGlassVibrate) ? R.drawable.ic_vibration : R.drawable.ic_non_vibration);
        imgBtn.setOnClickListener(this);

        findViewById(R.id.btn_run).setOnClickListener(this);
        findViewById(R.id.iv_scenetimer).setOnClickListener(this);

        // Sets the enabled states and the Run caption from the current status, and fills the
        // spinners with the saved duration when idle.
        _updateTimeUI();

        TimerPrefs.StatusPref spref = TimerPrefs.getStatusPref(this);
        // -1L means no countdown is running, so only an active countdown replaces the spinner
        // values with the time left.
        if(-1L != spref.mGlassLong) {
            _updateDisplayTime();
        }
        mNeedUpdateUI = false;
    }

    //------------------------------------

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped on the first resume after onCreate; after that, for example on return from the
        // scene picker, the scene button is refreshed.
        if(mNeedUpdateUI) {
            VolumeModeButtonH vmb = (VolumeModeButtonH) findViewById(R.id.vmb_scene);
            vmb.refreshSceneInfo();
        }
        mNeedUpdateUI = true;

    }
    //------------------------------------

    @Override
    protected void onDestroy() {
        // The static reference is cleared so that UpdateReceiver stops touching this instance once
        // it is destroyed.
        mThis = null;
        mAdView.destroy();
        super.onDestroy();
    }

    //------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the picker started with ACT_REQUEST_SCENE is handled; the
        // superclass still receives every result.
        if ( ACT_REQUEST_SCENE == requestCode && RESULT_OK == resultCode) {
            // _id를 인자로 얻는다.
            if( null != data) {
                TimerPrefs.GlassPref pref = TimerPrefs.getGlassPref(this);
                // The current scene is the fallback, so a result without an _id extra changes
                // nothing; the preference is saved and the button updated only when the id
                // differs.
                int sceneID = data.getIntExtra("_id", pref.mGlassScene);
                if(pref.mGlassScene != sceneID) {
                    pref.mGlassScene = sceneID;
                    pref.savePref(this);

                    // update UI
                    VolumeModeButtonH vmb = (VolumeModeButtonH) findViewById(R.id.vmb_scene);
                    vmb.setValue(sceneID);
                }
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //------------------------------------

    @Override
    public void onClick(View v) {
        // Read once up front; only the vibrate case changes and saves it.
        TimerPrefs.GlassPref pref = TimerPrefs.getGlassPref(this);
        switch(v.getId()) {
            case R.id.vmb_scene:{
                // Scene selector 실행.
                Intent i = new Intent(v.getContext(), ModeSelector.class);
                // The chosen scene comes back through onActivityResult under ACT_REQUEST_SCENE.
                startActivityForResult(i, ACT_REQUEST_SCENE);
            }break;

            case R.id.iv_go_web: {
                // Opens the apps web page in a browser and closes this screen.
                Uri uri = Uri.parse("http://apps.example/2010/09/application-list.html");
                Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(launchIntent);
                finish();
            }break;

            case R.id.iv_scenetimer:{
                // Switches to the SceneTimer screen and finishes this one.
                Intent i = new Intent(this, SceneTimer.class);
                startActivity(i);
                finish();
            }break;

            case R.id.btn_vibrate: {
                // Flips the flag, saves it at once and swaps the icon to match.
                pref.mGlassVibrate = !pref.mGlassVibrate;
                pref.savePref(v.getContext());
                int imgResID = (pref.mGlassVibrate) ? R.drawable.ic_vibration : R.drawable.ic_non_vibration;

                ImageButton imgBtn = (ImageButton) findViewById(R.id.btn_vibrate);
                imgBtn.setImageResource(imgResID);
            }break;

            case R.id.btn_run: {
                TimerPrefs.StatusPref spref = TimerPrefs.getStatusPref(this);
                // An idle status starts a countdown, and any other value stops the running one.
                if (-1L == spref.mGlassLong)
                    Timers.beginVolumeGlass(v.getContext());
                else
                    Timers.endVolumeGlass(v.getContext());

                // The time left is shown first, then _updateTimeUI sets the controls for the new
                // status; when that status is idle it overwrites the spinners with the saved
                // duration.
                _updateDisplayTime();
                _updateTimeUI();
            }break;

            default:break;
        }
    }

    //------------------------------------
    // NumberSpin.OnChangedListener
    @Override
    public void onNumberSpinChanged(NumberSpin ns, int oldVal, int newVal) {
        // Each spinner change is saved at once. The value is read back from the spinner rather
        // than taken from newVal, and spinners with other ids are ignored.
        TimerPrefs.GlassPref pref = TimerPrefs.getGlassPref(this);
        switch(ns.getId()) {
            case R.id.ns_hour: {
                pref.mGlassHour = ns.getValue();
                pref.savePref(ns.getContext());
            }break;

            case R.id.ns_minute: {
                pref.mGlassMinute = ns.getValue();
                pref.savePref(ns.getContext());
            }break;

            default:break;
        }
    }

    //------------------------------------
    // Dialogs
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
            case DIALOG_ABOUT:
                // Built the first time showDialog(DIALOG_ABOUT) is called from the options menu;
                // the Activity keeps and reuses it after that.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.volume_glass_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    //------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_about:
                showDialog(DIALOG_ABOUT);
                break;

            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }

        return bRet;
    }

    // package methods....................................................................
    public static class UpdateReceiver extends BroadcastReceiver {
        /**
         * Acts only while an instance is held in mThis. A tick broadcast refreshes the time left;
         * the end broadcast first sets mGlassLong to -1L on the status object, then refreshes both
         * the time and the control states.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (strAction.equals(VolumeIntent.GlassTickIntent.GLASS_TICK_ACTION)) {
                if (mThis != null) {
                    mThis._updateDisplayTime();
                }
            } else if (strAction.equals(VolumeIntent.GlassEndIntent.GLASS_END_ACTION)) {
                if (mThis != null) {
                    TimerPrefs.StatusPref sp = TimerPrefs.getStatusPref(context);
                    sp.mGlassLong = -1L;
                    mThis._updateDisplayTime();
                    mThis._updateTimeUI();
                }
            }
        }
    }

    // protected methods..................................................................
    protected void _updateTimeUI() {
        // Idle (-1L) enables every input, shows the Start caption and restores the saved hours and
        // minutes. A running countdown disables the scene, vibrate and spinner controls and shows
        // Stop, leaving the spinner values to _updateDisplayTime.
        TimerPrefs.StatusPref spref = TimerPrefs.getStatusPref(this);
        if(-1L == spref.mGlassLong) {
            VolumeModeButtonH vmb = (VolumeModeButtonH) findViewById(R.id.vmb_scene);
            vmb.setEnabled(true);
            ImageButton imgBtn = (ImageButton) findViewById(R.id.btn_vibrate);
            imgBtn.setEnabled(true);

            Button btnRun = (Button) findViewById(R.id.btn_run);
            btnRun.setText(R.string.start_caption);

            TimerPrefs.GlassPref pref = TimerPrefs.getGlassPref(this);
            NumberSpin ns = (NumberSpin) findViewById(R.id.ns_hour);
            ns.setValue(pref.mGlassHour);
            ns.setEnabled(true);

            ns = (NumberSpin) findViewById(R.id.ns_minute);
            ns.setValue(pref.mGlassMinute);
            ns.setEnabled(true);

        } else {
            VolumeModeButtonH vmb = (VolumeModeButtonH) findViewById(R.id.vmb_scene);
            vmb.setEnabled(false);
            ImageButton imgBtn = (ImageButton) findViewById(R.id.btn_vibrate);
            imgBtn.setEnabled(false);

            Button btnRun = (Button) findViewById(R.id.btn_run);
            btnRun.setText(R.string.stop_caption);

            NumberSpin ns = (NumberSpin) findViewById(R.id.ns_hour);
            ns.setEnabled(false);

            ns = (NumberSpin) findViewById(R.id.ns_minute);
            ns.setEnabled(false);
        }
    }

    //------------------------------------

    protected void _updateDisplayTime() {
        TimerPrefs.StatusPref pref = TimerPrefs.getStatusPref(this);
        long lMinute = DateUtils.MINUTE_IN_MILLIS;

        // Counts whole minutes left plus one: an end 125.5 minutes away gives 125 + 1 = 126, shown
        // as 2 hours and 6 minutes. Integer division truncates toward zero, so 30 seconds past the
        // end still gives 0 + 1 = 1.
        long lRemaining = ((pref.mGlassLong - System.currentTimeMillis()) / lMinute) + 1;

        // The result turns negative once the end is two or more minutes past, and it is shown as
        // zero.
        if (0 > lRemaining)
            lRemaining = 0;

        NumberSpin ns = (NumberSpin) findViewById(R.id.ns_hour);
        int nTmp = (int) (lRemaining / 60);
        ns.setValue(nTmp);

        ns = (NumberSpin) findViewById(R.id.ns_minute);
        nTmp = (int) (lRemaining % 60);
        ns.setValue(nTmp);
    }

}
