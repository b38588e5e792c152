/*
 * Wraps a MutableState in a StateWrapper with a null Job, giving a ReadableState view.
 */
package app.state;

abstract class StateFactory {
   public static final ReadableState wrap(MutableState mutableState) {
      return new StateWrapper(mutableState, null);
   }
}
