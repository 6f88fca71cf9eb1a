/*
 * Turns incoming Firebase data messages into local notifications. onMessageReceived reads title,
 * message and action from the data map, fills in defaults for missing keys and picks one of two
 * paths. One is an alarm notification that can open AlarmActivity full-screen with a custom alarm
 * sound; the other is a general high-priority notification that opens SplashScreenActivity. Each
 * path creates its own notification channel just before posting, so the channel exists on first
 * use.
 */
package com.elrivia.service.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elrivia.service.R;
import com.elrivia.service.ui.login.SplashScreenActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM_SERVICE";
    /**
     * Once a channel exists, its sound and importance stay fixed; creating it again with the same
     * ID only updates its name, so changing those settings needs a new ID.
     */
    private static final String CHANNEL_ALARM_ID = "alarm_channel_v9";
    private static final String CHANNEL_CHAT_ID = "chat_channel_id";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Message Received. Data: " + remoteMessage.getData());

        // Only the data payload is read; the notification part of the RemoteMessage plays no part
        // here.
        Map<String, String> data = remoteMessage.getData();
        // A missing title becomes "Medicine Reminder", which contains "Reminder", so a message
        // with no title always takes the alarm path.
        String title = data.getOrDefault("title", "Medicine Reminder");
        String message = data.getOrDefault("message", "Time to take medicine");
        String type = data.get("action");

        // An "alarm" key or a reminder title is shown as an alarm
        boolean isAlarm = data.containsKey("alarm") || title.contains("Reminder");

        // contains is case-sensitive: a title of "Dose Reminder" is treated as an alarm, while
        // "daily reminder" with no alarm key goes to the general path.
        if (isAlarm) {
            showAlarmNotification(title, message);
        } else {
            showGeneralNotification(title, message, type, data);
        }
    }

    private void showAlarmNotification(String title, String message) {
        Intent intent = new Intent(this, com.elrivia.service.AlarmActivity.class);
        intent.putExtra("message", message);
        // NEW_TASK lets the activity start from a service context. CLEAR_TOP with SINGLE_TOP
        // reuses an AlarmActivity already at the top, which gets the intent in onNewIntent instead
        // of a new instance starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The fixed request code 100 with FLAG_UPDATE_CURRENT means every alarm reuses one
        // PendingIntent and overwrites its message extra with the latest one. FLAG_IMMUTABLE stops
        // the component that fires it from changing the intent.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.carter);

        NotificationCompat.Builder alarmBuilder = new NotificationCompat.Builder(this, CHANNEL_ALARM_ID)
                .setSmallIcon(R.drawable.logo_tb_care)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setSound(alarmSound)
                .setAutoCancel(true)
                .setOngoing(true)
                .setFullScreenIntent(fullScreenPendingIntent, true)
                .setContentIntent(fullScreenPendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        NotificationChannel channel = new NotificationChannel(CHANNEL_ALARM_ID, "Medicine Alarms", NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.enableVibration(true);
        channel.setBypassDnd(true);
        AudioAttributes attr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // From Android 8 the channel's sound and audio attributes decide what plays, and the
        // builder's setSound applies only on older versions. USAGE_ALARM sends the sound through
        // the alarm volume stream.
        channel.setSound(alarmSound, attr);
        notificationManager.createNotificationChannel(channel);

        // With the fixed ID 100, a new alarm replaces one still on screen instead of adding
        // another.
        notificationManager.notify(100, alarmBuilder.build());
    }

    private void showGeneralNotification(String title, String message, String action, Map<String, String> data) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The int cast keeps the low 32 bits of the millisecond clock, so the request code changes
        // on each call and can be negative, giving each notification its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri soundUri;
        soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.lulla);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_CHAT_ID)
                .setSmallIcon(R.drawable.logo_tb_care)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(CHANNEL_CHAT_ID, "General Notifications",
                NotificationManager.IMPORTANCE_HIGH);
        manager.createNotificationChannel(channel);

        // The clock is read again here, so the ID can differ from the request code. Each general
        // notification gets a new ID, so they stack instead of replacing one another.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
