package app.update

import com.quaridor.ccmd.application.CcmdApplication

/**
 * Reads versions as AppVersion: the running app's version name, or a dotted string such as
 * "2.1.0". Anything that is not dot-separated whole numbers gives null.
 */
object AppVersions {
    fun parse(version: String?): AppVersion? {
        if (version.isNullOrEmpty()) return null
        val numbers = version.split(".").map { it.toIntOrNull() ?: return null }
        return AppVersion(numbers)
    }

    fun current(): AppVersion? {
        val app = CcmdApplication.getInstance() ?: return null
        return parse(CcmdApplication.getVersionName(app))
    }
}
