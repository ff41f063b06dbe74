package k2;

import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * Each method passes its arguments unchanged to MapsKt.
 */
public final class c0_2 {
    public static Map d() {
        return MapsKt.emptyMap();
    }

    /**
     * The iterable holds kotlin.Pair items; a later pair with the same key wins.
     */
    public static Map g(Iterable pairs) {
        return MapsKt.toMap(pairs);
    }

    public static Map i(Map map) {
        return MapsKt.toMutableMap(map);
    }
}
