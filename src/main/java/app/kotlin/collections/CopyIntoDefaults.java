package app.kotlin.collections;

import kotlin.collections.ArraysKt;

public final class CopyIntoDefaults {
    /**
     * Kotlin's copyInto with default arguments: array, destination, destinationOffset, startIndex,
     * endIndex, then a mask whose bits 2, 4 and 8 replace destinationOffset, startIndex and
     * endIndex by 0, 0 and array.length, and an unused marker.
     */
    public static Object[] copyInto(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        if ((mask & 2) != 0) {
            destinationOffset = 0;
        }
        if ((mask & 4) != 0) {
            startIndex = 0;
        }
        if ((mask & 8) != 0) {
            endIndex = array.length;
        }
        return ArraysKt.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }
}
