package app.kotlin.sequences;

import kotlin.jvm.functions.Function0;
import kotlin.sequences.Sequence;

public final class SequencesKt {
    /**
     * Passes the source unchanged to Kotlin's kotlin.sequences.SequencesKt.generateSequence and
     * returns its result.
     */
    public static Sequence generateSequence(Function0 nextFunction) {
        return kotlin.sequences.SequencesKt.generateSequence(nextFunction);
    }
}
