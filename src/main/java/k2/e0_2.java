package k2;

/**
 * Base of z_2; none of its own members are called.
 */
public class e0_2 {
}
