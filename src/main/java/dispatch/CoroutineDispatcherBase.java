package dispatch;

import continuation.CoroutineContext;

import core.ExecutorCoroutineDispatcher;

/**
 * Runs every dispatched block on one CoroutineScheduler built from the pool settings given at
 * construction.
 */
public abstract class CoroutineDispatcherBase extends ExecutorCoroutineDispatcher {
   private final int corePoolSize;
   private final int maxPoolSize;
   private final long idleWorkerKeepAliveNs;
   private final String schedulerName;
   private CoroutineScheduler coroutineScheduler;

   public CoroutineDispatcherBase(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
      this.corePoolSize = corePoolSize;
      this.maxPoolSize = maxPoolSize;
      this.idleWorkerKeepAliveNs = idleWorkerKeepAliveNs;
      this.schedulerName = schedulerName;
      // This must follow the four assignments, because createScheduler reads those fields.
      this.coroutineScheduler = this.createScheduler();
   }

   private final CoroutineScheduler createScheduler() {
      return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleWorkerKeepAliveNs, this.schedulerName);
   }

   public final void dispatchInternal(Runnable block, TaskContext taskContext, boolean tailDispatch) {
      this.coroutineScheduler.dispatch(block, taskContext, tailDispatch);
   }

   public void dispatch(CoroutineContext context, Runnable block) {
      // Mask 6 makes the scheduler use its default task context and tail-dispatch flag.
      CoroutineScheduler.dispatch$default(this.coroutineScheduler, block, null, false, 6, null);
   }

   public void dispatchYield(CoroutineContext context, Runnable block) {
      // Mask 2 defaults only the task context. tailDispatch stays true for a yield.
      CoroutineScheduler.dispatch$default(this.coroutineScheduler, block, null, true, 2, null);
   }
}
