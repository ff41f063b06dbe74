package j2;

/**
 * Base class of g_2.
 */
public class i_2 {
}
