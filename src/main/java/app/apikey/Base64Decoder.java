/*
 * Decodes Base64 text to bytes through Android's Base64 class.
 */
package app.apikey;

import android.util.Base64;

public class Base64Decoder {
    public byte[] decode(String str) {
        return Base64.decode(str, 2);
    }
}
