/*
 * Schedules and cancels alarm-manager broadcasts for a scene timer and a repeating glass tick, and
 * builds or parses the broadcast that carries a scene-switch request. Each static helper gets the
 * AlarmManager, wraps an action intent in a broadcast PendingIntent with request code 0 and
 * FLAG_CANCEL_CURRENT, then calls set, setRepeating or cancel. The inner classes hold action names
 * and extra keys. AlarmIntent and SwitchIntent objects are built through one shared outer
 * instance, because they are non-static inner classes. disableIntent only matches an alarm
 * scheduled with the same action string.
 */
package com.privaren.volume.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class VolumeIntent
{
    private static final String TAG = "VolumeIntent";

    // intents from the alarm manager

    public class AlarmIntent
    {
        // id of the timer
        public static final String TIMER_ID = "timer_id";
        public static final String SCENE_ID = "scene_id";
        public static final String VIBRATE = "vibrate";
        // intent to start the process
        public static final String ALERT_ACTION = "com.privaren.scenetimer.ALARM_ALERT";

        /**
         * -1 marks an unset id: enableAlert schedules nothing when either id is -1, and
         * importAlarmIntent keeps -1 when the extra is absent.
         */
        public int mTimerID = -1;
        public int mSceneID = -1;
        public boolean mVibrate = false;
    }

    // broadcast intents
    public class SwitchIntent
    {

        public static final String SWITCH_ACTION = "com.privaren.scenemodepro.SWITCH_SCENE";

        public static final String SCENE_ID = "scene_id";
        public static final String FEEDBACK = "feedback";
        public static final String SAVE_SIP = "save_sip";
        public static final String SIP_NAME = "sip_name";

        public int mSceneID = -1;
        public int mFeedback = 0;
        public boolean mSaveSIP = false;
        public String mSipName = null;

        /**
         * Sends the current field values as extras. The name extra is left out when null, so read
         * on the receiving side then sets mSipName to null.
         */
        public void broadcast(Context context)
        {
            Intent intent = new Intent(SWITCH_ACTION);
            intent.putExtra(SCENE_ID, mSceneID);
            intent.putExtra(FEEDBACK, mFeedback);
            intent.putExtra(SAVE_SIP, mSaveSIP);
            if (null != mSipName)
                intent.putExtra(SIP_NAME, mSipName);
            context.sendBroadcast(intent);
        }

        /**
         * Returns false only for a null intent. Missing int and boolean extras keep each field's
         * prior value, but a missing name extra overwrites mSipName with null.
         */
        public boolean read(Intent intent)
        {
            if (null == intent)
                return false;
            mSceneID = intent.getIntExtra(SCENE_ID, mSceneID);
            mFeedback = intent.getIntExtra(FEEDBACK, mFeedback);
            mSaveSIP = intent.getBooleanExtra(SAVE_SIP, mSaveSIP);
            mSipName = intent.getStringExtra(SIP_NAME);
            return true;
        }
    }

    public class UpdateIntent
    {
        public static final String UPDATE_ACTION = "com.privaren.scenemodepro.UPDATE_SCENE";
    }

    public class GlassTickIntent
    {
        public static final String GLASS_TICK_ACTION = "com.privaren.scenetimer.GLASS_TICK_ACTION";
    }

    public class GlassEndIntent
    {
        public static final String GLASS_END_ACTION = "com.privaren.scenetimer.GLASS_END_ACTION";
    }

    /**
     * Lets the static methods construct the non-static inner classes.
     */
    private static final VolumeIntent mThis = new VolumeIntent();

    static void enableAlert(Context context, int timer_id, int scene_id, boolean bVibrate, long atTimeInMillis)
    {
        if (-1 != timer_id && -1 != scene_id)
        {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(AlarmIntent.ALERT_ACTION);
            intent.putExtra(AlarmIntent.TIMER_ID, timer_id);
            intent.putExtra(AlarmIntent.SCENE_ID, scene_id);
            intent.putExtra(AlarmIntent.VIBRATE, bVibrate);
            // Intent matching ignores extras and the request code is always 0. So a new alert
            // replaces any pending one, and only one alert is scheduled at a time.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
        }
    }

    static void enableGlassTick(Context context, long endTime, long interval)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(GlassTickIntent.GLASS_TICK_ACTION);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Example: now is 1000, endTime is 10500 and interval is 1000. 9500 % 1000 is 500, so the
        // first tick is at 1500 and a later tick lands on 10500. If endTime has passed, the
        // remainder is zero or negative and the first tick is at or before now. An interval of 0
        // throws ArithmeticException.
        long triggerAtTime = System.currentTimeMillis();

        // align the first tick so that the ticks end exactly at endTime
        triggerAtTime += (endTime - triggerAtTime) % interval;

        // Ticks keep firing past endTime until disableIntent is called with GLASS_TICK_ACTION.
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, sender);
    }

    static void enableGlassEnd(Context context, boolean bVibrate, long atTimeInMillis)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(GlassEndIntent.GLASS_END_ACTION);
        intent.putExtra(AlarmIntent.VIBRATE, bVibrate);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
    }

    /**
     * The bare action intent matches alarms scheduled with extras too, because extras do not count
     * in intent matching.
     */
    static void disableIntent(Context context, String action)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
    }

    /**
     * Returns null for a null intent. Otherwise, absent extras fall back to -1, -1 and false.
     */
    public static AlarmIntent importAlarmIntent(Intent intent)
    {
        AlarmIntent aiHR = null;
        if (null != intent)
        {
            aiHR = mThis.new AlarmIntent();
            aiHR.mTimerID = intent.getIntExtra(AlarmIntent.TIMER_ID, aiHR.mTimerID);
            aiHR.mSceneID = intent.getIntExtra(AlarmIntent.SCENE_ID, aiHR.mSceneID);
            aiHR.mVibrate = intent.getBooleanExtra(AlarmIntent.VIBRATE, aiHR.mVibrate);
        }
        return aiHR;
    }

    /**
     * Each call returns a fresh request with defaults -1, 0, false and null. Set its fields before
     * calling broadcast.
     */
    public static SwitchIntent newSwitchIntent()
    {
        return mThis.new SwitchIntent();
    }

    /**
     * Carries no extras, only UPDATE_ACTION.
     */
    public static void broadcastUpdateScene(Context context)
    {
        Intent intent = new Intent(UpdateIntent.UPDATE_ACTION);
        context.sendBroadcast(intent);
    }
}
