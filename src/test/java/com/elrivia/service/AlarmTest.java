/*
 * Feeds RemoteMessages built in the test to MyFirebaseMessagingService and checks the posted
 * notifications through Robolectric's NotificationManager shadow. It also launches AlarmActivity,
 * drives its text-to-speech and advances the main looper to check delayed speech and stopping.
 * Medicine reminders must become full-screen alarms, while other titles become plain notifications
 * that open the splash screen.
 */
package com.elrivia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.elrivia.service.fcm.MyFirebaseMessagingService;
import com.elrivia.service.ui.login.SplashScreenActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.TimeUnit;

/** FCM messages become alarms or notifications; the alarm screen speaks. */
public class AlarmTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * keyValues alternates key and value, so it needs an even count. Each call creates a fresh
     * service and delivers one message.
     */
    private void receive(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    @Test
    public void reminderBecomesAFullScreenAlarmAndOtherMessagesANotification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        receive("title", "Medicine Reminder", "message", "Take your evening dose");
        // The reminder is posted under id 100 on the alarm channel, with a full-screen intent that
        // carries the message to AlarmActivity.
        Notification alarm = shadowOf(notifications).getNotification(100);
        assertEquals("alarm_channel_v9", alarm.getChannelId());
        Intent opens = shadowOf(alarm.fullScreenIntent).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Take your evening dose", opens.getStringExtra("message"));

        receive("title", "New report", "message", "A report was uploaded");
        // The second message adds a notification rather than replacing the alarm, so two are
        // present.
        assertEquals(2, shadowOf(notifications).size());
        Notification general = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "chat_channel_id".equals(n.getChannelId())).findFirst().get();
        // The general notification has no full-screen intent, and its content intent opens
        // SplashScreenActivity.
        assertNull(general.fullScreenIntent);
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(general.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmScreenSpeaksTheMessageAfterThreeSecondsAndStops() {
        // An alarm comes to a locked phone (Robolectric's keyguard can't dismiss with no callback).
        shadowOf((KeyguardManager) app.getSystemService(Application.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        AlarmActivity alarm = launch(AlarmActivity.class, new Intent(app, AlarmActivity.class).putExtra("message", ", Take your dose"));
        assertEquals(", Take your dose", ((TextView) alarm.findViewById(R.id.txtMessage)).getText().toString());
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Simulates a successful TTS start. Nothing has been spoken yet, because speech waits on a
        // delay.
        speech.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertNull(speech.getLastSpokenText());
        // Advancing the main looper by three seconds runs the delayed speech. The spoken text
        // lacks the leading ", " that the screen still shows.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Take your dose", speech.getLastSpokenText());
        // Pressing Stop finishes the activity.
        click(alarm, R.id.btnStop);
        assertTrue(alarm.isFinishing());

        // With no "message" extra, the screen shows its built-in default text.
        AlarmActivity plain = launch(AlarmActivity.class, new Intent(app, AlarmActivity.class));
        assertEquals("कृपया अपनी टीबी की दवा समय पर लें।", ((TextView) plain.findViewById(R.id.txtMessage)).getText().toString());
    }
}
