/*
 * Plain JUnit with no Robolectric: checks that ArraysKt.copyInto honours the default-argument mask
 * and that collectionSizeOrDefault counts only real collections.
 */
package app.kotlin.collections;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FacadesTest {

    @Test
    public void copyFollowsTheFlagsAndSizeFallsBackToTheDefault() {
        String[] src = {"a", "b", "c"};
        // Mask bits 2, 4 and 8 ask for a full copy.
        assertArrayEquals(src, ArraysKt.copyInto(src, new String[3], 5, 5, 5, 14, null));
        // Mask 0 keeps the given values: index 1 up to 2, exclusive, goes to offset 1, so only "b"
        // lands and the other slots stay null.
        assertArrayEquals(new String[] {null, "b", null}, ArraysKt.copyInto(src, new String[3], 1, 1, 2, 0, null));

        final List<String> ab = Arrays.asList("a", "b");
        assertEquals(2, CollectionsKt.collectionSizeOrDefault(ab, 9));
        // An anonymous Iterable is not a Collection, so the default 9 comes back even though it
        // yields two items.
        assertEquals(9, CollectionsKt.collectionSizeOrDefault(new Iterable<String>() {
            @Override
            public Iterator<String> iterator() {
                return ab.iterator();
            }
        }, 9));
    }
}
