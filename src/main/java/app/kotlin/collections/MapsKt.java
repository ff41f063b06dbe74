/*
 * Static forwarding for map helpers; mapCapacity turns an expected entry count into a HashMap
 * initial capacity large enough to hold that count without resizing.
 */
package app.kotlin.collections;

import java.util.Map;

/**
 * Each method passes its arguments unchanged to Kotlin's kotlin.collections.MapsKt.
 */
public final class MapsKt {
    public static int mapCapacity(int expectedSize) {
        return kotlin.collections.MapsKt.mapCapacity(expectedSize);
    }

    public static Map emptyMap() {
        return kotlin.collections.MapsKt.emptyMap();
    }

    public static Map toMap(Iterable pairs) {
        return kotlin.collections.MapsKt.toMap(pairs);
    }

    public static Map toMutableMap(Map map) {
        return kotlin.collections.MapsKt.toMutableMap(map);
    }
}
