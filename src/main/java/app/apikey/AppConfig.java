/*
 * Fills the single shared client configuration from the key stored under "key_client_key". load
 * first tries decodeKey, which decrypts the key into JSON and reads client credentials and two
 * endpoints. If that throws and the key is not empty, it tries a second format of eight
 * '&'-separated Base64 parts, each decrypted with the first part as the AES key. Preference
 * overrides for the endpoints and the crash-report DSN are applied last. Every call mutates and
 * returns the same holder instance.
 */
package app.apikey;

import android.text.TextUtils;

import com.raltatia.datacollection.exceptions.ApiKeyErrorException;

import app.telemetry.storage.IpPreferences;
import sdk.core.SdkSecrets;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig implements BaseConfig {

    public final Base64Decoder base64Decoder = new Base64Decoder();
    public final AesDecryptor decryptor = new AesDecryptor(base64Decoder);

    public static AppConfig load(IpPreferences ipPreferences) {

        // Each call writes into this one instance, so when a later load sets nothing, values from
        // an earlier load remain.
        AppConfig config = ApiKeyConfigHolder.instance;
        String keyFromApp = ipPreferences.getPreferences().getString("key_client_key", "");

        try {
            // Only ApiKeyErrorException leads to the fallback below; decodeKey converts decryption
            // and JSON failures into it.
            SdkSecrets secrets = config.decodeKey(keyFromApp);
            config.clientId = secrets.clientId;
            config.clientSecret = secrets.clientSecret;
            config.hmac = secrets.clientHmac;
            config.clientCode = secrets.clientCode;
            config.sentryUrl = secrets.sentryUrl;

            config.apiEndpoint = secrets.apiConfigUrl;
            config.dataEndpoint = secrets.apiRootUrl;
        } catch (ApiKeyErrorException ex) {

            // An empty stored key skips the fallback and leaves every field as it was.
            if (!TextUtils.isEmpty(keyFromApp)) {

                Base64Decoder b64 = config.base64Decoder;
                AesDecryptor aes = config.decryptor;
                SdkSecrets secrets = null;
                try {
                    // Part 0 is the raw AES key, and parts 1 to 7 are host, name, client id,
                    // client secret, API endpoint, data endpoint and Sentry URL, each IV-prefixed
                    // ciphertext. Fewer than eight parts makes an index fail, and the catch below
                    // swallows it.
                    String[] keys = keyFromApp.split("&");
                    byte[] aesKey = b64.decode(keys[0]);
                    byte[] host = b64.decode(keys[1]);
                    byte[] name = b64.decode(keys[2]);

                    byte[] clientID = b64.decode(keys[3]);
                    byte[] clientSecret = b64.decode(keys[4]);

                    byte[] endpointApi = b64.decode(keys[5]);
                    byte[] endpointData = b64.decode(keys[6]);

                    byte[] sentryUrl = b64.decode(keys[7]);

                    byte[] hostDecrypted = aes.decrypt(aesKey, host);
                    byte[] nameDecrypted = aes.decrypt(aesKey, name);

                    byte[] clientIdDecrypted = aes.decrypt(aesKey, clientID);
                    byte[] clientSecretDecrypted = aes.decrypt(aesKey, clientSecret);

                    byte[] endpointApiDecrypted = aes.decrypt(aesKey, endpointApi);
                    byte[] endpointDataDecrypted = aes.decrypt(aesKey, endpointData);

                    byte[] sentryUrlDecrypted = aes.decrypt(aesKey, sentryUrl);

                    secrets = new SdkSecrets(new String(clientIdDecrypted),
                            new String(hostDecrypted),
                            new String(nameDecrypted),
                            new String(clientSecretDecrypted),
                            new String(endpointApiDecrypted),
                            new String(endpointDataDecrypted));
                    secrets.sentryUrl = new String(sentryUrlDecrypted);

                } catch (Exception ignored) {
                }

                // Any failure while splitting, decoding or decrypting leaves secrets null, so no
                // field is partly updated from a broken key.
                if (secrets != null) {
                    config.clientId = secrets.clientId;
                    config.clientSecret = secrets.clientSecret;
                    config.hmac = secrets.clientHmac;
                    config.clientCode = secrets.clientCode;
                    config.sentryUrl = secrets.sentryUrl;

                    config.apiEndpoint = secrets.apiConfigUrl;
                    config.dataEndpoint = secrets.apiRootUrl;
                }
            }
        }

        // A test setting (never the key) may point both endpoints at a stand-in server.
        String endpointOverride = ipPreferences.getPreferences().getString("endpoint_override", "");
        if (!TextUtils.isEmpty(endpointOverride)) {
            config.apiEndpoint = endpointOverride;
            config.dataEndpoint = endpointOverride;
        }
        // Likewise a "sentry_dsn" setting replaces the crash-report DSN, so reports go to a local
        // stand-in.
        String dsnSetting = ipPreferences.getPreferences().getString("sentry_dsn", "");
        if (!TextUtils.isEmpty(dsnSetting)) {
            config.sentryUrl = dsnSetting;
        }

        return config;
    }

    public String clientId;
    public String clientSecret;
    /**
     * This default text stays until a decoded key supplies a code.
     */
    public String clientCode = "no-client-code-set";
    public String hmac;
    public String apiEndpoint;
    public String dataEndpoint;
    public String sentryUrl;

    public SdkSecrets decodeKey(String rawKey) throws ApiKeyErrorException {
        Thread.currentThread().getName();

        final String jsonStr;
        try {
            // IllegalArgumentException from this call covers malformed Base64 and input shorter
            // than the 16-byte IV.
            jsonStr = decryptor.decryptKey(rawKey);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException |
                 IllegalBlockSizeException | BadPaddingException | InvalidKeyException |
                 IllegalArgumentException | NullPointerException ex) {
            // The tags [1] and [2] in the messages distinguish decryption failures from JSON
            // parsing failures.
            throw new ApiKeyErrorException("Problem with API KEY [1]. " +
                    "Please make sure you've used the correct one, or contact SDK developer.");
        }

        final String clientId;
        final String clientSecret;
        final String clientHmac;
        final String clientCode;
        final String clientSentryUrl;

        final String apiKeyConfig;
        final String apiKeyRoot;
        try {
            // The decrypted text must hold an object "client" with string fields hmac, id, secret,
            // code and sentryUrl, and an object "endpoints" with api and data; any missing field
            // throws JSONException.
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject client = jsonObject.getJSONObject("client");
            clientHmac = client.getString("hmac");
            clientId = client.getString("id");
            clientSecret = client.getString("secret");
            clientCode = client.getString("code");
            clientSentryUrl = client.getString("sentryUrl");

            JSONObject endpoints = jsonObject.getJSONObject("endpoints");

            apiKeyConfig = endpoints.getString("api");
            apiKeyRoot =  endpoints.getString("data");
        } catch (JSONException e) {
            throw new ApiKeyErrorException("Problem with API KEY [2]. " +
                    "Please make sure you've used the correct one, or contact SDK developer.");
        }

        SdkSecrets secrets = new SdkSecrets(
                clientHmac,
                clientId,
                clientSecret,
                clientCode,
                apiKeyConfig,
                apiKeyRoot
        );
        // sentryUrl is assigned after construction because the constructor takes only the six
        // other values.
        secrets.sentryUrl = clientSentryUrl;

        return secrets;
    }

    /**
     * The JVM creates instance when this nested class is first initialised, which happens on the
     * first call to load.
     */
    public static final class ApiKeyConfigHolder {
        public static final AppConfig instance = new AppConfig();
    }
}
