/*
 * A singleton wraps one TextToSpeech engine created on the application context. startSpeek
 * requests audio focus before each utterance, and the progress listener gives it back when the
 * utterance ends or fails. Until onInit succeeds, only the latest text is kept in pending; it is
 * spoken after init.
 */
package com.cyvitro.hudlite.util;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

/**
 * The app's one text-to-speech voice (guidance, alerts, assistant replies). While it speaks it
 * holds transient, duckable audio focus, so music is lowered. Text given before the engine is
 * ready is spoken once it is.
 */
public class TTSController implements TextToSpeech.OnInitListener {
    private static TTSController instance;
    private TextToSpeech tts;
    private AudioManager audioManager;
    private boolean ready = false;
    private String pending;
    /**
     * Ignores focus changes; it serves only as the key under which focus is requested and
     * abandoned.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private TTSController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The engine starts asynchronously and reports through onInit; until then ready stays
        // false.
        tts = new TextToSpeech(context, this);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Giving focus back here lets ducked music return to full volume after each
                // utterance.
                audioManager.abandonAudioFocus(focusListener);
            }

            @Override
            public void onError(String utteranceId) {
                audioManager.abandonAudioFocus(focusListener);
            }
        });
    }

    public static synchronized TTSController getInstance(Context context) {
        if (instance == null) {
            // Holding the application context means the singleton keeps no activity alive.
            instance = new TTSController(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            Log.w("hud", "TTS init failed:" + status);
            // On failure ready stays false, so every later startSpeek only stores its text in
            // pending.
            return;
        }
        tts.setLanguage(Locale.CHINA);
        ready = true;
        // Speaks the text that was held during startup; startSpeek then clears pending.
        if (pending != null) {
            startSpeek(pending);
        }
    }

    /** Replaces whatever is being spoken. */
    public void startSpeek(String text) {
        if (text == null || text.length() == 0) return;
        if (!ready) {
            // Only the last text is kept: of two calls before init, only the second is spoken.
            pending = text;
            return;
        }
        pending = null;
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        // QUEUE_FLUSH drops any current or queued utterance, and every utterance uses the id
        // "hud".
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "hud");
    }

    public void stopSpeaking() {
        pending = null;
        if (ready) {
            tts.stop();
        }
        // Focus is released whether or not the engine was ready.
        audioManager.abandonAudioFocus(focusListener);
    }
}
