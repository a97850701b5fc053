/*
 * Receives Firebase Cloud Messaging callbacks. It shows notification messages to the user and
 * keeps the latest registration token under the "cloud_id" preference, the same key ActivityMain
 * writes at startup.
 */
package com.cydezo.mbpartner;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Messages whose remoteMessage.getNotification() is null only log the sender. The others go to
 * NotificationHelper with ActivityMain as the target class.
 */
public class CloudNotifyService extends FirebaseMessagingService {
    private String logTag = "MBPlog";

    /**
     * Data-only messages skip the notification branch; getData() is logged only for messages that
     * also carry a notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(logTag, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            NotificationHelper notificationHelper = new NotificationHelper(this);
            notificationHelper.showNotification(ActivityMain.class,
                    remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody());
            Log.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d(logTag, "Message Notification Data: " + remoteMessage.getData().toString());
        }
    }

    /**
     * Called when a token is issued or rotated. apply() updates the in-memory preferences at once
     * and writes them to disk in the background.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(logTag, "Refreshed token: " + token);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString("cloud_id", token);
        editor.apply();
    }
}
