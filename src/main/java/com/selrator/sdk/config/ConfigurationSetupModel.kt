package com.selrator.sdk.config

/**
 * The type under which the device snapshot is offered to configuration set-up; it asks for no
 * members of its own.
 */
interface ConfigurationSetupModel
