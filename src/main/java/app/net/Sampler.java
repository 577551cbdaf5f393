/*
 * Settings that SamplerTask reads: the traffic source, the sink for samples, and the pause between
 * samples.
 */
package app.net;

public class Sampler {

    public Thread thread;
    public long interval = 30;
    public TrafficMonitor monitor;
    public SampleSink sink;

    public Sampler(TrafficMonitor monitor, SampleSink sink) {
        this.monitor = monitor;
        this.sink = sink;
    }

}
