package k2;

/**
 * Base class of z_2.
 */
public class e0_2 {
}
