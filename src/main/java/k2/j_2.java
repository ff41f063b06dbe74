package k2;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class j_2 {
    /**
     * An immutable list holding only the given element.
     */
    public static List b(Object element) {
        return CollectionsKt.listOf(element);
    }
}
