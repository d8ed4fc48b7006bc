package koin.context;

import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;

public final class GlobalKoinContext implements KoinContextProvider {
   public static final GlobalKoinContext instance = new GlobalKoinContext();
   private static Koin koinApp;

   private GlobalKoinContext() {
   }

   @Override
   public Koin get() {
      // The field takes the Koin that startKoin registered, or null before it and after stopKoin.
      koinApp = GlobalContext.INSTANCE.getOrNull();
      // The field is read once, so the null check and the return see the same value.
      Koin koin = koinApp;
      if (koin != null) {
         return koin;
      } else {
         String message = "KoinApplication has not been started".toString();
         throw new IllegalStateException(message);
      }
   }
}
