/*
 * Static helpers used across the UI: sizing a GridView to its content, posting a notification that
 * opens the loading screen, arming a repeating alarm that broadcasts to OnAlarmReceiver, checking
 * connectivity, showing alerts, handling file names and trees, sizing images by aspect ratio, and
 * finding or opening other apps. The methods share no state except CHANNEL_ID and the schedule
 * flag kept in ApplicationState. Notifications are keyed by the model's database id, so posting
 * one with an id already shown replaces it.
 */
package biz.ralnorex.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import biz.ralnorex.R;
import biz.ralnorex.activity.LoadingActivity;
import biz.ralnorex.model.Notification;
import biz.ralnorex.receiver.OnAlarmReceiver;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {

    /**
     * Sums the padding, then one item height per row, plus vertical spacing for the rows - 1 gaps
     * between rows. The first measured item's height is used for every row, and a maxRowNum other
     * than -1 replaces the computed row count. Example: 7 items in 3 columns give ceil(7/3) = 3
     * rows; with 100 px items, 10 px spacing and 20 px total padding, the result is 20 + 300 + 20
     * = 340. A null adapter returns the padding only.
     */
    public static int getGridViewHeightBasedOnChildren(GridView gridView, int numOfColumns, int maxRowNum) {
        int totalHeight = 0;
        totalHeight += gridView.getPaddingTop() + gridView.getPaddingBottom();
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter != null) {
            int items = listAdapter.getCount();
            int rows = (int) Math.ceil(1.0 * items / numOfColumns);
            if (maxRowNum != -1) { // limit number of grid rows
                rows = maxRowNum;
            }
            View listItem = null;
            int height = -1;
            for (int index = 0; index < rows; index++) {
                listItem = listAdapter.getView(index, null, gridView);
                // measure(0, 0) passes UNSPECIFIED for both sides, so the item reports its natural
                // height with no limit from the parent.
                listItem.measure(0, 0); // Get actual height as height may be varied
                if (height == -1) {
                    // Get item height at first layout
                    height = listItem.getMeasuredHeight();
                }
                totalHeight += height;
                if (index != 0) {
                    totalHeight += gridView.getVerticalSpacing();
                }
            }
        }
        return totalHeight;
    }

    public static String CHANNEL_ID = "RALNOREX_CHANNEL";

    /**
     * The title is the app name plus the news label for NEWS, or the coupon label for any other
     * type; the text is the model's title. Three branches follow by API level: below 11, 11 to 25,
     * and 26 and above.
     */
    public static void createNotification(Context context, Notification notification) {
        String title = context.getString(R.string.app_main_name) + " - " + context.getString(
                notification.getType() == Notification.NEWS ? R.string.title_news : R.string.menu_coupon);
        String content = notification.getTitle();
        Intent intent = new Intent(context, LoadingActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent to LoadingActivity. FLAG_IMMUTABLE meets the API 31+ rule that a
        // mutability flag be given.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                android.app.Notification platformNotification = new android.app.Notification(R.mipmap.ic_app_launcher, title, System.currentTimeMillis());

                // setLatestEventInfo is looked up by reflection because newer SDKs no longer
                // expose it, which lets this branch compile. Any reflection failure is only
                // printed, and no notification is posted.
                Method m = platformNotification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);

                //Use the default notification sound
                platformNotification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                //dismiss the notification once it is clicked
                platformNotification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

                //pendingIntent is the PendingIntent that we want to launch, if it is
                //touched
                m.invoke(platformNotification, context, title, content, pendingIntent);

                notificationManager.notify(notification.getDbId(), platformNotification);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //accessing notify manager
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_app_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notificationManager.notify(notification.getDbId(), notificationCompat.build());
        } else {
            // Channels are required from API 26. Creating one whose id already exists does not add
            // a second channel, so this can run on every notification.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "RALNOREX CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
            //accessing notify manager
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(
                    context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_app_launcher_notification)
                    .setColor(Color.rgb(79, 173, 218))
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notificationManager.notify(notification.getDbId(), notificationCompat.build());
        }
    }

    /**
     * ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device; the alarm first fires
     * 15 minutes from now, then every 15 minutes. An equal PendingIntent (same receiver, request
     * code 0) replaces any alarm already set, so repeated calls reschedule rather than duplicate.
     */
    public static void scheduleNotificationAlarm(Context context) {
        Log.i("xxxxxxxxxxxxx", "scheduleNotificationAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, OnAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + Constant.NOTIFICATION_SERVICE_PERIOD, Constant.NOTIFICATION_SERVICE_PERIOD, pendingIntent);
        if(!ApplicationState.hasScheduleService(context)) {
            ApplicationState.setHasScheduleService(context, true);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; a null active network yields false.
     */
    public static boolean checkInternetConnection(Context context) {

        ConnectivityManager con_manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (con_manager.getActiveNetworkInfo() != null
                && con_manager.getActiveNetworkInfo().isAvailable()
                && con_manager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }

    }

    public static void showAlert(Context context, String title, String message) {
        showAlert(context, title, message, null);
    }

    /**
     * title must be non-null, since equals is called on it, and an empty title shows no title. A
     * null onClick still gives an OK button that just closes the dialog.
     */
    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!title.equals("")) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setNeutralButton("OK", onClick);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes the last dot and everything after it, as long as at least one non-dot character
     * follows. So "photo.v2.png" gives "photo.v2", "notes" and "end." are unchanged, and ".hidden"
     * becomes empty. The pattern does not stop at "/", so "a.b/c" gives "a".
     */
    public static String getFileNameWithoutExtension(String fileName) {
        return fileName.replaceFirst("[.][^.]+$", "");
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete() does not
     * remove a non-empty directory. The results of delete() are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Sets the view height so it keeps the decoded image's ratio; for example, width 1080 with a
     * 1200x600 image gives 1080 * 600 / 1200 = 540. Math.max avoids division by zero when the
     * width is unknown, and the product is computed in int and truncated. Null options leave the
     * layout unchanged.
     */
    public static void refreshAspectRatioHorizontalImageViewSize(ImageView imageView, int width, BitmapFactory.Options bitmapOptions) {
        if (bitmapOptions != null) {
            ViewGroup.LayoutParams lParams = imageView.getLayoutParams();
            lParams.height = width * bitmapOptions.outHeight / Math.max(bitmapOptions.outWidth, 1);
            imageView.setLayoutParams(lParams);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which maps to
     * false.
     */
    public static Boolean isAppInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        context.startActivity(i);
    }

    /**
     * Tries the market: scheme first, which a store app handles. If no activity can handle it, the
     * same details page is opened as an https URL instead.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

}
