/*
 * Signs request bodies with HMAC-SHA256 under a key given as hex text. The digest is written as
 * uppercase hex and added as the X-hmac header with version 2. It also wraps bytes as a JSON
 * request body.
 */
package app.telemetry.storage;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.ByteString;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
   public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

   public static void addHmacHeaders(byte[] body, Request.Builder builder, String key) {
      String signature = hmacSha256(body, key);
      builder.addHeader("X-hmac", signature);
      builder.addHeader("X-hmac-version", "2");
   }

   public static char[] toHex(byte[] bytes) {
      // Each byte becomes two characters, high nibble first. For example, byte -1 is masked to 255
      // and gives "FF", and 0x0A gives "0A".
      char[] chars = new char[bytes.length * 2];

      for(int index = 0; index < bytes.length; ++index) {
         int value = bytes[index] & 255;
         char[] digits = HEX_CHARS;
         chars[index * 2] = digits[value >>> 4];
         chars[index * 2 + 1] = digits[value & 15];
      }

      return chars;
   }

   public static String hmacSha256(byte[] body, String key) {
      try {
         Mac mac = Mac.getInstance("HmacSHA256");
         // The key argument is hex text, not raw key material; it is decoded to bytes before use.
         byte[] secret = ByteString.decodeHex(key).toByteArray();
         // A copy of the hex-decoded key bytes goes into the key spec.
         byte[] keyBytes = (byte[])secret.clone();
         mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
         char[] hex = toHex(mac.doFinal(body));
         return new String(hex);
      } catch (NoSuchAlgorithmException | InvalidKeyException e) {
         return "";
      }
   }

   public static RequestBody jsonBody(byte[] body) {
      MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
      // The bytes are sent unchanged, labelled as UTF-8 JSON.
      return RequestBody.create(mediaType, body);
   }
}
