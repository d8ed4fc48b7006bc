/*
 * Type constructor that also carries the captured-type marker and returns a type projection
 * through getProjection.
 */
package api.types;

import kotlin.reflect.jvm.internal.impl.types.TypeConstructor;
import kotlin.reflect.jvm.internal.impl.types.TypeProjection;
import kotlin.reflect.jvm.internal.impl.types.model.CapturedTypeConstructorMarker;

public interface TypeProjectionHolder extends TypeConstructor, CapturedTypeConstructorMarker {
    TypeProjection getProjection();
}
