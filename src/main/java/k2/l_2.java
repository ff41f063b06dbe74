package k2;

import kotlin.collections.CollectionsKt;

public final class l_2 {
    /**
     * The iterable's size if it is a Collection, else the given default.
     */
    public static int h(Iterable iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
