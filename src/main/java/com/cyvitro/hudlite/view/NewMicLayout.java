/*
 * Runs one voice-listening session at a time for the given mic view. A tap calls StartLeftMic,
 * which sets the app-wide isWaking flag, plays the start sound, pulses the view and starts
 * MicUnderstander2 with this object as its listener. The recognizer callbacks are moved onto the
 * UI thread with runOnUiThread. There stop() ends the session before the activity hears of a
 * result or an error. stop() checks and clears isWaking, so ending a session twice stops recording
 * and plays the stop sound only once.
 */
package com.cyvitro.hudlite.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cyvitro.hudlite.BaseActivity;
import com.cyvitro.hudlite.MicUnderstander2;
import com.cyvitro.hudlite.MyApplication;
import com.cyvitro.hudlite.bean.SpeechBean;

/**
 * Drives the mic view of the voice screen: one listening session at a time through
 * MicUnderstander2, with the start/stop sounds, a pulse while listening, and the result or error
 * handed to the activity's resovleResult/setError.
 */
public class NewMicLayout implements MicUnderstander2.UnderstanderListener {
    /** Recognizer error code for "no speech heard"; reported to setError as "". */
    private static final int NO_SPEECH = 10118;

    private View micView;
    private BaseActivity activity;
    private MicUnderstander2 understander;

    public NewMicLayout(View micView, BaseActivity activity) {
        this.micView = micView;
        this.activity = activity;
        understander = new MicUnderstander2(activity);
        micView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartLeftMic();
            }
        });
    }

    /**
     * Starts a listening session unless one is already running.
     */
    public void StartLeftMic() {
        // isWaking lives on MyApplication, so a session already marked anywhere else in the app
        // also blocks this one.
        if (MyApplication.getInstance().isWaking) {
            return;
        }
        MyApplication.getInstance().isWaking = true;
        play("micStart");
        // The view fades between full and 40% opacity every 500 ms and reverses without end, until
        // stop() clears the animation.
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(500);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        micView.startAnimation(pulse);
        understander.addMicListener(this);
        understander.StartRecode();
    }

    /**
     * Ends the session and drops its listener, so no result reaches the activity afterwards.
     */
    public void MicCancel() {
        understander.addMicListener(null);
        stop();
    }

    private void stop() {
        if (!MyApplication.getInstance().isWaking) {
            return;
        }
        MyApplication.getInstance().isWaking = false;
        understander.StopRecode();
        micView.clearAnimation();
        play("micStop");
    }

    private void play(String name) {
        MyApplication app = MyApplication.getInstance();
        // Nothing plays unless the pool exists and the named sound is in the map. The arguments
        // are full volume on both sides, priority 0, no loop and normal rate.
        if (app.pool != null && app.poolMap != null && app.poolMap.get(name) != null) {
            app.pool.play(app.poolMap.get(name), 1, 1, 0, 0, 1);
        }
    }

    @Override
    public void UnderStanderResult(final SpeechBean bean) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stop();
                activity.resovleResult(bean);
            }
        });
    }

    @Override
    public void UnderStanderError(final String error, final int code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stop();
                // A no-speech code and a null message both become an empty string for setError.
                activity.setError(code == NO_SPEECH || error == null ? "" : error);
            }
        });
    }

    @Override
    public void onBeginOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
        // When speech ends, recording stops but the listener stays set. A later result or error
        // still reaches the activity, and its stop() call then returns early because isWaking is
        // already false.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }

    @Override
    public void onVolumeChanged(int volume) {
    }
}
