package k2;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Each method passes its arguments unchanged to CollectionsKt.
 */
public final class k_2 {
    public static List d() {
        return CollectionsKt.emptyList();
    }

    /**
     * The array is handed on as one varargs array.
     */
    public static List e(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    /**
     * An empty list becomes the shared empty list and a one-element list a singleton list.
     */
    public static List f(List list) {
        return CollectionsKt.optimizeReadOnlyList(list);
    }

    /**
     * Always throws ArithmeticException("Index overflow has happened.").
     */
    public static void g() {
        CollectionsKt.throwIndexOverflow();
    }
}
