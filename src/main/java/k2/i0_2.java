package k2;

import java.util.Set;

import kotlin.collections.SetsKt;

public class i0_2 {
    /**
     * A new set with the set's elements except those in elements.
     */
    public static Set d(Set set, Iterable elements) {
        return SetsKt.minus(set, elements);
    }
}
