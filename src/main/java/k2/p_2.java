package k2;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class p_2 {
    /**
     * Adds every element of elements to collection; true if the collection changed.
     */
    public static boolean j(Collection collection, Iterable elements) {
        return CollectionsKt.addAll(collection, elements);
    }
}
