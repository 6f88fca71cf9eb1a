/*
 * Full-screen alarm screen that wakes the device, shows a reminder text from the launching intent
 * and reads it aloud with text-to-speech on the alarm audio stream. Speech waits on two separate
 * events: the speech engine's asynchronous init callback and a 3-second main-thread timer that
 * cancels a notification. Whichever of the two finishes last calls checkAndSpeak, and the
 * hasSpoken flag limits it to one utterance per message. A new intent to the running instance
 * swaps the message and restarts the timer, so the new text is spoken too. The stop button or
 * destruction clears pending timers, shuts the engine down and finishes the activity.
 */
package com.elrivia.service;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Set;

public class AlarmActivity extends AppCompatActivity {

    private TextToSpeech textToSpeech;
    /**
     * Bound to the main looper, so the delayed timer runs on the UI thread;
     * removeCallbacksAndMessages(null) on it clears every pending timer at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String message;
    private AudioManager audioManager;
    /**
     * Kept so the same request object can be handed back when focus is abandoned in onDestroy.
     */
    private AudioFocusRequest focusRequest;

    /**
     * Speech needs ready and timer-finished both true and hasSpoken still false.
     */
    private boolean isTtsReady = false;
    private boolean isTimerFinished = false;
    private boolean hasSpoken = false;

    private static final String TAG = "AlarmActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so the window can show over the lock screen and wake the
        // display from the start.
        turnScreenOnAndKeyguardOff();

        // Initialize TTS before the layout is set up
        initTextToSpeech();

        setContentView(R.layout.activity_alarm);

        TextView txt = findViewById(R.id.txtMessage);
        Button stop = findViewById(R.id.btnStop);

        message = getIntent().getStringExtra("message");
        // A missing or empty "message" extra falls back to a fixed text, which is both displayed
        // and spoken.
        if (message == null || message.isEmpty()) {
            message = "कृपया अपनी टीबी की दवा समय पर लें।";
        }
        txt.setText(message);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Transient gain with alarm usage asks other audio to pause or duck while the alarm plays.
        requestAudioFocus();

        // Stop the system ringtone after 3 seconds
        handler.postDelayed(this::stopSystemRingtone, 3000);

        stop.setOnClickListener(v -> stopAlarm());
    }

    private void turnScreenOnAndKeyguardOff() {
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // A null callback means the outcome of the dismiss request is ignored; on a secure lock
        // screen the system may still ask for credentials.
        if (km != null) km.requestDismissKeyguard(this, null);
    }

    /**
     * Triggers voice only if Hindi Engine is ready AND 3-second timer is done.
     */
    private synchronized void checkAndSpeak() {
        // Example: if the engine reports ready at 1.2 s, nothing is spoken until the timer fires
        // at 3 s; if it reports ready at 4 s, the timer flag is already set and the init callback
        // itself starts speech.
        if (isTtsReady && isTimerFinished && !hasSpoken) {
            // Set before speaking, so any later caller finds it true and returns without a second
            // utterance.
            hasSpoken = true;
            if (textToSpeech != null) {
                // Strips leading whitespace and commas, and trim then removes trailing whitespace,
                // e.g. ",\n take medicine " becomes "take medicine".
                String cleanMessage = message.replaceAll("^[\\s\\n\\r,]+", "");
                String finalStatement = cleanMessage.trim();
                
                // IMPORTANT: Set the volume stream for TTS to match the alarm volume
                Bundle params = new Bundle();
                params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_ALARM);
                
                Log.d(TAG, "Starting Hindi Voice on Alarm Stream");
                // QUEUE_FLUSH drops anything still queued, so only this text plays.
                textToSpeech.speak(finalStatement, TextToSpeech.QUEUE_FLUSH, params, "ALARM_TTS");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Cleared so the new message is spoken once the fresh timer fires; isTtsReady is kept
        // because the engine is already initialized.
        hasSpoken = false;
        isTimerFinished = false;
        message = intent.getStringExtra("message");
        if (message == null || message.isEmpty()) {
            message = "कृपया अपनी टीबी की दवा समय पर लें।";
        }
        TextView txt = findViewById(R.id.txtMessage);
        if (txt != null) txt.setText(message);

        // Removes the earlier pending timer so only the new 3-second delay fires.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::stopSystemRingtone, 3000);
    }

    private void stopSystemRingtone() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification with id 100, then marks the timer as done; stopAlarm also calls
        // this directly.
        nm.cancel(100);
        
        isTimerFinished = true;
        checkAndSpeak();
    }

    private void requestAudioFocus() {
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(attrs)
                .build();
        audioManager.requestAudioFocus(focusRequest);
    }

    private void initTextToSpeech() {
        textToSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                // Priority 1: Set Language to Hindi
                textToSpeech.setLanguage(new Locale("hi", "IN"));

                try {
                    // Priority 2: Prefer a Hindi male voice
                    Set<Voice> voices = textToSpeech.getVoices();
                    for (Voice v : voices) {
                        String name = v.getName().toLowerCase();
                        // A name containing "female" also contains "male", so the second test is
                        // what restricts the match to male voices.
                        if (v.getLocale().getLanguage().equals("hi") && name.contains("male") && !name.contains("female")) {
                            textToSpeech.setVoice(v);
                            break;
                        }
                    }
                } catch (Exception e) { }

                // Priority 3: Lower pitch and slower speech rate
                textToSpeech.setPitch(0.80f); 
                // Both values are below the normal 1.0, giving a lower pitch and slower speech.
                textToSpeech.setSpeechRate(0.85f);
                
                // Set only on SUCCESS; if init fails, this stays false and nothing is ever spoken.
                isTtsReady = true;
                checkAndSpeak();
            }
        });
    }

    private void stopAlarm() {
        // Cleared first, so a pending timer cannot fire after the activity finishes.
        handler.removeCallbacksAndMessages(null);
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // Called directly so the notification is cancelled at once instead of waiting for the
        // timer.
        stopSystemRingtone();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Focus is released before stopAlarm finishes the activity.
        audioManager.abandonAudioFocusRequest(focusRequest);
        stopAlarm();
        super.onDestroy();
    }
}
