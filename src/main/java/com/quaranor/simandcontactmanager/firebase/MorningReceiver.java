/*
 * Posts the app's daily reminder notifications. onReceive sends the morning text as notification
 * 1, and EveningReceiver calls post with id 2. Both reminders therefore share one channel, and
 * each one replaces only its own earlier notification. post makes sure the channel exists, builds
 * a tap action that brings up HomeActivity, and shows the notification.
 */
package com.quaranor.simandcontactmanager.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.activity.HomeActivity;

/**
 * Fired by HomeActivity's 10:00 daily alarm; posts a reminder that opens the app.
 */
public class MorningReceiver extends BroadcastReceiver {

    /**
     * Shared by both reminders. The channel is created in post just before any notification that
     * names it is shown.
     */
    static final String CHANNEL_ID = "daily_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        post(context, 1, "Good morning! Check your SIM and phone contacts.");
    }

    /**
     * Posts notification id with the given text; a tap opens HomeActivity.
     */
    static void post(Context context, int id, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0. Creating a channel whose id already exists does
        // not add a second one, so this can run on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Daily reminder", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, HomeActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code. This keeps the morning and evening
        // PendingIntents apart, so FLAG_UPDATE_CURRENT refreshes only the matching one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
