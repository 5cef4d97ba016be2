/*
 * Records microphone audio through one shared instance into AAC files in an app-private directory.
 * Each file is named by its start time in seconds. start builds and starts a MediaRecorder. stop
 * releases it, records the end time and stores the clip's metadata in DB if the clip is long
 * enough. upload posts the last clip with sender and device details, then deletes the file and its
 * DB row on success. lastPath, startTime and endTime describe only the most recent clip, so upload
 * and cleanUp act on whichever clip was stopped last.
 */
package com.lanvino.voiced;

import android.content.Context;
import android.media.MediaRecorder;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;

public class Recorder {
  
  private final String EXT = ".m4a";
  private final int BR = 32000; // EncodingBitRate
  private final int SR = 16000; // sampling rate in Hz
  private final int MIN_LEN = 3; // min length of accepted recordings in seconds

  private String clipsPath = null;

  private MediaRecorder.OnErrorListener errorListener = null;
  private boolean                       isRecording   = false;
  private String                        lastPath      = null;
  private long                          startTime     = 0;
  private long                          endTime       = 0;
  private MediaRecorder                 recorder      = null;
  private Context                       context       = null;

  private static Recorder               instance      = null;

  public static Recorder get(Context ctx) {
    if (instance == null) {
      instance = new Recorder(ctx);
    }

    return instance;
  }

  public void start() {

    if (!isRecording()) {
      // Seconds since the epoch give both the file name and startTime: 1700000000 yields
      // "1700000000.m4a".
      long tstamp = System.currentTimeMillis() / 1000;
      String fileName = Long.toString(tstamp) + EXT;
      String path = clipsPath + fileName;
      recorder = initMediaRecorder(path);
      // On failure the recorder is released and no state changes, so isRecording stays false and
      // start can be called again.
      try {
          recorder.prepare();
          recorder.start();
      } catch (IOException e) {
        recorder.release();
        recorder = null;
        return;
      } catch (RuntimeException e) {
        recorder.release();
        recorder = null;
        return;
      }
      isRecording = true;
      startTime = tstamp;
      lastPath = path;
    }
  }

  public void stop() {
    if (isRecording()) {
      // MediaRecorder.stop throws if no valid audio was captured; the recorder is still released
      // and the state reset.
      try {
        recorder.stop();
      } catch (RuntimeException e) {
      }
      endTime = System.currentTimeMillis() / 1000;
      isRecording = false;
      recorder.release();
      recorder = null;
      // Called after isRecording is cleared, because isShort treats an active recording as short.
      storeTempClip();
    }
  }

  public boolean isRecording() {
    return isRecording;
  }

  public boolean isShort() {
    // Uses whole-second timestamps: start 100 with end 103 gives 3, which counts as short; end 104
    // gives 4, which is accepted.
    return isRecording() || (endTime - startTime) <= MIN_LEN;
  }

  public void cleanUp() {
    File clip = new File(lastPath);
    if (clip.exists()) {
      clip.delete();
    }
    // Removes the row that storeTempClip saved for the same path.
    DB.get(context).destroyClipByFilepath(lastPath);
  }

  public void upload() {
    RequestParams params = new RequestParams();
    params.put("recording[customer]", Meta.email);
    params.put("recording[source]", Meta.device() + " - " + Meta.os_type + "(" + Meta.os_version() + ")");
    try {
      // If the file is missing, the clip parameter is left out and the request is still sent.
      params.put("recording[clip]", new File(lastPath));
    } catch (FileNotFoundException e) {
    }
    
    API.post("recordings", params, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(JSONArray recordings) {
        Recorder.this.cleanUp();
      }
    });
  }

  private void storeTempClip() {
    if (!isShort()) {
      DB.get(context).storeClip(Meta.email, Meta.lang(), Meta.device(), Meta.os_type,
          Meta.os_version(), startTime, endTime, lastPath);
    }
  }

  private Recorder(Context ctx) {
    setup(ctx);
  }

  private void setup(Context ctx) {
    // The trailing slash lets start append file names directly.
    File dir = ctx.getDir("com_voicedhq_sdk", Context.MODE_PRIVATE);
    clipsPath = dir.getAbsolutePath() + "/";
    errorListener = new MediaRecorder.OnErrorListener() {
      @Override
      public void onError(MediaRecorder mr, int what, int extra) {
        // Clears the recording state so a later stop does nothing, because the failed recorder is
        // released right here.
        isRecording = false;
        mr.release();
        // The field is cleared only if the failing recorder is the current one.
        if (recorder == mr) {
          recorder = null;
        }
      }
    };
    context = ctx;
  }

  private MediaRecorder initMediaRecorder(String path) {
    
    // AAC at 16 kHz and 32 kbps in an MPEG-4 container, which matches the .m4a extension.
    MediaRecorder mr = new MediaRecorder();
    mr.setAudioSource(MediaRecorder.AudioSource.MIC);
    mr.setOutputFile(path);
    mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    mr.setAudioEncodingBitRate(BR);
    mr.setAudioSamplingRate(SR);
    mr.setOnErrorListener(errorListener);
    
    return mr;
  }

  
}
