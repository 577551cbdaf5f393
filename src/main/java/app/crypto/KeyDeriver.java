/*
 * Holds the BinaryTextCodec passed in at construction as a final field.
 */
package app.crypto;

public final class KeyDeriver {

    public final BinaryTextCodec codec;

    public KeyDeriver(BinaryTextCodec codec) {
        this.codec = codec;
    }
}
