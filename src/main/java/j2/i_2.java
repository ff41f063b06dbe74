package j2;

/**
 * Base of g_2; none of its own members are called.
 */
public class i_2 {
}
