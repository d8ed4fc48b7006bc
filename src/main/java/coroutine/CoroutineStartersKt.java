/*
 * Starts coroutines so they can be cancelled before their first step runs. Each starter either
 * takes a continuation or builds one from a block bound to completion. It wraps that continuation
 * with its context's dispatcher through intercepted, then resumes it with Unit through
 * resumeCancellableWith. If anything throws while starting, the failure is sent to completion and
 * then rethrown to the caller, so both see it.
 */
package coroutine;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStartersKt {
   /**
    * Hands e to completion as a failed Result, then throws it. The catch routes e, or anything
    * resumeWith throws, through rethrowUnchecked, so checked throwables need no throws clause.
    */
   private static final void resumeWithException(Continuation completion, Throwable e) {
      try {
         Result.Companion companion = Result.Companion;
         completion.resumeWith(ResultKt.createFailure(e));
         throw e;
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * The continuation already exists here, so only interception and the first resume happen.
    */
   public static final void startCoroutineCancellable(Continuation continuation, Continuation completion) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(continuation);
         Result.Companion companion = Result.Companion;
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, (Function1)null);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }

   }

   /**
    * Creates the coroutine from block with completion as its final continuation before starting
    * it.
    */
   public static final void startCoroutineCancellableBlock(Function1 block, Continuation completion) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
         Result.Companion companion = Result.Companion;
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, (Function1)null);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }

   }

   /**
    * When bit value 4 is set in mask, onCancellation becomes null before delegating. The last
    * argument is ignored.
    */
   public static void startCoroutineCancellableWithReceiverDefault(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object unused) {
      if ((mask & 4) != 0) {
         onCancellation = (Function1)null;
      }

      startCoroutineCancellableWithReceiver(block, receiver, completion, onCancellation);
   }

   /**
    * Binds receiver as the block's receiver and passes onCancellation through to
    * resumeCancellableWith.
    */
   public static final void startCoroutineCancellableWithReceiver(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
         Result.Companion companion = Result.Companion;
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }

   }

   // Throws any throwable without declaring it as checked
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
