/*
 * Marker interface extending kotlin.Function that declares no methods of its own.
 */
package v0;

public interface k_2 extends kotlin.Function {}
