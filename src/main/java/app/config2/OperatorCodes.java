package app.config2;

/**
 * Null fields mean not yet looked up, and buildUrl fills each one once.
 */
public class OperatorCodes {
    public String operator;
    public String simOperator;
}
