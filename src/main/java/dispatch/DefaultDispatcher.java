/*
 * Serves as the one shared Dispatchers.Default, a scheduler with the library's default pool sizes
 * and name, which cannot be closed.
 */
package dispatch;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.internal.LimitedDispatcherKt;
import kotlinx.coroutines.scheduling.TasksKt;

public final class DefaultDispatcher extends CoroutineDispatcherBase {
   public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

   private DefaultDispatcher() {
      super(TasksKt.CORE_POOL_SIZE, TasksKt.MAX_POOL_SIZE, TasksKt.IDLE_WORKER_KEEP_ALIVE_NS, TasksKt.DEFAULT_SCHEDULER_NAME);
   }

   public void close() {
      throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
   }

   public CoroutineDispatcher limitedParallelism(int parallelism) {
      LimitedDispatcherKt.checkParallelism(parallelism);
      // A parallelism at or above the core pool size returns this dispatcher; a smaller one gets a
      // limited view from the base class.
      return parallelism >= TasksKt.CORE_POOL_SIZE ? this : super.limitedParallelism(parallelism);
   }

   public String toString() {
      return "Dispatchers.Default";
   }
}
