/*
 * Extends ReadableState with a setter, so a state holder can also be written.
 */
package app.state;

public interface MutableState extends ReadableState {
   void setValue(Object value);
}
