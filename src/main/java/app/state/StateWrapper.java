/*
 * Holds an upstream ReadableState and a Job; StateFactory.wrap supplies null for the Job.
 */
package app.state;

import kotlinx.coroutines.Job;

final class StateWrapper implements ReadableState {
   private final Job callback;
   private final ReadableState upstream;

   public StateWrapper(ReadableState upstream, Job callback) {
      this.callback = callback;
      this.upstream = upstream;
   }
}
