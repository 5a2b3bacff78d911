package biz.ralnorex.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import biz.ralnorex.service.NotificationService;
import biz.ralnorex.util.Utils;

/**
 * Handle on broadcast intent for alarm notification service
 */

public class OnAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Start service if internet connection exist
        if (Utils.checkInternetConnection(context)) {
            // Without a connection this alarm queues no work; nothing is retried until the alarm
            // fires again.
            Intent intentService = new Intent(context, NotificationService.class);
            NotificationService.enqueueWork(context, intentService);
        }
    }
}
