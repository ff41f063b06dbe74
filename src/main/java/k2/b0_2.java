package k2;

import kotlin.collections.MapsKt;

public final class b0_2 {
    /**
     * A HashMap capacity that holds expectedSize entries without resizing.
     */
    public static int a(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
