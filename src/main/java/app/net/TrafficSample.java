/*
 * Pairs a traffic byte difference with the time elapsed when it was taken.
 */
package app.net;

public class TrafficSample {

    public TrafficSnapshot delta;
    public long elapsedMs;

    public TrafficSample(TrafficSnapshot delta, long elapsedMs) {
        this.delta = delta;
        this.elapsedMs = elapsedMs;
    }
}
