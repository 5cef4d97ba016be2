/*
 * Shows a modal dialog around the shared Recorder. Its UI comes from a FeedbackLayout that
 * receives the dialog itself. record starts recording along with a 15-second countdown. The
 * countdown ticks every 100 ms to refresh the displayed seconds and calls finished when it runs
 * out. finished stops recording, switches the layout to its sending state and uploads the clip
 * unless it is short. cancel stops without uploading, and dismiss gives orientation back to the
 * user's setting. The host activity is held through a WeakReference, so the dialog does not keep
 * it alive.
 */
package com.lanvino.voiced;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import java.lang.ref.WeakReference;

public class FeedbackDialog extends Dialog {

    private WeakReference<Activity> container = null;
    private FeedbackLayout          layout    = null;
    
    private String       color    = null;
    private String       lang     = "en";
    private Recorder     recorder = null;
    private CountDownTimer recordingCountDown = null;

    public FeedbackDialog(Activity container) {
        this(container, Colors.flatBlue, "en");
    }

    public FeedbackDialog(Activity container, String color, String lang) {
        super(container);
        this.container = new WeakReference<Activity>(container);
        recorder = Recorder.get(container);
        this.color = color;
        this.lang  = lang;
        // Caps a recording at 15 seconds even if finished is never called from the UI.
        this.recordingCountDown = new CountDownTimer(15000, 100) {
            
            // make sure the recording ends when the timer runs out
            @Override
            public void onFinish() {
                finished();
            }
            
            // tick events update the recording UI timer
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds to whole seconds: 14950 ms left shows 15, 14400 ms shows 14.
                long rem = Math.round(millisUntilFinished / 1000.0f);
                layout.setCountdown(rem);
            }
        };

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        createUI();
        setContentView(layout.getUI());
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
    }

    public void record() {
        if (!recorder.isRecording()) {
            recorder.start();
            recordingCountDown.start();
        }
    }

    public void finished() {

        // Does nothing when idle, so a second call after the timer has already fired has no
        // effect.
        if (recorder.isRecording()) {

            // prevent the safety timer from running
            recordingCountDown.cancel();

            // Stop failures are ignored so the dialog still moves on to its sending state.
            try {
              recorder.stop();
            } catch (RuntimeException e) { }

            // show progress
            layout.activateSending();

            // upload clip only if it lasted a sufficient minimum time
            upload();
        }

    }

    @Override
    public void cancel() {

        if (recorder.isRecording() && recordingCountDown != null) {
            recordingCountDown.cancel();
        }

        // cancel the recording
        try {
          // Runs even when idle, because Recorder.stop ignores that case; a long enough clip
          // stopped here is still stored in DB, just not uploaded.
          recorder.stop();
        } catch (RuntimeException e) { }

        dismiss();
    }

    @Override
    public void dismiss() {
        Activity container = this.container.get();
        if (container != null) {
            // Skipped if the activity has already been collected.
            container.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        super.dismiss();
    }
    
    public void upload() {
        // Clips of 3 seconds or less, as Recorder.isShort measures them, are not sent.
        if (!recorder.isShort()) {
            recorder.upload();
        }
    }
    
    
    private void createUI() {
        // The weak reference is read right after it was set from the constructor argument, so it
        // is still live here.
        layout = new FeedbackLayout(this.container.get(), this.color, this.lang, this);
    }

  
}
