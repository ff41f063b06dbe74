package j2;

import kotlin.sequences.Sequence;

/**
 * A Kotlin Sequence under this package's name.
 */
public interface f_2<T> extends Sequence<T> {
}
