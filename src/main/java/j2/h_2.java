package j2;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class h_2 {
    /**
     * Calls source for each next value and stops at the first null. The sequence can be iterated
     * only once.
     */
    public static f_2 a(s2.a_2 source) {
        final Sequence sequence = SequencesKt.generateSequence(source);
        return new f_2() {
            @Override
            public Iterator iterator() {
                return sequence.iterator();
            }
        };
    }
}
