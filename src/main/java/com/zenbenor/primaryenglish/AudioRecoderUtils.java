/*
 * Records the microphone to a 3GP file with AMR narrowband through MediaRecorder; all state is
 * static, so there is one recording per process. startRecord starts the recorder and schedules
 * s_updateStatus on the main looper, which reports the peak in dB and the elapsed ms every 100 ms
 * and reschedules itself while a recorder exists. stopRecord removes the pending poll, stops and
 * releases the recorder, and reports the path.
 */
package com.zenbenor.primaryenglish;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The recorder used up to Lollipop: MediaRecorder writes the file, and every 100 ms the listener
 * gets the level in dB and the elapsed ms.
 */
public class AudioRecoderUtils {

    public interface OnAudioStatusUpdateListener {
        void onUpdate(double db, long time);

        void onStop(String filePath);
    }

    private static final int SPACE = 100;
    private static MediaRecorder s_recorder;
    private static String s_strFilePath;
    private static long s_nStartTime;
    private static OnAudioStatusUpdateListener s_listener;
    private static final Handler s_handler = new Handler(Looper.getMainLooper());
    private static final Runnable s_updateStatus = new Runnable() {
        public void run() {
            if (s_recorder == null)
                return;
            // getMaxAmplitude gives the peak since the previous call, so each update covers the
            // last 100 ms; a full-scale 32767 gives about 90.3 dB.
            double ratio = s_recorder.getMaxAmplitude();
            double db = ratio > 1 ? 20 * Math.log10(ratio) : 0;
            if (s_listener != null)
                s_listener.onUpdate(db, SystemClock.elapsedRealtime() - s_nStartTime);
            // Checked again because the listener may have called stopRecord inside onUpdate; in
            // that case no new poll is scheduled.
            if (s_recorder != null)
                s_handler.postDelayed(this, SPACE);
        }
    };

    public static void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        s_listener = listener;
    }

    public static void startRecord(String strFilePath) {
        if (s_recorder != null)
            return;
        try {
            s_recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, file, prepare,
            // start.
            s_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            s_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            s_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            s_recorder.setOutputFile(strFilePath);
            s_recorder.prepare();
            s_recorder.start();
            s_strFilePath = strFilePath;
            s_nStartTime = SystemClock.elapsedRealtime();
            s_handler.postDelayed(s_updateStatus, SPACE);
        } catch (Exception e) {
            // Release and null let a later startRecord try again.
            s_recorder.release();
            s_recorder = null;
        }
    }

    public static void stopRecord() {
        if (s_recorder == null)
            return;
        s_handler.removeCallbacks(s_updateStatus);
        try {
            s_recorder.stop();
        } catch (RuntimeException e) {
            util.deleteFile(s_strFilePath);
        }
        s_recorder.release();
        s_recorder = null;
        if (s_listener != null)
            s_listener.onStop(s_strFilePath);
    }
}
