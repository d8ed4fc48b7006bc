package koin.context;

import koin.runtime.KoinInstance;

public final class GlobalKoinContext implements KoinContextProvider {
   public static final GlobalKoinContext instance = new GlobalKoinContext();
   private static KoinInstance koinApp;

   private GlobalKoinContext() {
   }

   @Override
   public KoinInstance get() {
      // The field is read once, so the null check and the return see the same value.
      KoinInstance koin = koinApp;
      if (koin != null) {
         return koin;
      } else {
         String message = "KoinApplication has not been started".toString();
         throw new IllegalStateException(message);
      }
   }
}
