package app.kotlin.collections;

import java.util.List;

/**
 * Every method passes its arguments unchanged to Kotlin's kotlin.collections.ArraysKt or to
 * CopyIntoDefaults.
 */
public final class ArraysKt {
    public static List asList(Object[] array) {
        return kotlin.collections.ArraysKt.asList(array);
    }

    /**
     * All seven arguments go to CopyIntoDefaults.copyInto in the same order.
     */
    public static Object[] copyInto(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return CopyIntoDefaults.copyInto(array, destination, destinationOffset, startIndex, endIndex, mask, marker);
    }

    public static List toList(Object[] array) {
        return kotlin.collections.ArraysKt.toList(array);
    }

    public static char single(char[] array) {
        return kotlin.collections.ArraysKt.single(array);
    }

    public static Object singleOrNull(Object[] array) {
        return kotlin.collections.ArraysKt.singleOrNull(array);
    }
}
