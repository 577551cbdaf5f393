/*
 * One-way conversion contract, producing an Out value from an In value.
 */
package serialization;

public interface ConfigCache<In, Out> {

    Out convert(In scope);
}
