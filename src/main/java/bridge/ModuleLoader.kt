/*
 * Instantiates a fixed list of module classes by reflection, records each in ModuleRegistry, and
 * then fires the OnModulesInit event. A module is added to the registry before its version is
 * written and its flags are checked. A module whose init throws therefore stays registered, but
 * its action handler and permission entry are skipped. The companion also exposes the registered
 * modules.
 */
package bridge

import android.content.Context
import com.melvero.common.event.EventManager
import com.melvero.common.module.IActionHandlerModule
import com.melvero.common.module.IInitModule
import com.melvero.common.module.IPermissionModule
import com.melvero.common.module.Module

abstract class ModuleLoader {

	companion object

	{

		suspend fun load(context: Context) {
			// Empty segments from stray commas are dropped before any class is loaded.
			val moduleClasses = "com.melvero.common.CommonInit,com.melvero.permissionbackgroundlocation.PermissionBackgroundLocationInit,com.melvero.permissionactivityrecognition.PermissionActivityRecognitionInit,com.melvero.permissionlocation.PermissionLocationInit,com.melvero.notifications.PermissionNotificationInit,com.melvero.arity.ArityInit,com.melvero.foursquare.FoursquareInit,com.melvero.auth0.Auth0Init".split(",").filter { it.isNotEmpty() }
			for (className in moduleClasses) {
				try {
					val module = Class.forName(className).newInstance() as Module
					ModuleRegistry.getModules().add(module)
					module.writeModuleVersion()
					if (module.hasInit()) {
						(module as IInitModule).init(context)
					}
					if (module.hasActionHandler()) {
						ModuleRegistry.getActionHandlers().add((module as IActionHandlerModule).getActionHandler())
					}
					if (module.isPermission()) {
						ModuleRegistry.getPermissionModules().add(module as IPermissionModule)
					}
				} catch (e: Exception) {
					// a module that fails to load or initialise is skipped
				}
			}
			EventManager.executeEvent("OnModulesInit")
		}

		fun clearModules() {
			for (m in ModuleRegistry.getModules()) {
				(m as Module).clearDataOnLogout()
			}
		}

		fun getActionHandlers(): HashSet<*> {
			return ModuleRegistry.getActionHandlers()
		}

		fun getModules(): List<IPermissionModule> {
			// Returns a snapshot list, so modules registered later do not appear in it.
			return ModuleRegistry.getPermissionModules().toList()
		}
	}
}
