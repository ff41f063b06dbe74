package k2;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * Each method passes its arguments unchanged to CollectionsKt.
 */
public class s_2 {
    public static List l(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }

    /**
     * A new list with the first iterable's elements followed by the second's.
     */
    public static List p(Iterable iterable, Iterable elements) {
        return CollectionsKt.plus(iterable, elements);
    }

    public static Set o(Iterable iterable) {
        return CollectionsKt.toSet(iterable);
    }
}
