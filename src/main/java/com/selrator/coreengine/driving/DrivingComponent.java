/*
 * Empty abstract base type; it declares no fields, constructors or methods.
 */
package com.selrator.coreengine.driving;

public abstract class DrivingComponent {
}
