package k2;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Each method passes its arguments unchanged to the static method of the same name on l_2, s_2,
 * k_2, p_2 or j_2.
 */
public final class i_2 extends s_2 {
    public static int h(Iterable list, int index) {
        return l_2.h(list, index);
    }
    public static List l(Iterable s) {
        return s_2.l(s);
    }
    public static List d() {
        return k_2.d();
    }
    public static boolean j(Collection cblRef, Iterable dat) {
        return p_2.j(cblRef, dat);
    }

    public static List p(Iterable colObj, Iterable elementsObj) {
        return s_2.p(colObj, elementsObj);
    }

    public static List b(Object childrenObj) {
        return j_2.b(childrenObj);
    }

    /**
     * The varargs array is passed on as one array, not spread out again.
     */
    public static List e(Object... itemsObj) {
        return k_2.e(itemsObj);
    }

    public static Set o(Iterable list){
        return s_2.o(list);
    }

    public static List f(List tasks){
        return k_2.f(tasks);
    }

    public static void  g () {
        k_2.g();
    }
}
