/*
 * Private constants for this file: a shared-preferences file name, three preference keys, and the
 * message reported when the Android application context is unavailable.
 */
package com.selrator.appex.provider

private const val PROVIDER_PREFERENCES = "arity_provider_shared_preferences"
private const val PROVIDER_PREFERENCE_OPT_IN = "arity_provider_opted_in"
private const val PROVIDER_PREFERENCE_RUN = "arity_provider_should_be_running"
private const val PROVIDER_PREFERENCE_SESSION = "316497845621356874"

private const val ARITY_NOT_INITIALIZED_WITH_CONTEXT_MESSAGE = "Android's Application Context is not available to the Arity SDK."
