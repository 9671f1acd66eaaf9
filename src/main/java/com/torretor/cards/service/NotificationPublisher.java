/*
 * Schedules a local notification to appear after a delay and posts it when the alarm fires.
 * scheduleNotification builds the finished Notification in advance and packs it with its id into a
 * broadcast aimed back at this receiver. It then registers that broadcast with AlarmManager, and
 * onReceive unpacks both and hands them to NotificationManager. The notification id also serves as
 * the request code of both PendingIntents, so scheduling again with the same id replaces the
 * earlier alarm and tap action.
 */
package com.torretor.cards.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.torretor.cards.R;

public class NotificationPublisher extends BroadcastReceiver {
    /**
     * Extra keys shared by the intent built in scheduleNotification and the lookup in onReceive.
     */
    public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_ID = "notification_id";

    /**
     * delay is in milliseconds, counted from now on the elapsed-realtime clock, which keeps
     * running while the device sleeps.
     */
    public static void scheduleNotification(Context context, long delay,
                                            int notificationId, int notificationTemplate,
                                            String title, String message, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; creating a channel id that already exists
        // does not reset its importance, so repeating this on every call does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("league_channel", "league",
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Cancels any previous pending intent with this request code.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, "league_channel")
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon_crown)
                .setContentIntent(contentIntent)
                .setChannelId("league_channel")
                .build();

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NOTIFICATION_ID, notificationId);
        notificationIntent.putExtra(NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // e.g. delay=3600000 makes the alarm fire one hour after this call.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The WAKEUP type wakes the device when the alarm fires, but plain set lets the system
            // defer delivery somewhat on newer API levels.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to id 0 if the extra is absent.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }
}
