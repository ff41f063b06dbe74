package k2;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FacadesTest {

    @Test
    public void copyFollowsTheFlagsAndSizeFallsBackToTheDefault() {
        String[] src = {"a", "b", "c"};
        // Flags 2, 4 and 8 ask for a full copy.
        assertArrayEquals(src, b_2.c(src, new String[3], 5, 5, 5, 14, null));
        assertArrayEquals(new String[] {null, "b", null}, b_2.c(src, new String[3], 1, 1, 2, 0, null));

        final List<String> ab = Arrays.asList("a", "b");
        assertEquals(2, i_2.h(ab, 9));
        assertEquals(9, i_2.h(new Iterable<String>() {
            @Override
            public Iterator<String> iterator() {
                return ab.iterator();
            }
        }, 9));
    }
}
