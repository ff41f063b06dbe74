package app.kotlin.collections;

import java.util.Set;

public final class SetsKt {
    /**
     * Passes both arguments unchanged to Kotlin's kotlin.collections.SetsKt.minus.
     */
    public static Set minus(Set set, Iterable elements) {
        return kotlin.collections.SetsKt.minus(set, elements);
    }
}
