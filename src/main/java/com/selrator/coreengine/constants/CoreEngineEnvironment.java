/*
 * Only two constants, carrying no URLs or other data of their own.
 */
package com.selrator.coreengine.constants;

/**
 * The back end the engine talks to.
 */
public enum CoreEngineEnvironment {
    PROD,
    STAGING
}
