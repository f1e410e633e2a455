/*
 * Records the microphone into a 16-bit PCM WAV file on a background thread. startRecord truncates
 * the file, reserves 44 zero bytes for the header and starts a thread that reads the AudioRecord
 * from util.getMic in 100 ms chunks, appends each chunk and posts its level and the running length
 * to the listener through a main-looper handler. stopRecord clears the shared volatile flag and
 * joins the thread, whose finally block writes the real header and closes the file; only then does
 * onStop report the path. A non-null m_thread marks a recording in progress.
 */
package com.zenbenor.primaryenglish;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The recorder on newer systems: reads the microphone that util.getMic opens on a background
 * thread and writes a 16-bit PCM WAV file. While recording, the listener hears the level in dB and
 * the recorded length in ms on the main thread.
 */
public class AndroidAudioRecorder {

    public enum AudioSource {
        MIC(MediaRecorder.AudioSource.MIC);

        private final int source;

        AudioSource(int source) {
            this.source = source;
        }

        public int getSource() {
            return source;
        }
    }

    public enum AudioChannel {
        MONO(AudioFormat.CHANNEL_IN_MONO, 1);

        private final int channel;
        /**
         * Channels per frame; times the 2 bytes of a 16-bit sample it gives the bytes per frame
         * used in the buffer size, the byte rate and the WAV header.
         */
        private final int count;

        AudioChannel(int channel, int count) {
            this.channel = channel;
            this.count = count;
        }

        public int getChannel() {
            return channel;
        }
    }

    public enum AudioSampleRate {
        HZ_16000(16000);

        private final int sampleRate;

        AudioSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public int getSampleRate() {
            return sampleRate;
        }
    }

    private static final AudioChannel CHANNEL = AudioChannel.MONO;
    private static final AudioSampleRate SAMPLE_RATE = AudioSampleRate.HZ_16000;

    private AudioRecoderUtils.OnAudioStatusUpdateListener m_listener;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by stopRecord and read by the recording loop and by the posted updates; volatile, so
     * the loop sees the change without locking.
     */
    private volatile boolean m_bRecording = false;
    private Thread m_thread;
    private String m_strFilePath;

    public AndroidAudioRecorder() {
    }

    public void setOnAudioStatusUpdateListener(AudioRecoderUtils.OnAudioStatusUpdateListener listener) {
        m_listener = listener;
    }

    public void startRecord(String strFilePath) {
        // A second start while a thread exists is ignored, even with another path.
        if (m_thread != null)
            return;
        final omrecorder.AudioSource mic = util.getMic(AudioSource.MIC, CHANNEL, SAMPLE_RATE);
        final RandomAccessFile file;
        try {
            file = new RandomAccessFile(strFilePath, "rw");
            // Truncates a file from an earlier recording; the 44 zero bytes hold the header's
            // place, so the PCM data starts at offset 44, where writeHeader expects it.
            file.setLength(0);
            file.write(new byte[44]);
        } catch (IOException e) {
            // If the file cannot be opened, nothing changes: no thread, no path, and the flag
            // stays false.
            return;
        }
        m_strFilePath = strFilePath;
        m_bRecording = true;
        m_thread = new Thread() {
            @Override
            public void run() {
                AudioRecord record = mic.audioRecord();
                long nBytes = 0;
                try {
                    record.startRecording();
                    // about 100 ms of sound a chunk
                    byte[] buf = new byte[SAMPLE_RATE.getSampleRate() / 10 * CHANNEL.count * 2];
                    // 32000 bytes a second at 16 kHz mono; after three full 3200-byte chunks
                    // nBytes is 9600 and ms is 9600 * 1000 / 32000 = 300.
                    long nBytesPerSecond = SAMPLE_RATE.getSampleRate() * CHANNEL.count * 2;
                    while (m_bRecording) {
                        int n = record.read(buf, 0, buf.length);
                        // A zero or negative count (an AudioRecord.read error code) ends the loop;
                        // the finally block still writes a header for what was recorded.
                        if (n <= 0)
                            break;
                        file.write(buf, 0, n);
                        nBytes += n;
                        final double db = level(buf, n);
                        final long ms = nBytes * 1000 / nBytesPerSecond;
                        m_handler.post(new Runnable() {
                            public void run() {
                                // Updates that run after stopRecord has cleared the flag are
                                // dropped, so none of them follows onStop.
                                if (m_bRecording && m_listener != null)
                                    m_listener.onUpdate(db, ms);
                            }
                        });
                    }
                    record.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    record.release();
                    writeHeader(file, nBytes);
                }
            }
        };
        m_thread.start();
    }

    /**
     * Waits until the WAV file is complete, so it can be played at once. Does nothing when nothing
     * records.
     */
    public void stopRecord() {
        if (m_thread == null)
            return;
        m_bRecording = false;
        try {
            // The join returns only after the finally block has released the recorder, written the
            // header and closed the file, so the file is complete when onStop runs.
            m_thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        m_thread = null;
        if (m_listener != null)
            m_listener.onStop(m_strFilePath);
    }

    /**
     * Level in dB of n bytes of little-endian 16-bit samples: the RMS, then 20 * log10. A steady
     * amplitude of 3000 gives an RMS of 3000, about 69.5 dB. An odd last byte is skipped, n below
     * 2 divides by 1 instead of 0, and an RMS up to 1 gives 0.
     */
    static double level(byte[] buf, int n) {
        double sum = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            int sample = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / Math.max(1, n / 2));
        return rms > 1 ? 20 * Math.log10(rms) : 0;
    }

    /**
     * Fills the reserved 44 bytes with a PCM WAV header and closes the file. RandomAccessFile
     * writes big-endian, so each number is byte-reversed into the little-endian order WAV uses.
     */
    private void writeHeader(RandomAccessFile file, long nData) {
        int rate = SAMPLE_RATE.getSampleRate();
        int channels = CHANNEL.count;
        try {
            file.seek(0);
            file.writeBytes("RIFF");
            // RIFF size: the 36 header bytes after this field plus the data; 32036 for one second
            // of sound.
            file.writeInt(Integer.reverseBytes((int) (36 + nData)));
            file.writeBytes("WAVEfmt ");
            file.writeInt(Integer.reverseBytes(16));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeShort(Short.reverseBytes((short) channels));
            file.writeInt(Integer.reverseBytes(rate));
            // Byte rate 16000 * 1 * 2 = 32000, followed by block align 2 and 16 bits per sample.
            file.writeInt(Integer.reverseBytes(rate * channels * 2));
            file.writeShort(Short.reverseBytes((short) (channels * 2)));
            file.writeShort(Short.reverseBytes((short) 16));
            file.writeBytes("data");
            file.writeInt(Integer.reverseBytes((int) nData));
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
