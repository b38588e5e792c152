/*
 * Reports through isReady whether an implementing object is ready.
 */
package io.stream;

public interface Checkable {
    boolean isReady();
}
