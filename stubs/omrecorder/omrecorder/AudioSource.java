/*
 * Stand-in for the OmRecorder library (com.kailashdabhi:om-recorder), which no registry serves
 * here. It holds only what this app calls: util.getMic builds an AudioSource.Smart, and
 * AndroidAudioRecorder opens its AudioRecord.
 */
package omrecorder;

import android.media.AudioRecord;

public interface AudioSource {

    /** A new AudioRecord on this source and format, not yet started. */
    AudioRecord audioRecord();

    class Smart implements AudioSource {
        private final int source;
        private final int encoding;
        private final int channel;
        private final int sampleRate;

        public Smart(int source, int encoding, int channel, int sampleRate) {
            this.source = source;
            this.encoding = encoding;
            this.channel = channel;
            this.sampleRate = sampleRate;
        }

        @Override
        public AudioRecord audioRecord() {
            int size = AudioRecord.getMinBufferSize(sampleRate, channel, encoding);
            return new AudioRecord(source, sampleRate, channel, encoding, Math.max(size, 4096));
        }
    }
}
