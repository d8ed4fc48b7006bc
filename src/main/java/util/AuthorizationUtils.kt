/*
 * Three stateless checks the SDK can make before acting, each answered by one platform call.
 */
package util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * Checks of what the SDK may do here: the calling thread, granted permissions, a debuggable app.
 */
object AuthorizationUtils {

    /**
     * A thread with no Looper gets null from myLooper, which never equals the main looper, so it
     * reads false.
     */
    val isMainThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun isAppDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
