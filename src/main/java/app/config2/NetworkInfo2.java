package app.config2;

/**
 * Null fields mean not yet looked up, and buildUrl fills each one once.
 */
public class NetworkInfo2 {
    public String operator;
    public String simOperator;
}
