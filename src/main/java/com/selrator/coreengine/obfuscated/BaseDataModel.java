/*
 * Abstract class with no fields or methods, so subclasses inherit nothing from it.
 */
package com.selrator.coreengine.obfuscated;

public abstract class BaseDataModel {
}
