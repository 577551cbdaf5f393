/*
 * Reverse conversion contract, producing an In value from an Out value.
 */
package serialization;

public interface Deserializer<In, Out> {

    In convertBack(Out scope);
}
