/*
 * Wraps one SourceHolder in a final field, with no other behaviour.
 */
package app.data.mapping;

public final class ResultCarrier {
    public final SourceHolder holder;

    public ResultCarrier(SourceHolder sourceHolder) {
        this.holder = sourceHolder;
    }

}
