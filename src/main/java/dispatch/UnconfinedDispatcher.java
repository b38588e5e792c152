/*
 * Is a LockFreeTaskQueue built with its boolean argument false.
 */
package dispatch;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

public final class UnconfinedDispatcher extends LockFreeTaskQueue {
   public UnconfinedDispatcher() {
      super(false);
   }
}
