/*
 * Function type whose invoke takes four Object arguments and returns an Object.
 */
package v0;

public interface r_2 extends kotlin.Function {
    Object invoke(Object p0, Object p1, Object p2, Object p3);
}
