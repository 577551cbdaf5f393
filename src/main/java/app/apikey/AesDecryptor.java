/*
 * Decrypts AES-CBC data whose first 16 bytes are the IV, and recovers an API key string from
 * Base64 input. decryptKey first rebuilds a Base64-encoded AES key from an embedded constant by
 * splitting its bytes into two halves and xor-ing them. It then passes the decoded input to
 * decrypt and turns the plain bytes into a String using the platform charset.
 */
package app.apikey;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    static {
        Charset.forName("UTF-8");
    }

    public Base64Decoder base64;

    public AesDecryptor(Base64Decoder base64Decoder) {
        this.base64 = base64Decoder;
    }

    public byte[] decrypt(byte[] key, byte[] cipherText) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // The first 16 bytes hold the IV, the rest is the encrypted text
        byte[] iv = Arrays.copyOfRange(cipherText, 0, 16);
        // With fewer than 16 input bytes this call throws IllegalArgumentException because its
        // start exceeds its end; AppConfig.decodeKey catches that type.
        byte[] textBytes = Arrays.copyOfRange(cipherText, 16, cipherText.length);
        IvParameterSpec ivPSpec = new IvParameterSpec(iv);

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // The AES variant follows from the key length the caller supplies; a length AES does not
        // accept makes init throw InvalidKeyException.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivPSpec);

        byte[] cipherText2 = cipher.doFinal(textBytes);

        return cipherText2;
    }

    public String decryptKey(String rawKey) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] passKey =
                base64.decode("j70UUkwW+JEfWjpZJRWun8WQxLBoXVAR67p+D5zddDDJnK7qE0RlUbiJ079tWcKEqN39xeKw9Zmq+k8svN97Og==");

        // Even and odd bytes form two halves that are xor-ed into the key
        byte[] key1 = new byte[passKey.length / 2];
        byte[] key2 = new byte[passKey.length / 2];
        // Example: a 64-byte constant gives key1 the bytes 0, 2, …, 62 and key2 the bytes 1, 3, …,
        // 63, 32 each; with an odd length the last byte is dropped.
        for (int i = 0; i < passKey.length / 2; i++) {
            key1[i] = passKey[2 * i];
            key2[i] = passKey[2 * i + 1];
        }
        byte[] xorKey = xor(key1, key2);

        byte[] text = base64.decode(rawKey);
        // The xor result is read as text and Base64-decoded again, so the real AES key is the
        // decoding of that text, not the xor bytes themselves.
        byte[] key = base64.decode(new String(xorKey));
        byte[] decrypted = decrypt(key, text);

        return new String(decrypted);
    }

    private byte[] xor(byte[] array1, byte[] array2) {
        int length1 = array1.length;
        int length2 = array2.length;

        // An empty or too-long first array yields an empty result, which then decodes to an empty
        // key that the key setup in decrypt rejects.
        if (length1 == 0 || length2 == 0) return new byte[0];

        if (length1 > length2) return new byte[0];

        byte[] result = new byte[length1];
        // The result has array1's length, and since i stays below length1, i % length1 equals i,
        // so each byte pairs with the same position in array2.
        for (int i = 0; i < length1; i++)
            result[i] = (byte) (array1[i] ^ array2[i % length1]);

        return result;
    }

}
