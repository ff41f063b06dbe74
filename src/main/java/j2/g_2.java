package j2;

public final class g_2 extends i_2 {
    /**
     * Passes the source unchanged to h_2.a and returns its result.
     */
    public static f_2 a(s2.a_2 source) {
        return h_2.a(source);
    }
}
