package k2;

import java.util.List;

/**
 * Every method passes its arguments unchanged to a static method of f_2 or e_2.
 */
public final class b_2 extends f_2 {
    public static List e(Object[] list) {
        return f_2.e(list);
    }

    /**
     * All seven arguments go to e_2.c in the same order.
     */
    public static Object[] c(Object[] copyFrom, Object[] copyTo, int fromStart, int fromEnd, int copyStart, int flags, Object thisAdapter) {
        return e_2.c(copyFrom, copyTo, fromStart, fromEnd, copyStart, flags, thisAdapter);
    }

    public static List j(Object[] src) {
        return f_2.j(src);
    }

    public static char h(char[] sequence) {
        return f_2.h(sequence);
    }

    public static Object i(Object[] s) {
        return f_2.i(s);
    }
}
