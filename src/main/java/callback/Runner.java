package callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs the given block.
 */
public interface Runner {

    /**
     * Takes the block as a Kotlin no-argument function that returns Unit.
     */
    void post(Function0<Unit> block);
}
