/*
 * Exposes an implementing object's length as an int.
 */
package io.stream;

public interface Measurable {
    int length();
}
