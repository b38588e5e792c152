/*
 * Marker interface extending kotlin.Function that declares no methods of its own.
 */
package v0;

public interface b_2 extends kotlin.Function {}
