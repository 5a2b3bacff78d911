/*
 * Reschedules the notification alarm when the device finishes booting, by logging the boot
 * broadcast and handing the scheduling to Utils.scheduleNotificationAlarm.
 */
package biz.ralnorex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import biz.ralnorex.util.Utils;

/**
 * Handle when device boot
 */
public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SAMPLE-APP", "==============OnBootReceiver==============");

        Utils.scheduleNotificationAlarm(context);
    }
}
