package sdk.core;

/**
 * Holds the client specific SDK secrets.
 */
public class SdkSecrets {
    public String clientHmac;
    public String clientId;
    public String clientSecret;
    public String clientCode;
    /**
     * The constructor does not set this, so it stays empty unless assigned afterwards.
     */
    public String sentryUrl = "";
    public String apiConfigUrl;
    public String apiRootUrl;

    public SdkSecrets(String clientHmac,
                      String clientId,
                      String clientSecret,
                      String clientCode,
                      String apiConfigUrl,
                      String apiRootUrl) {
        this.clientHmac = clientHmac;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientCode = clientCode;
        this.apiConfigUrl = apiConfigUrl;
        this.apiRootUrl = apiRootUrl;
    }

    /**
     * The labels use m-prefixed names that differ from the field names, so anything matching this
     * output must use the labels.
     */
    @Override
    public String toString() {
        return "RaltaTiaSdkSecrets{" + "mClientHmac='" + clientHmac + '\''
                + ", mClientId='" + clientId + '\''
                + ", mClientSecret='" + clientSecret + '\'' + ", mClientCode='" + clientCode + '\''
                + ", mSentryUrl='" + sentryUrl + '\''
                + ", mApiConfigUrl='" + apiConfigUrl + '\''
                + ", mApiRootUrl='" + apiRootUrl + '\'' + '}';
    }
}
