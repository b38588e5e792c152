/*
 * Gives a coroutine dispatcher one CoroutineScheduler built from its pool sizes, idle keep-alive
 * and name. The scheduler is created in the constructor and also serves as the Executor. dispatch
 * and dispatchYield submit with the non-blocking task context. dispatchInternal lets a caller
 * supply its own context, which IoDispatcher uses to send blocking tasks to the same scheduler.
 */
package dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

import java.util.concurrent.Executor;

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
      this.coroutineScheduler = this.createScheduler();
   }

   private final CoroutineScheduler createScheduler() {
      // Uses the constructor arguments, so it must run after those fields are assigned.
      return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleWorkerKeepAliveNs, this.schedulerName);
   }

   public Executor getExecutor() {
      return this.coroutineScheduler;
   }

   /**
    * Passes the caller's task context and tail flag straight through, with no default applied.
    */
   public final void dispatchInternal(Runnable block, TaskContext taskContext, boolean tailDispatch) {
      this.coroutineScheduler.dispatch(block, taskContext, tailDispatch);
   }

   public void dispatch(CoroutineContext context, Runnable block) {
      // The scheduler's default task context (non-blocking) and tail-dispatch flag (false).
      this.coroutineScheduler.dispatch(block, TasksKt.NonBlockingContext, false);
   }

   public void dispatchYield(CoroutineContext context, Runnable block) {
      // Only the task context is the default one. tailDispatch stays true for a yield.
      this.coroutineScheduler.dispatch(block, TasksKt.NonBlockingContext, true);
   }
}
