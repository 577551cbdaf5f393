package serialization;

/**
 * A simple conversion interface that allows conversion between two types. Subclass this interface
 * if you need functionality that allows the transformation of an input type to the desired output type
 * and vice versa.
 */

public interface Converter<In, Out> extends ConfigCache<In, Out>, Deserializer<In, Out> {

    /**
     * Redeclares the inherited method without changing its signature.
     */
    @Override
    In convertBack(Out scope);
}
