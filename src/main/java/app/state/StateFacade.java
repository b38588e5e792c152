/*
 * Exposes a MutableState read-only by delegating to StateFactory.wrap, which builds a
 * StateWrapper.
 */
package app.state;

public abstract class StateFacade {
   public static final ReadableState asReadable(MutableState mutableState) {
      return StateFactory.wrap(mutableState);
   }
}
