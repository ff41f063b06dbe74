package k2;

import java.util.Set;

public final class f0_2 extends i0_2 {
    /**
     * Passes both arguments unchanged to i0_2.d.
     */
    public static Set d(Set set, Iterable iterable) {
        return i0_2.d(set, iterable);
    }
}
