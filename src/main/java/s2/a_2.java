package s2;

import kotlin.jvm.functions.Function0;

/**
 * A Kotlin Function0 under this package's name: invoke() takes no argument and returns R.
 */
public interface a_2<R> extends Function0<R> {
}
