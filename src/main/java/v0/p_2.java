/*
 * Function type whose invoke takes two Object arguments and returns an Object.
 */
package v0;

public interface p_2 extends kotlin.Function {
    Object invoke(Object p0, Object p1);
}
