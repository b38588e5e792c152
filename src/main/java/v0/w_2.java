/*
 * Marker interface extending kotlin.Function that declares no methods of its own.
 */
package v0;

public interface w_2 extends kotlin.Function {}
