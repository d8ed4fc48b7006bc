package testsupport

import android.app.Application
import android.content.Context
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.ui.AppInfo
import com.quaridor.ccmd.ui.CcmdActivity
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Set-up and tear-down the test classes share behind the CcmdApplication stop.
 */
object AppUnderTest {

    /** A CcmdApplication on the test application's context, attached as the system attaches one. */
    @JvmStatic
    fun attachedCcmdApplication(app: Application): CcmdApplication = CcmdApplication().also {
        ReflectionHelpers.callInstanceMethod<Unit>(it, "attachBaseContext", ClassParameter.from(Context::class.java, app.baseContext))
    }

    /**
     * Stops the page activity and clears the statics holding it: its receivers stay in the app-wide
     * broadcast manager until it stops, and the next test classes' actions would still reach it.
     */
    @JvmStatic
    fun stopPageActivity() {
        CcmdActivity.instance?.onStop()
        CcmdActivity.instance = null
        AppInfo.getInstance().setActivity(null)
    }
}
