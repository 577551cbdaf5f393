/*
 * Declares a native sampling engine that loads its library, reports to a SampleListener, and
 * starts and stops runs.
 */
package d.c.b.d.listener;

public interface NativeSampler {
    boolean loadLibrary();

    void setListener(SampleListener listener);

    void start(String inputFile, String outputFile, int sampleRate, int channels, long startOffset, long maxBufferSize, boolean enableVibration);

    void stop();
}
