/*
 * Gives the host a module's action handler, or null when the module has none.
 */
package com.melvero.common.module

import com.melvero.common.action.IActionHandler

/**
 * A module whose page commands and API actions go through its action handler.
 */
interface IActionHandlerModule {
    fun getActionHandler(): IActionHandler?
}
