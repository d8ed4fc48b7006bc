/*
 * Static logging facade over android.util.Log, switched by two private flags that start false. The
 * level methods forward only when debugEnabled is set. errorWithTrace always logs its throwable,
 * and it also prints the stack trace when stackTracesEnabled is set.
 */
package app.crypto;

import android.util.Log;

public abstract class AppLog {

    private static boolean debugEnabled;

    private static boolean stackTracesEnabled;

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }

    /**
     * Unlike error, this logs whatever debugEnabled is.
     */
    public static void errorWithTrace(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
        if (stackTracesEnabled) {
            e.printStackTrace();
        }
    }

    public static void info(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, message);
        }
    }

    public static void verbose(String tag, String message) {
        if (debugEnabled) {
            Log.v(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (debugEnabled) {
            Log.w(tag, message);
        }
    }
}
