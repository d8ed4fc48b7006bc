/*
 * At class initialization, finds the MainDispatcherFactory implementations and builds the shared
 * mainDispatcher from the one with the highest loadPriority. fastServiceEnabled is false, so the
 * factories come from ServiceLoader with the factory interface's class loader, and nulls are
 * filtered out. No factory, a null dispatcher, or any exception gives a MissingMainDispatcher from
 * MainDispatcherHelperKt.
 */
package coroutines.main;

import collections.CollectionUtils;
import coroutines.Dispatcher;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public final class MainDispatcherLoader {
   private static final boolean fastServiceEnabled;
   public static final MainDispatcherLoader instance;
   public static final Dispatcher mainDispatcher;

   private MainDispatcherLoader() {
   }

   private final Dispatcher createMainDispatcher() {
      try {
         List factories = MainDispatcherLoader.fastServiceEnabled ? FastServiceLoader.instance.loadServices() : CollectionUtils.toList(CollectionUtils.filterNotNull(ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator()));
         final Iterator iterator = ((Iterable) factories).iterator();
         // Pick the factory with the highest load priority
         Object next;
         // A single factory is taken without a priority call. With priorities 0, 2, 2 the second
         // factory wins, because the strict comparison keeps the earliest of any tie.
         if (!iterator.hasNext()) {
            next = null;
         } else {
            next = iterator.next();
            if (iterator.hasNext()) {
               int maxPriority = ((MainDispatcherFactory) next).loadPriority();

               do {
                  final Object candidate = iterator.next();
                  final int priority = ((MainDispatcherFactory) candidate).loadPriority();
                  if (maxPriority < priority) {
                     next = candidate;
                     maxPriority = priority;
                  }
               } while (iterator.hasNext());
            }
         }

         if (next != null) {
            Dispatcher dispatcher = MainDispatcherHelperKt.tryCreateDispatcher((MainDispatcherFactory) next, (List) factories);
            if (dispatcher != null) {
               return dispatcher;
            }
         }

         // Mask 3 nulls both cause and hint, so the placeholder carries neither.
         return MainDispatcherHelperKt.createMissingDispatcher$default(null, null, 3, null);
      } catch (Throwable e) {
         return MainDispatcherHelperKt.createMissingDispatcher(e, null);
      }
   }

   static {
      MainDispatcherLoader loader = new MainDispatcherLoader();
      instance = loader;
      SystemProps.setFlag("kotlinx.coroutines.fast.service.loader", true);
      // createMainDispatcher reads this, so it must be assigned before mainDispatcher is built.
      fastServiceEnabled = false;
      mainDispatcher = loader.createMainDispatcher();
   }
}
