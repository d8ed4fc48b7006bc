/*
 * Interface for objects that expose a Koin container. The helper returns the container from the
 * default platform context, whichever component is passed.
 */
package app.koin;

public interface KoinComponent {
    org.koin.core.Koin getKoin();

    public static abstract class KoinComponentHelper {
        public static org.koin.core.Koin resolveKoin(KoinComponent component) {
            return org.koin.mp.KoinPlatformTools.INSTANCE.defaultContext().get();
        }
    }
}
