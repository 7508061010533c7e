/*
 * Keeps one process-wide scheduler that wakes PaywallSubscriptionReceiver through a repeating
 * alarm carrying the ACTION_PROCESS_UPDATES action. The first getInstance call builds the
 * PendingIntent once. Every later start or cancel works on that same PendingIntent, so starting
 * one schedule replaces the other instead of adding a second.
 */
package com.zalvarel.goonj.refactor.paywall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalvarel.goonj.receivers.PaywallSubscriptionReceiver;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.utility.Constants;

public class GoonjAlarmManager {
    private static GoonjAlarmManager sInstance;
    private Context mContext;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private PaywallSubscriptionReceiver mPaywallReceiver;

    private GoonjAlarmManager(Context context){
        mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mContext = context;
        mPaywallReceiver = new PaywallSubscriptionReceiver();
        Intent intent = new Intent(mContext,mPaywallReceiver.getClass());
        intent.setAction(PaywallSubscriptionReceiver.ACTION_PROCESS_UPDATES);
        // An equal Intent with the same request code yields the same PendingIntent token, and that
        // token is what cancel and setRepeating match against.
        mPendingIntent = PendingIntent.getBroadcast(mContext,0,intent,0);
    }

    /**
     * This is not synchronised. The context passed on the first call is kept for the life of the
     * process, and contexts passed later are ignored.
     */
    public static GoonjAlarmManager getInstance(Context context){
        if(sInstance == null)
            sInstance = new GoonjAlarmManager(context);
        return sInstance;
    }

    public void startRepeatingAlarm(){
        new Logger().printConsoleLog("Alarm Installed");
        // Cancelling first clears any earlier schedule for this PendingIntent. The first run comes
        // one minute later (60000 ms), then repeats every CHECK_SUBS_STATUS_INTERVAL milliseconds.
        mAlarmManager.cancel(mPendingIntent);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+60000,Constants.CHECK_SUBS_STATUS_INTERVAL,mPendingIntent);
    }

    public void startSmallTimerRepeatingAlarm(){
        new Logger().printConsoleLog("Small Timer Alarm Installed");
        mAlarmManager.cancel(mPendingIntent);
        // Works as startRepeatingAlarm does, except the first run is 15 seconds away (15000 ms)
        // and the period is CHECK_SMALL_SUBS_STATUS_INTERVAL.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+15000,Constants.CHECK_SMALL_SUBS_STATUS_INTERVAL,mPendingIntent);
    }

    public void cancelAlarm(){
        new Logger().printConsoleLog("Cancelled Alarm!");
        mAlarmManager.cancel(mPendingIntent);
    }

    /**
     * The alarm's Intent names only this receiver's class, so the object returned here is not the
     * instance the alarm itself calls.
     */
    public PaywallSubscriptionReceiver getPaywallReceiver(){
        return mPaywallReceiver;
    }
}
