/*
 * Holds one encoded key string in a public mutable field.
 */
package app.apikey;

public class EncodedKey {

    public EncodedKey(String encoded) {
        this.encoded = encoded;
    }

    public String encoded;

}
