/*
 * Declares a suspending startup hook that a module runs with an Android Context.
 */
package com.melvero.common.module

import android.content.Context

interface IInitModule {
    suspend fun init(context: Context)
}
