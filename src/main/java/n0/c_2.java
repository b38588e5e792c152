package n0;

/**
 * The base of the v0 function interfaces: kotlin.Function under the name they extend.
 */
public interface c_2<R> extends kotlin.Function<R> {
}
