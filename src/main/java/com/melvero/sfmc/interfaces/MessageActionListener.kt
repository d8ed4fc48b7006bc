/*
 * Declares one check that reports whether an in-app message may be shown now.
 */
package com.melvero.sfmc.interfaces

interface MessageActionListener {
    fun canShowInAppMessage(): Boolean
}
