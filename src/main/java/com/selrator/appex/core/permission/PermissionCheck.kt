package com.selrator.appex.core.permission

/**
 * This helper will help you determine whether you are able to use sensors or not. Will include permission logging events.
 */
interface PermissionCheck {
    val requiredPermissions: List<String>
    fun hasRequiredPermissions(): Boolean
    fun hasRequiredPermissionsAsync(listener: (Boolean) -> Unit)
    /**
     * Required permissions not currently granted; an empty list means all are granted.
     */
    fun missingPermmissions(): List<String>
}
