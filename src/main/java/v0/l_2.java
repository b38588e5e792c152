package v0;

/**
 * Callback taking one argument and returning a result.
 */
public interface l_2 extends n0.c_2 {
    Object invoke(Object p0);
}
