/*
 * Starts coroutines through their interceptor, so the first resume runs on the dispatcher in the
 * context, and routes any exception thrown while starting to the completion.
 * startCoroutineWithReceiver first builds the coroutine from a block and receiver. The optional
 * variant clears the cancellation callback when its mask selects it. On failure the completion is
 * resumed with the error, and the same error is also rethrown to the caller.
 */
package coroutine;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineStartersKt {
   // Resumes the completion with the failure, then rethrows it to the caller.
   private static final void resumeWithException(Continuation completion, Throwable exception) {
      completion.resumeWith(ResultKt.createFailure(exception));
      // sneakyThrow throws a Throwable of any kind without a throws clause; its RuntimeException
      // return type only lets this throw statement compile.
      throw sneakyThrow(exception);
   }

   public static final void startCoroutine(Continuation coroutine, Continuation completion) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(coroutine);
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }

   }

   public static final void startCoroutineWithReceiver(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }

   }

   public static void startCoroutineWithReceiverOptional(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
      // Bit 4 of the mask drops the given callback, so a mask of 4 starts the coroutine with no
      // cancellation handler.
      if ((mask & 4) != 0) {
         onCancellation = null;
      }

      startCoroutineWithReceiver(block, receiver, completion, onCancellation);
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
