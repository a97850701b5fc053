/*
 * Posts app notifications that open a chosen activity when tapped. The constructor registers the
 * notification channel first, which Android O and later require before any notification on it can
 * show. showNotification then builds one under that channel and posts it.
 */
package com.cydezo.mbpartner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper  {
    private Context context;
    /**
     * The channel id is used both when creating the channel and when building each notification,
     * so the two must match.
     */
    private static String CHANNEL_ID = "mbp_notify";

    public NotificationHelper(Context context) {
        this.context = context;
        createChannel();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void showNotification(Class<?> activityToStart, String title, String text) {
        Intent intent = new Intent(context, activityToStart);
        // NEW_TASK with CLEAR_TASK clears any existing task of the activity, so a tap starts it as
        // the root of a fresh task. NEW_TASK is also needed when the context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The id is fixed, so each new notification replaces the one still shown instead of adding
        // another.
        notificationManager.notify(457567, builder.build());
    }

}
