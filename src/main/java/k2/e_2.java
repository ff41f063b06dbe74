package k2;

import kotlin.collections.ArraysKt;

public final class e_2 {
    /**
     * Kotlin's copyInto with default arguments: array, destination, destinationOffset, startIndex,
     * endIndex, then a mask whose bits 2, 4 and 8 replace destinationOffset, startIndex and
     * endIndex by 0, 0 and array.length, and an unused marker. b_2.c's names map in order:
     * copyFrom, copyTo, fromStart, fromEnd, copyStart, flags, thisAdapter.
     */
    public static Object[] c(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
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
