/*
 * Marker interface extending kotlin.Function that declares no methods of its own.
 */
package v0;

public interface d extends kotlin.Function {}
