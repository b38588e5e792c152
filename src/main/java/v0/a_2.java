package v0;

/**
 * Callback taking no arguments and returning a result.
 */
public interface a_2 extends n0.c_2 {
    Object invoke();
}
