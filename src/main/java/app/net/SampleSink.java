/*
 * Marker type for a sample destination; SamplerTask casts it to PlayerHolder.
 */
package app.net;

public interface SampleSink {}
