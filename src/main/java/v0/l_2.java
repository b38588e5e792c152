/*
 * Function type whose invoke takes one Object argument and returns an Object.
 */
package v0;

public interface l_2 extends kotlin.Function {
    Object invoke(Object p0);
}
