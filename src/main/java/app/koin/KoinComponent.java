package app.koin;

public interface KoinComponent {
    dd.a_2 getKoin();

    public static abstract class KoinComponentHelper {
        /**
         * The result does not depend on component; every caller gets the same lookup.
         */
        public static dd.a_2 resolveKoin(KoinComponent component) {
            return sd.b_2.a.a().get();
        }
    }
}
