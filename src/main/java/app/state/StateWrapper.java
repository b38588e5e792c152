package app.state;

import app.core.StateCallback;

/**
 * Read-only view over an upstream state, with an optional callback that may be null.
 */
final class StateWrapper implements ReadableState {
   private final StateCallback callback;
   private final ReadableState upstream;

   /**
    * The callback may be null, as StateFactory.wrap passes.
    */
   public StateWrapper(ReadableState upstream, StateCallback callback) {
      this.callback = callback;
      this.upstream = upstream;
   }
}
