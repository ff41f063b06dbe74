/*
 * Gives Java code static access to Kotlin's collection helpers through one class; no method adds
 * checks, conversions or state of its own.
 */
package app.kotlin.collections;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Each method passes its arguments unchanged to the static method of the same name on Kotlin's
 * kotlin.collections.CollectionsKt.
 */
public final class CollectionsKt {
    /**
     * Kotlin returns the collection's size when the iterable is a Collection and defaultSize
     * otherwise; FacadesTest expects 2 for a two-element list and 9 for a plain Iterable.
     */
    public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
    public static List toList(Iterable iterable) {
        return kotlin.collections.CollectionsKt.toList(iterable);
    }
    public static List emptyList() {
        return kotlin.collections.CollectionsKt.emptyList();
    }
    public static boolean addAll(Collection collection, Iterable elements) {
        return kotlin.collections.CollectionsKt.addAll(collection, elements);
    }

    public static List plus(Iterable iterable, Iterable elements) {
        return kotlin.collections.CollectionsKt.plus(iterable, elements);
    }

    /**
     * The single-element overload, picked by Java for one argument, so that element is not wrapped
     * in an array.
     */
    public static List listOf(Object element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }

    /**
     * The varargs array is passed on as one array, not spread out again.
     */
    public static List listOf(Object... elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }

    public static Set toSet(Iterable iterable){
        return kotlin.collections.CollectionsKt.toSet(iterable);
    }

    /**
     * Kotlin turns a list of size 0 or 1 into its empty or one-element list and returns any larger
     * list as is.
     */
    public static List optimizeReadOnlyList(List list){
        return kotlin.collections.CollectionsKt.optimizeReadOnlyList(list);
    }

    /**
     * Never returns normally: Kotlin throws the error it uses for an index counter that
     * overflowed.
     */
    public static void throwIndexOverflow() {
        kotlin.collections.CollectionsKt.throwIndexOverflow();
    }
}
