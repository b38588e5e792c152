/*
 * Function type whose invoke takes no arguments and returns an Object.
 */
package v0;

public interface a_2 extends kotlin.Function {
    Object invoke();
}
