package bridge

import com.melvero.common.action.IActionHandler
import com.melvero.common.module.IPermissionModule
import com.melvero.common.module.Module

/**
 * What ModuleLoader registered, in load order: every module, the action handlers, and the
 * modules that take the host's permission and lifecycle hooks.
 */
object ModuleRegistry {

    private val modules = LinkedHashSet<Module>()

    private val actionHandlers = LinkedHashSet<IActionHandler?>()

    private val permissionModules = LinkedHashSet<IPermissionModule>()

    @JvmStatic
    fun getModules(): HashSet<Module> = modules

    @JvmStatic
    fun getActionHandlers(): HashSet<IActionHandler?> = actionHandlers

    @JvmStatic
    fun getPermissionModules(): HashSet<IPermissionModule> = permissionModules
}
