/*
 * Posts a persistent notification with a custom layout under id 250, and removes it again by the
 * same id. Tapping the notification reopens the hosting activity's class. showNotification creates
 * the channel on API 26 and later, then builds the notification. It posts the notification only
 * when app notifications are on and the channel is not blocked. Otherwise, if guide is true, it
 * shows a toast and a dialog that leads to a system settings screen chosen by API level.
 */
package com.bratevel.wifitool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class GotoNotifier {
    /**
     * Used as the context for system services, strings, the pending intent's target class and the
     * dialogs. It must still be a live activity when a dialog is shown.
     */
    private Activity activity;

    public GotoNotifier(Activity activity) {
        this.activity = activity;
    }

    // 取消通知
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 250 must stay equal to the id passed to notify in showNotification, or the posted
        // notification is not the one removed.
        notificationManager.cancel(250);
    }

    /**
     * guide decides what happens when notifications are blocked: true shows the prompt, false
     * returns without posting or showing anything.
     */
    public void showNotification(final boolean guide) {
        NotificationManager notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelName = activity.getString(R.string.str_wifi_status_bar);
            // Calling this on every show is fine for an existing id, because the system keeps the
            // user's importance choice for that channel, which is what the check further down
            // reads.
            NotificationChannel channel = new NotificationChannel("gotoNotification", channelName, NotificationManager.IMPORTANCE_HIGH);
            // Clearing the sound lets the high-importance channel show the notification without
            // playing a tone.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(activity,
                        "gotoNotification");

        RemoteViews remoteViews = new RemoteViews(activity.getPackageName(),
                R.layout.notifi_goto);
        // The target is the runtime class of whatever activity built this notifier, and the action
        // lets that activity tell a notification tap from a normal launch.
        Intent start = new Intent(activity, activity.getClass());
        start.setAction("gotoNotification");
        PendingIntent pendingIntent = PendingIntent.getActivity(
                activity, 1, start, PendingIntent.FLAG_UPDATE_CURRENT);
        // The same intent is bound to the layout's click area and to the whole notification, so
        // both react alike.
        remoteViews.setOnClickPendingIntent(R.id.id_click_area_2, pendingIntent);

        notificationBuilder.setContent(remoteViews);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.drawable.ic_notify_top);
        Notification notification = notificationBuilder.build();

        // The flags are replaced by the ongoing flag alone, so the user cannot swipe the
        // notification away; cancelNotification removes it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        boolean notifyEnable = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        // Declared final and outside the branches so the anonymous click listeners can capture it;
        // it is only filled in when the positive button is pressed.
        final Intent settingsIntent = new Intent();
        // Starts true so that before API 26, where there are no channels, only the app-wide switch
        // counts.
        boolean channelEnable = true;


        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            // The channel was created earlier under the same API check, so the lookup finds it
            // here.
            if(notificationManager.getNotificationChannel("gotoNotification").getImportance() == NotificationManager.IMPORTANCE_NONE){
                channelEnable = false;
            }
        }

        if (notifyEnable && channelEnable) {
            // Reached only when both the app-wide switch and the channel are on.
            notificationManager.notify(250, notification);
        } else if (guide && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // API 26 and later: the button opens the per-app notification settings, with the
            // package passed as an extra.
            Toast.makeText(activity, activity.getString(R.string.str_please_enable_notification_permissions),
                    Toast.LENGTH_SHORT).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.str_tips))
                    .setMessage(
                            activity.getString(R.string.str_for_easy_viewing_wifi_status))
                    .setPositiveButton(
                            activity.getString(R.string.str_enable_notification_permissions),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE,activity.getPackageName()));
                                }
                            })
                    .setNeutralButton(activity.getString(R.string.str_later),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // Closing the dialog posts nothing; the state is checked again
                                    // on the next showNotification call.
                                    dialog.cancel();
                                }
                            }).show();
        } else if (guide && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // API 21 to 25 get the same dialog and the same settings action as the branch above.
            Toast.makeText(activity, activity.getString(R.string.str_please_enable_notification_permissions),
                    Toast.LENGTH_SHORT).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.str_tips))
                    .setMessage(
                            activity.getString(R.string.str_for_easy_viewing_wifi_status))
                    .setPositiveButton(
                            activity.getString(R.string.str_enable_notification_permissions),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE,activity.getPackageName()));
                                }
                            })
                    .setNeutralButton(activity.getString(R.string.str_later),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            }).show();
        } else if (guide) {
            // Below API 21, the button falls back to the app details screen, which is addressed by
            // a package: URI instead of an extra.
            Toast.makeText(activity, activity.getString(R.string.str_please_enable_notification_permissions),
                    Toast.LENGTH_SHORT).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.str_tips))
                    .setMessage(
                            activity.getString(R.string.str_for_easy_viewing_wifi_status))
                    .setPositiveButton(
                            activity.getString(R.string.str_enable_notification_permissions),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    settingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                    activity.startActivity( settingsIntent );
                                }
                            })
                    .setNeutralButton(activity.getString(R.string.str_later),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            }).show();
        }
    }
}
