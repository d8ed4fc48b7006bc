/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.selrator.coreengine.obfuscated;

public abstract class EngineBase {
}
