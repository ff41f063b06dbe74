package k2;

import java.util.Map;

/**
 * Each method passes its arguments unchanged to b0_2 or c0_2.
 */
public final class z_2 extends e0_2 {
    public static int a(int expectedSize) {
        return b0_2.a(expectedSize);
    }

    public static Map d() {
        return c0_2.d();
    }

    public static Map g(Iterable iterable) {
        return c0_2.g(iterable);
    }

    public static Map i(Map source) {
        return c0_2.i(source);
    }
}
