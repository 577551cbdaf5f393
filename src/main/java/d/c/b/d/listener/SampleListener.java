package d.c.b.d.listener;

/**
 * Callback interface for events reported by a {@link NativeSampler}
 */
public interface SampleListener {
    /**
     * Every callback receives a single string payload, for sessions, calls, samples, errors and
     * buffer state alike.
     */
    void onSessionStart(String message);

    void onSessionEnd(String message);

    void onCallStart(String message);

    void onCallEnd(String message);

    void onSampleAvailable(String sampleData);

    void onSampleError(String errorMessage);

    void onBufferFull(String message);

    void onBufferEmpty(String message);
}
