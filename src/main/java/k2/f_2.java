package k2;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Each method passes its arguments unchanged to ArraysKt.
 */
public class f_2 {
    /**
     * A list view backed by the array.
     */
    public static List e(Object[] array) {
        return ArraysKt.asList(array);
    }

    /**
     * A new list copied from the array.
     */
    public static List j(Object[] array) {
        return ArraysKt.toList(array);
    }

    /**
     * The only char; throws if the array is empty or holds more than one.
     */
    public static char h(char[] array) {
        return ArraysKt.single(array);
    }

    /**
     * The only element, or null if the array is empty or holds more than one.
     */
    public static Object i(Object[] array) {
        return ArraysKt.singleOrNull(array);
    }
}
