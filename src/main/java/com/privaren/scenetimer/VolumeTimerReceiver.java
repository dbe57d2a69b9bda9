package com.privaren.scenetimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privaren.util.EasyUtility;
import com.privaren.volume.util.Timers;
import com.privaren.volume.util.VolumeIntent;

//-----------------------------------------
// VolumeTimerReceiver
//-----------------------------------------
public class VolumeTimerReceiver extends BroadcastReceiver
{
	// constants..........................................................................

	// member variables...................................................................

	// public methods.....................................................................
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String strAction = intent.getAction();

		// Boot, clock changes, time zone changes and package replacement all reschedule the next
		// alarm from the stored timers. After a reboot the earlier AlarmManager alarm is gone, and
		// after a clock change it may fire at the wrong moment.
		if(strAction.equals(Intent.ACTION_BOOT_COMPLETED))	{
			//부팅 완료 시 설정된 알람 시간을 복구해 줘야한다.
			_handleChangedIntent(context, intent);

		} else if(strAction.equals(Intent.ACTION_TIME_CHANGED)) {
			//TIME변경시 넘어오는 경우가 종종 있다.
			//이때는 설정된 알람 시간을 복구해 줘야한다.
			_handleChangedIntent(context, intent);

		} else if(strAction.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
			//TIME ZONE변경시 넘어오는 경우가 종종 있다.
			//이때는 설정된 알람 시간을 복구해 줘야한다.
			_handleChangedIntent(context, intent);

		} else if(strAction.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			//PACKAGE 변경시 입수된다.
			_handleChangedIntent(context, intent);

		} else if (strAction.equals(VolumeIntent.AlarmIntent.ALERT_ACTION)) {
			//Alarm manager가 제발된거다.
			_handleAlarmIntent(context, intent);

		} else if(strAction.equals(VolumeIntent.GlassEndIntent.GLASS_END_ACTION)) {
			_handleGlassEndIntent(context, intent);
		}
	} //onReceive()

	// package methods....................................................................

	// protected methods..................................................................
	//TIME관련 지정으로 다시 알람을 설정하는 작업.
	public void _handleChangedIntent(Context context, Intent intent) {
		//Alarm 재설정 작업을 한다.
		// CPU를 깨운다.
		EasyUtility.WakeLock.acquire(context, false);
		// A wake lock is held around setNextAlarm. Acquire and release must stay paired in every
		// handler.
		Timers.setNextAlarm(context);
		//CPU를 sleep시킨다.
		EasyUtility.WakeLock.release(false);
	}

	//Alarm manager 실행했따가 바로 Intent로 들어오는 경우 실행될 루틴.
	public void _handleAlarmIntent(Context context, Intent intent) {
		//Intent로 부터 Alarm정보를 구한다.
		//CPU를 깨운다.
		EasyUtility.WakeLock.acquire(context, false);

        // The alarm's scene and vibrate flag are forwarded as a switch broadcast, with mFeedback
        // set to 1 for vibrate and 0 otherwise.
        VolumeIntent.AlarmIntent ai = VolumeIntent.importAlarmIntent(intent);
        VolumeIntent.SwitchIntent siIntent = VolumeIntent.newSwitchIntent();
        siIntent.mSceneID = ai.mSceneID;
        siIntent.mFeedback = (ai.mVibrate ? 1 : 0);
        // The switch is broadcast first. setNextAlarm below then schedules the following
        // occurrence.
        siIntent.broadcast(context);

		//이 시점에서 마지막 알람이 설정한 시간이 되었다면
		//다음시간으로 넘어간다.
		Timers.setNextAlarm(context);

		EasyUtility.WakeLock.release(false);
	}

	//Glass timer가 끝났다.
	public void _handleGlassEndIntent(Context context, Intent intent) {
		EasyUtility.WakeLock.acquire(context, false);
		// The wake lock keeps the CPU awake while endVolumeGlass runs from this broadcast.
		Timers.endVolumeGlass(context);
		EasyUtility.WakeLock.release(false);
	}
	// private methods....................................................................

	// inner classes......................................................................
}
