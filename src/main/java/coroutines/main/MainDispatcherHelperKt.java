/*
 * Builds the Main dispatcher from a factory and falls back to a MissingMainDispatcher placeholder
 * when that fails. tryCreateDispatcher catches any Throwable from the factory and passes it, with
 * the factory's hint name, to createMissingDispatcher. Because the static block sets
 * useStubDispatcher to true, that method returns a placeholder instead of throwing.
 * isMissingDispatcher checks whether a dispatcher's immediate delegate is such a placeholder.
 */
package coroutines.main;

import coroutines.Dispatcher;

import java.util.List;

public abstract class MainDispatcherHelperKt {
   private static final boolean useStubDispatcher;

   /**
    * With useStubDispatcher false this never returns: it rethrows
    * the cause or throws IllegalStateException.
    */
   static final MissingMainDispatcher createMissingDispatcher(Throwable cause, String errorHint) {
      boolean createDefaultDispatcher = useStubDispatcher;
      if (createDefaultDispatcher) {
         return new MissingMainDispatcher(cause, errorHint);
      } else if (cause != null) {
         throw sneakyThrow(cause);
      } else {
         throwMissingMain();
         // Never reached, since throwMissingMain always throws. It keeps the branch ending in a
         // throw.
         throw new errors.NothingValueException();
      }
   }

   /**
    * Bit 1 of mask drops the cause and bit 2 drops the hint. For example, mask 3 nulls both.
    */
   static MissingMainDispatcher createMissingDispatcher$default(Throwable cause, String errorHint, int mask, Object ignored) {
      if ((mask & 1) != 0) {
         cause = (Throwable) null;
      }

      if ((mask & 2) != 0) {
         errorHint = (String) null;
      }

      return createMissingDispatcher(cause, errorHint);
   }

   public static final boolean isMissingDispatcher(Dispatcher dispatcher) {
      boolean result;
      if (dispatcher.getImmediateDelegate() instanceof MissingMainDispatcher) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final Void throwMissingMain() {
      String message = "Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'";
      throw new IllegalStateException(message.toString());
   }

   /**
    * Any Throwable from the factory, including Errors, becomes a placeholder carrying the
    * factory's hint name.
    */
   public static final Dispatcher tryCreateDispatcher(MainDispatcherFactory factory, List factories) {
      Dispatcher dispatcher;
      try {
         dispatcher = factory.createDispatcher(factories);
      } catch (Throwable e) {
         dispatcher = (Dispatcher) createMissingDispatcher(e, factory.hintName());
      }

      return dispatcher;
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Generic type erasure removes the cast at run time, so a checked exception passes through
      // unwrapped.
      throw (T) thrown;
   }

   static {
      // With this true, createMissingDispatcher always returns a placeholder.
      useStubDispatcher = true;
   }
}
