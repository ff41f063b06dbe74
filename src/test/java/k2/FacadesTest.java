package k2;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.sequences.SequencesKt;

public class FacadesTest {

    @Test
    public void facadesReachTheKotlinHelpers() {
        List<String> ab = Arrays.asList("a", "b");
        assertEquals(2, i_2.h(ab, 9));
        assertEquals(ab, i_2.l(ab));
        assertTrue(i_2.d().isEmpty());
        List<String> target = new ArrayList<>(i_2.e("a"));
        assertTrue(i_2.j(target, i_2.b("c")));
        assertEquals(Arrays.asList("a", "c"), target);
        assertEquals(Arrays.asList("a", "b", "a", "c"), i_2.p(ab, target));
        assertEquals(ab, i_2.e("a", "b"));
        assertEquals(new HashSet<>(ab), i_2.o(Arrays.asList("a", "b", "a")));
        assertTrue(i_2.f(new ArrayList<>()).isEmpty());
        try {
            i_2.g();
            throw new AssertionError();
        } catch (ArithmeticException expected) {
        }
        assertEquals(Collections.singleton("b"), f0_2.d(new HashSet<>(ab), Collections.singletonList("a")));

        assertTrue(z_2.a(3) >= 4);
        assertTrue(z_2.d().isEmpty());
        Map<Object, Object> map = z_2.g(Arrays.asList(new Pair<>("k", 1), new Pair<>("k", 2)));
        assertEquals(Collections.singletonMap("k", 2), map);
        z_2.i(map).put("j", 3);
        assertFalse(map.containsKey("j"));

        String[] src = {"a", "b", "c"};
        assertEquals(Arrays.asList(src), b_2.e(src));
        // Flags 2, 4 and 8 ask for a full copy.
        assertArrayEquals(src, b_2.c(src, new String[3], 5, 5, 5, 14, null));
        assertArrayEquals(new String[] {null, "b", null}, b_2.c(src, new String[3], 1, 1, 2, 0, null));
        assertEquals(Arrays.asList(src), b_2.j(src));
        assertEquals('q', b_2.h(new char[] {'q'}));
        assertNull(b_2.i(src));

        final Iterator<String> source = ab.iterator();
        assertEquals(ab, SequencesKt.toList(j2.g_2.a(new s2.a_2<String>() {
            @Override
            public String invoke() {
                return source.hasNext() ? source.next() : null;
            }
        })));
    }
}
